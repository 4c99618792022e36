package com.miui.gallery.model.datalayer.repository.album.ai;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.miui.gallery.assistant.model.MediaScene;
import com.miui.gallery.cloudcontrol.CloudControlStrategyHelper;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.model.dto.SuggestionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import io.reactivex.Flowable;

/**
 * The AI albums of the device's own image analysis: the tag albums are the scene tags (the MediaScene table) of
 * the analysed media, one album a tag, its media ordered by confidence, the most confident the cover. A tag's
 * knowledge id (the suggestion's extra data) is "/mi/" and the tag number; the tag tree that names the tags (and
 * maps them to the shared knowledge ids) comes from a cloud config that this build does not have, so a tag's
 * title is its knowledge id.
 */
public class AIAlbumModelImpl {
    private static final String KNOWLEDGE_PREFIX = "/mi/";

    private final Context mContext;

    public AIAlbumModelImpl(Context context) {
        mContext = context;
    }

    /** The tag albums, the largest first, at most limit of them (all when limit is not positive). */
    public Flowable<List<SuggestionData>> queryTagsAlbum(Integer limit) {
        return queryTagsAlbum(-1, null, limit == null ? 0 : limit);
    }

    /**
     * As {@link #queryTagsAlbum(Integer)}, of the images only (mediaType 1) or the videos only (2), else both.
     * The scene table holds no MIME type, so filterMimeTypes narrows nothing here.
     */
    public Flowable<List<SuggestionData>> queryTagsAlbum(int mediaType, String[] filterMimeTypes, int limit) {
        return Flowable.fromCallable(() -> query(mediaType, limit));
    }

    private List<SuggestionData> query(int mediaType, int limit) {
        String selection = "sceneTag >= 0 AND (result_flag IS NULL OR result_flag != -1) AND confidence > "
                + CloudControlStrategyHelper.getAlgorithmConfig().sceneTagCommonThreshould;
        if (mediaType == 1) {
            selection += " AND mediaType = 0";
        } else if (mediaType == 2) {
            selection += " AND mediaType != 0";
        }
        Map<Integer, LinkedHashSet<Long>> mediaByTag = new LinkedHashMap<>();
        Map<Integer, String> coverByTag = new HashMap<>();
        try (Cursor cursor = GalleryEntityManager.getInstance().rawQuery(MediaScene.class,
                new String[]{"sceneTag", "mediaId", "mediaPath"}, selection, null, null, null, "confidence DESC", null)) {
            while (cursor != null && cursor.moveToNext()) {
                int tag = cursor.getInt(0);
                LinkedHashSet<Long> media = mediaByTag.get(tag);
                if (media == null) {
                    media = new LinkedHashSet<>();
                    mediaByTag.put(tag, media);
                    coverByTag.put(tag, cursor.getString(2));
                }
                media.add(cursor.getLong(1));
            }
        }
        List<Map.Entry<Integer, LinkedHashSet<Long>>> entries = new ArrayList<>(mediaByTag.entrySet());
        entries.sort((a, b) -> b.getValue().size() != a.getValue().size()
                ? b.getValue().size() - a.getValue().size() : Integer.compare(a.getKey(), b.getKey()));
        List<SuggestionData> tags = new ArrayList<>();
        for (Map.Entry<Integer, LinkedHashSet<Long>> entry : entries) {
            if (limit > 0 && tags.size() >= limit) {
                break;
            }
            SuggestionData tag = new SuggestionData();
            String knowledgeId = KNOWLEDGE_PREFIX + entry.getKey();
            tag.setExtraData(knowledgeId);
            tag.setTitle(knowledgeId);
            tag.setMediaIds(TextUtils.join(",", entry.getValue()));
            tag.setCoverPath(coverByTag.get(entry.getKey()));
            tags.add(tag);
        }
        return tags;
    }
}
