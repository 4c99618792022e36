package com.miui.gallery.cloudcontrol.strategies;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The cloud-controlled tree of scene tags: each tag names its knowledge id, the confidence that a media must pass
 * to carry it, and its sub-tags. Without a cloud config the tree is empty.
 */
public class SceneTagStructureStrategy extends BaseStrategy {
    @SerializedName("sceneTags")
    private List<SceneTag> mSceneTags;

    public static SceneTagStructureStrategy createDefault() {
        return new SceneTagStructureStrategy();
    }

    public List<SceneTag> getSceneTags() {
        return mSceneTags;
    }

    public static class SceneTag {
        @SerializedName("kgId")
        private String mKgId;

        @SerializedName("threshold")
        private float mThreshold;

        @SerializedName("subTags")
        private List<SceneTag> mSubTags;

        public String getKgId() {
            return mKgId;
        }

        public float getThreshold() {
            return mThreshold;
        }

        public List<SceneTag> getSubTags() {
            return mSubTags;
        }
    }
}
