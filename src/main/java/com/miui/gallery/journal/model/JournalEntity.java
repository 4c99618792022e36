/*
 * Holds one journal's fields, of which only the title, summary, favourite flag and photo groups
 * can change after construction, and turns them into a JSON object. The photo-group map is kept as
 * the reference it was given, not a copy. So a change its owner makes to that map shows in
 * getPicGroups and in later JSON, and so does a change made through the map that getPicGroups
 * returns.
 */
package com.miui.gallery.journal.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * One journal as the journal database's Card table holds it: its row id, type, title, summary,
 * place (name and "latitude,longitude"), favourite flag, the day shown ("MM-dd weekday"), when
 * it was made and finished, and its photo groups (group title -> photos, in order).
 */
public class JournalEntity {
    private int id;
    private int type;
    private String title;
    private String summary;
    private String location;
    private String coordinates;
    private boolean isFavorite;
    private String date;
    private long dateCreated;
    private long dateFinished;
    private Map<String, List<PicEntity>> picGroups;

    /**
     * No argument is checked: null strings and a null map are stored as given, and toJSONObject
     * still writes an empty group array for a null map.
     */
    public JournalEntity(int id, int type, String title, String summary, String location, String coordinates,
            boolean isFavorite, String date, long dateCreated, long dateFinished, Map<String, List<PicEntity>> picGroups) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.summary = summary;
        this.location = location;
        this.coordinates = coordinates;
        this.isFavorite = isFavorite;
        this.date = date;
        this.dateCreated = dateCreated;
        this.dateFinished = dateFinished;
        this.picGroups = picGroups;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getLocation() {
        return location;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public String getDate() {
        return date;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public long getDateFinished() {
        return dateFinished;
    }

    public Map<String, List<PicEntity>> getPicGroups() {
        return picGroups;
    }

    public void setPicGroups(Map<String, List<PicEntity>> picGroups) {
        this.picGroups = picGroups;
    }

    /** The journal as its web page reads it: the fields, and each group's title with its photos' paths. */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("type", type);
        // Android's JSONObject.put drops the name when the value is null, so a null title,
        // summary, location, coordinates or date leaves its key out of the JSON rather than
        // writing null.
        json.put("title", title);
        json.put("summary", summary);
        json.put("location", location);
        json.put("coordinates", coordinates);
        json.put("isFavorite", isFavorite);
        json.put("date", date);
        json.put("dateCreated", dateCreated);
        json.put("dateFinished", dateFinished);
        JSONArray groups = new JSONArray();
        if (picGroups != null) {
            // Groups come out in the map's own iteration order, which keeps insertion order only
            // if the caller passed an ordered map such as a LinkedHashMap.
            for (Map.Entry<String, List<PicEntity>> group : picGroups.entrySet()) {
                JSONArray pics = new JSONArray();
                for (PicEntity pic : group.getValue()) {
                    pics.put(pic.getPath());
                }
                // Each group becomes a title plus its photos' paths; the group id, place and media
                // id are left out. For example, a group "Morning" with photos p1 and p2 gives
                // {"title":"Morning","pics":["p1","p2"]}.
                groups.put(new JSONObject().put("title", group.getKey()).put("pics", pics));
            }
        }
        // The key is always written, as an empty array when the map is null or has no groups.
        json.put("picGroups", groups);
        return json;
    }
}
