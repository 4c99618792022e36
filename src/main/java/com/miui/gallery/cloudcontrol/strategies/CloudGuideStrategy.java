package com.miui.gallery.cloudcontrol.strategies;

import com.google.gson.annotations.SerializedName;

/**
 * The cloud-controlled thresholds of the space slim and its guide: how old a backed-up original must be before it
 * is replaced by its thumbnail, the saving that earns a result notification, and the free-space percentage and
 * media size under which the strict and weak guides offer the slim. Used with its defaults when no cloud
 * config exists.
 */
public class CloudGuideStrategy extends BaseStrategy {
    private static final long DAY = 24L * 3600 * 1000;
    private static final long MB = 1024L * 1024;

    @SerializedName("life_before_slimmed")
    private long mLifeBeforeSlimmed = 30 * DAY;
    @SerializedName("slim_immediately_size")
    private long mSlimImmediatelySize = 100 * MB;
    @SerializedName("strict_low_space_percentage")
    private int mStrictStrategyLowSpacePercentage = 10;
    @SerializedName("strict_media_size_when_low_space")
    private long mStrictStrategyMediaSizeWhenLowSpace = 1024 * MB;
    @SerializedName("weak_low_space_percentage")
    private int mWeakStrategyLowSpacePercentage = 20;
    @SerializedName("weak_media_size")
    private long mWeakStrategyMediaSize = 500 * MB;

    public static CloudGuideStrategy createDefault() {
        return new CloudGuideStrategy();
    }

    public long getLifeBeforeSlimmed() {
        return mLifeBeforeSlimmed;
    }

    public long getSlimImmediatelySize() {
        return mSlimImmediatelySize;
    }

    public int getStrictStrategyLowSpacePercentage() {
        return mStrictStrategyLowSpacePercentage;
    }

    public long getStrictStrategyMediaSizeWhenLowSpace() {
        return mStrictStrategyMediaSizeWhenLowSpace;
    }

    public int getWeakStrategyLowSpacePercentage() {
        return mWeakStrategyLowSpacePercentage;
    }

    public long getWeakStrategyMediaSize() {
        return mWeakStrategyMediaSize;
    }
}
