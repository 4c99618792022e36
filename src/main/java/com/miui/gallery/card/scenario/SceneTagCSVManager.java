package com.miui.gallery.card.scenario;

import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The scene tags that the scene analysis gives, read once from the app's scene tag table (the asset
 * {@value #ASSET_NAME}): one row a tag, after a header row, with the columns
 * tagId, knowledgeId, the name in zh_CN, en_US, zh_TW, ug_CN and bo_CN, its other words (';' between them),
 * searchable (1/0), showable (1/0) and ignoreAiSearch (0: no; 1: the AI search is skipped when the query is the
 * name; 2: it is skipped when the query holds the name). The tree of the tags (levels, parents, thresholds) comes
 * from the cloud-controlled structure (see MediaSceneManager). Where the app holds no table, there are no tags.
 */
public class SceneTagCSVManager {
    private static final String TAG = "SceneTagCSVManager";
    static final String ASSET_NAME = "scene_tags.csv";

    private static final int COLUMN_COUNT = 11;

    private final List<SceneTagNode> mAllSceneTagNode = new ArrayList<>();
    private final Map<String, SceneTagNode> mNodeByKnowledgeId = new HashMap<>();
    private final Map<Integer, String> mKnowledgeIdByTagId = new HashMap<>();
    private final List<String> mIgnoreAiSearchWhenQueryEqualsNameList = new ArrayList<>();
    private final List<String> mAllIgnoreAiSearchName = new ArrayList<>();

    private static final class Holder {
        private static final SceneTagCSVManager INSTANCE = new SceneTagCSVManager();
    }

    public static SceneTagCSVManager getInstance() {
        return Holder.INSTANCE;
    }

    private SceneTagCSVManager() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                GalleryApp.sGetAndroidContext().getAssets().open(ASSET_NAME), StandardCharsets.UTF_8))) {
            load(reader);
        } catch (IOException e) {
            DefaultLogger.w(TAG, "no scene tag table: %s", e.getMessage());
        }
    }

    private void load(BufferedReader reader) throws IOException {
        String line = reader.readLine();
        while ((line = reader.readLine()) != null) {
            String[] columns = line.split(",", -1);
            if (columns.length < COLUMN_COUNT || TextUtils.isEmpty(columns[1].trim())) {
                continue;
            }
            int tagId;
            try {
                tagId = Integer.parseInt(columns[0].trim());
            } catch (NumberFormatException e) {
                DefaultLogger.w(TAG, "bad tag id in %s", line);
                continue;
            }
            String knowledgeId = columns[1].trim();
            SceneName name = new SceneName(columns[2].trim(), columns[3].trim(), columns[4].trim(),
                    columns[5].trim(), columns[6].trim());
            LinkedHashSet<String> descriptions = new LinkedHashSet<>();
            for (String description : columns[7].split(";")) {
                if (!TextUtils.isEmpty(description.trim())) {
                    descriptions.add(description.trim());
                }
            }
            SceneTagNode node = new SceneTagNode(tagId, knowledgeId, 0, name, null, null, descriptions, null,
                    "1".equals(columns[8].trim()), "1".equals(columns[9].trim()), 0f);
            mAllSceneTagNode.add(node);
            mNodeByKnowledgeId.put(knowledgeId, node);
            mKnowledgeIdByTagId.put(tagId, knowledgeId);
            String ignore = columns[10].trim();
            if ("1".equals(ignore)) {
                mIgnoreAiSearchWhenQueryEqualsNameList.add(name.getZhCNName());
            } else if ("2".equals(ignore)) {
                mAllIgnoreAiSearchName.add(name.getZhCNName());
            }
        }
        DefaultLogger.d(TAG, "scene tags: %d", mAllSceneTagNode.size());
    }

    public List<SceneTagNode> getAllSceneTagNode() {
        return mAllSceneTagNode;
    }

    /** The tag of this knowledge id, null for none. */
    public SceneTagNode getTargetSceneTagNode(String knowledgeId) {
        return knowledgeId == null ? null : mNodeByKnowledgeId.get(knowledgeId);
    }

    /** The knowledge id of the tag id that the scene analysis writes, null for an unknown tag. */
    public String getTargetKnowledgeId(int tagId) {
        return mKnowledgeIdByTagId.get(tagId);
    }

    public List<String> getIgnoreAiSearchWhenQueryEqualsNameList() {
        return mIgnoreAiSearchWhenQueryEqualsNameList;
    }

    public List<String> getAllIgnoreAiSearchName() {
        return mAllIgnoreAiSearchName;
    }
}
