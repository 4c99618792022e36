package com.miui.gallery.model.datalayer.repository;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.model.datalayer.repository.album.common.QueryParam;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.PageResults;
import com.miui.gallery.model.dto.SuggestionData;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.album.config.QueryFlagsBuilder;
import com.miui.gallery.search.core.suggestion.FaceRegionSuggestionExtras;
import com.miui.gallery.util.UriUtil;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.face.PeopleItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Flowable;

/**
 * The albums of the gallery as the album pages ask for them: by query flags
 * ({@code provider.album.config.QueryFlagsBuilder}) and an optional {@link QueryParam}.
 */
public abstract class AbstractAlbumRepository {

    /**
     * The albums that the flags name, with their counts and covers, and again after each change of the gallery's
     * data while subscribed; the list may be changed by the caller.
     */
    public Flowable<PageResults<List<Album>>> queryAlbums(long queryFlags) {
        return queryAlbums(queryFlags, null);
    }

    /** As {@link #queryAlbums(long)}, only the albums that the param's selection lets through. */
    public abstract Flowable<PageResults<List<Album>>> queryAlbums(long queryFlags, QueryParam queryParam);

    /**
     * The hidden albums (the hidden bit of their attributes) with their counts and covers, again after each change
     * of the gallery's data while subscribed.
     */
    public Flowable<PageResults<List<Album>>> queryHiddenAlbum() {
        return queryAlbums(new QueryFlagsBuilder().removeFlags(QueryFlagsBuilder.EXCLUDE_HIDDEN_ALBUM).build(),
                new QueryParam.Builder().selection("(attributes & ?) != 0",
                        new String[]{String.valueOf(Album.ATTR_HIDDEN)}).build());
    }

    /**
     * Hides the album (or shows it again) by the hidden bit of its attributes, through the provider's album table.
     * Emits true when the album is in the asked state afterwards, false when there is no such album or the
     * update failed.
     */
    public Flowable<Boolean> doChangeAlbumHiddenStatus(boolean toHidden, long albumId) {
        return Flowable.fromCallable(() -> {
            Context context = GalleryApp.sGetAndroidContext();
            String[] args = {String.valueOf(albumId)};
            Long attributes = SafeDBUtil.safeQuery(context, GalleryContract.Album.URI, new String[]{"attributes"},
                    "_id = ?", args, null, cursor -> cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : null);
            if (attributes == null) {
                return false;
            }
            long newAttributes = toHidden ? attributes | Album.ATTR_HIDDEN : attributes & ~Album.ATTR_HIDDEN;
            if (newAttributes == attributes) {
                return true;
            }
            ContentValues values = new ContentValues();
            values.put("attributes", newAttributes);
            return SafeDBUtil.safeUpdate(context, GalleryContract.Album.URI, values, "_id = ?", args) > 0;
        });
    }

    /**
     * The place albums: the visible photos and videos grouped by their place (the cloud row's location), the
     * place with the most media first, each with its media ids, newest first, and the newest one's file as the
     * cover; at most limit places (all when limit is null or not positive).
     */
    public Flowable<List<SuggestionData>> queryLocationsAlbum(Integer limit) {
        return Flowable.fromCallable(() -> {
            Map<String, List<String>> mediaByPlace = new LinkedHashMap<>();
            Map<String, String> coverByPlace = new LinkedHashMap<>();
            SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI,
                    new String[]{"_id", "location", "localFile", "thumbnailFile"},
                    "location IS NOT NULL AND location != '' AND serverType IN (1, 2) AND localGroupId != -1000"
                            + " AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND"
                            + " (serverStatus='custom' OR serverStatus = 'recovery')))",
                    null, "mixedDateTime DESC, _id DESC", cursor -> {
                        while (cursor != null && cursor.moveToNext()) {
                            String place = cursor.getString(1);
                            List<String> media = mediaByPlace.get(place);
                            if (media == null) {
                                media = new ArrayList<>();
                                mediaByPlace.put(place, media);
                                String file = cursor.getString(2);
                                coverByPlace.put(place, file == null || file.isEmpty() ? cursor.getString(3) : file);
                            }
                            media.add(String.valueOf(cursor.getLong(0)));
                        }
                        return null;
                    });
            List<Map.Entry<String, List<String>>> places = new ArrayList<>(mediaByPlace.entrySet());
            places.sort((a, b) -> b.getValue().size() - a.getValue().size());
            List<SuggestionData> result = new ArrayList<>();
            for (Map.Entry<String, List<String>> place : places) {
                if (limit != null && limit > 0 && result.size() >= limit) {
                    break;
                }
                SuggestionData data = new SuggestionData();
                data.setTitle(place.getKey());
                data.setMediaIds(String.join(",", place.getValue()));
                data.setCoverPath(coverByPlace.get(place.getKey()));
                result.add(data);
            }
            return result;
        });
    }

    /**
     * The people (the persons of the face clusters, the one with the most faces first), at most limit of them (all
     * when limit is null or not positive): a person's name as title, its cover face's medium (mediaId) and file as
     * cover, and the person's local id, group and relation in the face extras.
     */
    public Flowable<List<SuggestionData>> queryFaceInfo(Integer limit) {
        return Flowable.fromCallable(() -> {
            Uri uri = limit != null && limit > 0
                    ? UriUtil.appendLimit(GalleryContract.PeopleFace.PERSONS_URI, limit)
                    : GalleryContract.PeopleFace.PERSONS_URI;
            List<SuggestionData> result = new ArrayList<>();
            SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), uri, new String[]{"_id", "peopleName", "mediaId",
                    "groupId", "relationType", "thumbnailFile", "localFile"}, null, null, null, cursor -> {
                while (cursor != null && cursor.moveToNext()) {
                    SuggestionData data = new SuggestionData();
                    data.setTitle(cursor.getString(1));
                    data.setMediaIds(cursor.getString(2));
                    data.setCoverPath(TextUtils.isEmpty(cursor.getString(5)) ? cursor.getString(6) : cursor.getString(5));
                    FaceRegionSuggestionExtras extras = new FaceRegionSuggestionExtras();
                    extras.getMExtras().put("localId", cursor.getString(0));
                    if (cursor.getString(2) != null) {
                        extras.getMExtras().put("mediaId", cursor.getString(2));
                    }
                    if (cursor.getString(3) != null) {
                        extras.getMExtras().put("groupId", cursor.getString(3));
                    }
                    if (cursor.getString(4) != null) {
                        extras.getMExtras().put("relationType", cursor.getString(4));
                    }
                    data.setExtras(extras);
                    result.add(data);
                }
                return null;
            });
            return result;
        });
    }

    /**
     * The persons (no pets) of one relation type (all when relationType is null or negative): the ignored ones
     * (the ignored face clusters) when ignored is true, else the shown ones, the one with the most faces first.
     */
    public Flowable<List<PeopleItem>> queryPersons(Integer relationType, boolean ignored) {
        return Flowable.fromCallable(() -> {
            String selection = "(clusterType IS NULL OR clusterType != 'PET')";
            String[] args = null;
            if (relationType != null && relationType >= 0) {
                selection += " AND relationType = ?";
                args = new String[]{String.valueOf(relationType)};
            }
            Uri uri = ignored ? GalleryContract.FaceClusterInfo.IGNORE_FACE_URI : GalleryContract.PeopleFace.PERSONS_URI;
            String[] projection = ignored
                    ? new String[]{"clusterId AS groupId", "serverClusterId", "faceName AS peopleName"}
                    : new String[]{"groupId", "serverClusterId", "peopleName"};
            List<PeopleItem> result = new ArrayList<>();
            SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), uri, projection, selection, args,
                    ignored ? "_id" : null, cursor -> {
                        while (cursor != null && cursor.moveToNext()) {
                            result.add(PeopleItem.fromCursor(cursor));
                        }
                        return null;
                    });
            return result;
        });
    }
}
