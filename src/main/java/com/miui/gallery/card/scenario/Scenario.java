package com.miui.gallery.card.scenario;

import android.database.Cursor;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.assistant.model.FaceInfo;
import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.assistant.model.MediaScene;
import com.miui.gallery.card.Card;
import com.miui.gallery.card.scenario.time.LocationScenario;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * A rule that looks through the gallery's media for a memory worth a card. The trigger asks it to
 * prepare against its earlier records and the shown cards (onPrepare), then to load the media of
 * what it found (loadMediaItem, cloud ids in time order), and names the card by generateTitle and
 * generateDescription. The id is the card's template id (time type in the hundreds, scenario type
 * in the last two digits); the tag list names the scene tags that a tag-based rule looks for.
 */
public abstract class Scenario {
    private static final String TAG = "Scenario";
    private static final String[] MEDIA_PROJECTION = {"_id", "location", "address"};

    protected int mScenarioId;
    protected List<Integer> mTagIdList;
    protected int mMinMediaCount = 3;
    private final Random mRandom = new Random();

    public abstract boolean onPrepare(List<Record> oldRecords, List<Card> validCards);

    public abstract List<Long> loadMediaItem();

    public abstract String generateTitle(Record record, List<MediaFeatureItem> mediaFeatureItems);

    public abstract String generateDescription(Record record, List<MediaFeatureItem> mediaFeatureItems);

    /** The time range that the last onPrepare chose: the start is kept in the record and the card. */
    public abstract long getStartTime();

    public abstract long getEndTime();

    public Scenario init(int scenarioId, List<Integer> tagIdList, int minMediaCount) {
        mScenarioId = scenarioId;
        mTagIdList = tagIdList;
        mMinMediaCount = minMediaCount;
        return this;
    }

    public int getScenarioId() {
        return mScenarioId;
    }

    /** The last two digits of the id: 0 the plain rule, 1 pets, 2 food, 3 babies, 4 groups, 5 important people, 9 sports. */
    public int getScenarioType() {
        return mScenarioId % 100;
    }

    public int getMinMediaCount() {
        return mMinMediaCount;
    }

    /** One of the array's strings, at random ("" for an empty array). */
    public String getRandomArrayString(int arrayId) {
        String[] strings = GalleryApp.sGetAndroidContext().getResources().getStringArray(arrayId);
        return strings.length == 0 ? "" : strings[mRandom.nextInt(strings.length)];
    }

    private static String inPlaceholders(int count) {
        return "(" + TextUtils.join(",", Collections.nCopies(count, "?")) + ")";
    }

    /** Rows of the gallery's media (photos and videos in the gallery) taken in [startTime, endTime], oldest first. */
    private static Map<Long, String[]> queryMediaByTime(long startTime, long endTime) {
        String selection = ScenarioConstants.ALL_MEDIA_CALCULATION_SELECTION
                + " AND sha1 NOT NULL AND mixedDateTime >= ? AND mixedDateTime <= ?";
        Map<Long, String[]> rows = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI,
                MEDIA_PROJECTION, selection, new String[]{String.valueOf(startTime), String.valueOf(endTime)},
                "mixedDateTime ASC", (Cursor cursor) -> {
                    Map<Long, String[]> map = new LinkedHashMap<>();
                    while (cursor != null && cursor.moveToNext()) {
                        map.put(cursor.getLong(0), new String[]{cursor.getString(1), cursor.getString(2)});
                    }
                    return map;
                });
        return rows == null ? new LinkedHashMap<>() : rows;
    }

    /** The media taken in the range, oldest first. */
    public List<Long> getMediaIdsByStartEndTime(long startTime, long endTime) {
        return new ArrayList<>(queryMediaByTime(startTime, endTime).keySet());
    }

    /** The media taken in the range on which the scene analysis found one of the tags; null without tags. */
    public List<Long> getMediaIdsByStartEndTimeTags(List<Integer> tagIds, long startTime, long endTime) {
        if (!BaseMiscUtil.isValid(tagIds)) {
            return null;
        }
        List<Long> inRange = getMediaIdsByStartEndTime(startTime, endTime);
        if (inRange.isEmpty()) {
            return inRange;
        }
        Set<Long> tagged = new LinkedHashSet<>();
        List<String> args = new ArrayList<>();
        for (Integer tag : tagIds) {
            args.add(String.valueOf(tag));
        }
        try (Cursor cursor = GalleryEntityManager.getInstance().rawQuery(MediaScene.class, new String[]{"mediaId"},
                "sceneTag IN " + inPlaceholders(args.size()), args.toArray(new String[0]), null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                tagged.add(cursor.getLong(0));
            }
        } catch (RuntimeException e) {
            DefaultLogger.w(TAG, "scene query failed: %s", e);
        }
        List<Long> result = new ArrayList<>();
        for (Long id : inRange) {
            if (tagged.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }

    /** The media taken in the range that show a face of an age in [minAge, maxAge]. */
    public List<Long> getMediaIdsByStartEndTimeAndAge(long startTime, long endTime, int minAge, int maxAge) {
        List<Long> inRange = getMediaIdsByStartEndTime(startTime, endTime);
        Set<Long> withAge = new LinkedHashSet<>();
        try (Cursor cursor = GalleryEntityManager.getInstance().rawQuery(FaceInfo.class, new String[]{"mediaId"},
                "age >= ? AND age <= ?", new String[]{String.valueOf(minAge), String.valueOf(maxAge)}, null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                withAge.add(cursor.getLong(0));
            }
        } catch (RuntimeException e) {
            DefaultLogger.w(TAG, "face age query failed: %s", e);
        }
        List<Long> result = new ArrayList<>();
        for (Long id : inRange) {
            if (withAge.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * The media taken in the range away from home: the home is the city where most of the range's
     * located media were taken, and a travel photo is a located one from another city (with tags,
     * only the tagged ones count).
     */
    public List<Long> getTravelMediaIdsByStartEndTimeAndTag(long startTime, long endTime, List<Integer> tagIds) {
        Map<Long, String[]> rows = queryMediaByTime(startTime, endTime);
        Map<Long, String> cities = new LinkedHashMap<>();
        Map<String, Integer> counts = new HashMap<>();
        for (Map.Entry<Long, String[]> row : rows.entrySet()) {
            String city = LocationScenario.getCityName(row.getValue()[1], row.getValue()[0]);
            if (!TextUtils.isEmpty(city)) {
                cities.put(row.getKey(), city);
                counts.merge(city, 1, Integer::sum);
            }
        }
        String home = null;
        int homeCount = 0;
        for (Map.Entry<String, Integer> count : counts.entrySet()) {
            if (count.getValue() > homeCount) {
                home = count.getKey();
                homeCount = count.getValue();
            }
        }
        List<Long> travel = new ArrayList<>();
        for (Map.Entry<Long, String> city : cities.entrySet()) {
            if (!city.getValue().equals(home)) {
                travel.add(city.getKey());
            }
        }
        if (BaseMiscUtil.isValid(tagIds) && !travel.isEmpty()) {
            List<Long> tagged = getMediaIdsByStartEndTimeTags(tagIds, startTime, endTime);
            travel.retainAll(tagged == null ? Collections.emptyList() : tagged);
        }
        return travel;
    }

    /** media id -> the people (face groups) seen on it, for the media taken in the range. */
    private static Map<Long, Set<Long>> queryPeopleOfMedia(long startTime, long endTime) {
        Map<Long, Set<Long>> people = new LinkedHashMap<>();
        List<Long> inRange = new ArrayList<>(queryMediaByTime(startTime, endTime).keySet());
        if (inRange.isEmpty()) {
            return people;
        }
        for (Long id : inRange) {
            people.put(id, new LinkedHashSet<>());
        }
        try (Cursor cursor = GalleryEntityManager.getInstance().rawQuery(FaceInfo.class, new String[]{"mediaId", "groupId"},
                "groupId > 0", null, null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                Set<Long> groups = people.get(cursor.getLong(0));
                if (groups != null) {
                    groups.add(cursor.getLong(1));
                }
            }
        } catch (RuntimeException e) {
            DefaultLogger.w(TAG, "face query failed: %s", e);
        }
        return people;
    }

    /** The num people seen on the most media taken in the range, most seen first. */
    public List<Long> getTopNumPeopleIdsByTime(long startTime, long endTime, int num) {
        Map<Long, Integer> counts = new HashMap<>();
        for (Set<Long> groups : queryPeopleOfMedia(startTime, endTime).values()) {
            for (Long group : groups) {
                counts.merge(group, 1, Integer::sum);
            }
        }
        List<Map.Entry<Long, Integer>> sorted = new ArrayList<>(counts.entrySet());
        sorted.sort((a, b) -> b.getValue().compareTo(a.getValue()));
        List<Long> result = new ArrayList<>();
        for (int i = 0; i < sorted.size() && i < num; i++) {
            result.add(sorted.get(i).getKey());
        }
        return result;
    }

    /**
     * The media taken in the range that show at least minPeople of the people together; null when
     * fewer than minMediaCount of them are found.
     */
    public List<Long> getMediaIdsByTimeGroupPeopleIds(int minPeople, int minMediaCount, long startTime, long endTime,
            List<Long> peopleIds) {
        if (!BaseMiscUtil.isValid(peopleIds)) {
            return null;
        }
        List<Long> result = new ArrayList<>();
        for (Map.Entry<Long, Set<Long>> media : queryPeopleOfMedia(startTime, endTime).entrySet()) {
            int together = 0;
            for (Long person : peopleIds) {
                if (media.getValue().contains(person)) {
                    together++;
                }
            }
            if (together >= minPeople) {
                result.add(media.getKey());
            }
        }
        return result.size() >= minMediaCount ? result : null;
    }
}
