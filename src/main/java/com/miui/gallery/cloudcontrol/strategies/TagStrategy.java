/*
 * Gson-mapped model of a cloud tag config, nested three levels deep: a version string, then rules
 * per region, each holding named card-type rules, each listing tag entries. Every level is read
 * only through getters, and the toString overrides print the whole tree, so logging the strategy
 * shows every region, card rule and tag.
 */
package com.miui.gallery.cloudcontrol.strategies;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Description:云端泛化tag配置的策略
 */
public class TagStrategy extends BaseStrategy {
    @SerializedName("version")
    private String mVersion;

    @SerializedName("data")
    private List<RegionRule> mData;

    /**
     * Used when no cloud config exists: version 0 and no rules.
     */
    public static TagStrategy createDefault() {
        // The default sets only the version, so getData() returns null rather than an empty list,
        // and callers must check for null before iterating.
        TagStrategy strategy = new TagStrategy();
        strategy.mVersion = "0";
        return strategy;
    }

    public String getVersion() {
        return mVersion;
    }

    public List<RegionRule> getData() {
        return mData;
    }

    public static class RegionRule{
        @SerializedName("region")
        private String mRegion;

        @SerializedName("rule")
        private List<CardTypeRule> mRule;

        public String getRegion() {
            return mRegion;
        }

        public List<CardTypeRule> getRule() {
            return mRule;
        }

        @Override
        public String toString() {
            return "RegionRule{" +
                    "region='" + mRegion + '\'' +
                    ", rule=" + mRule +
                    '}';
        }
    }

    /**
     * Groups the tags that apply to one card type, named by the "name" key, within a region.
     */
    public static class CardTypeRule {
        @SerializedName("name")
        private String mName;

        @SerializedName("tags")
        private List<TagInfo> mTags;

        public String getName() {
            return mName;
        }

        public List<TagInfo> getTags() {
            return mTags;
        }

        @Override
        public String toString() {
            return "CardTypeRule{" +
                    "name='" + mName + '\'' +
                    ", tags=" + mTags +
                    '}';
        }
    }

    /**
     * Both the code and the confidence are kept as the raw JSON strings; any numeric comparison on
     * the confidence needs the caller to parse it.
     */
    public static class TagInfo {
        @SerializedName("tag_code")
        private String mTagCode;

        @SerializedName("confidence")
        private String mConfidence;

        public String getTagCode() {
            return mTagCode;
        }

        public String getConfidence() {
            return mConfidence;
        }

        @Override
        public String toString() {
            return "TagInfo{" +
                    "tag_code='" + mTagCode + '\'' +
                    ", confidence='" + mConfidence + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "Strategy{" +
                "version='" + mVersion + '\'' +
                ", data=" + mData +
                '}';
    }
}
