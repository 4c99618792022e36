/*
 * Holds slim-guide thresholds read from a JSON object as immutable long fields. Day counts become
 * milliseconds, megabyte counts become bytes, and counts and percentages are kept as given.
 * fromJSON is the only way to build one: it returns null for null input, or when any key is
 * missing or its value cannot be read as a long. toString prints every field on its own line for
 * logging.
 */
package com.miui.gallery.discovery.slim;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudGuideConfig {
    /**
     * Keys read by the constructor; every key must be present or the whole object is rejected.
     */
    private static final String JSON_TAG_LIFE_BEFORE_SLIMMED = "life_before_slimmed";
    private static final String JSON_TAG_SLIM_IMMEDIATELY_SIZE = "slim_immediately_size";
    private static final String JSON_TAG_WEAK_STRATEGY_VIDEO_COUNT = "weak_strategy_video_count";
    private static final String JSON_TAG_WEAK_STRATEGY_IMAGE_COUNT = "weak_strategy_image_count";
    private static final String JSON_TAG_WEAK_STRATEGY_LOW_SPACE_PERCENTAGE = "weak_strategy_low_space_percentage";
    private static final String JSON_TAG_WEAK_STATEGY_MEDIA_SIZE = "weak_strategy_media_size";
    private static final String JSON_TAG_STRICT_STRATEGY_MEDIA_SIZE_PERCENTAGE = "strict_strategy_media_size_percentage";
    private static final String JSON_TAG_STRICT_STRATEGY_LOW_SPACE_PERCENTAGE = "strict_strategy_low_space_percentage";
    private static final String JSON_TAG_STRICT_STRATEGY_MEDIA_SIZE_WHEN_LOW_SPACE = "strict_strategy_media_size_when_low_space";

    /**
     * Public final fields store values already converted by the constructor, so readers never
     * scale them again.
     */
    public final long LIFE_BEFORE_SLIMMED;
    public final long SLIM_IMMEDIATELY_SIZE;
    public final long WEAK_STRATEGY_VIDEO_COUNT;
    public final long WEAK_STRATEGY_IMAGE_COUNT;
    public final long WEAK_STATEGY_MEDIA_SIZE;
    public final long WEAK_STRATEGY_LOW_SPACE_PERCENTAGE;
    public final long STRICT_STRATEGY_MEDIA_SIZE_PERCENTAGE;
    public final long STRICT_STRATEGY_LOW_SPACE_PERCENTAGE;
    public final long STRICT_STRATEGY_MEDIA_SIZE_WHEN_LOW_SPACE;

    /**
     * getLong throws on the first missing or non-numeric key, so a half-filled config never
     * escapes; fromJSON turns that failure into null.
     */
    private CloudGuideConfig(JSONObject jsonObject) throws JSONException {
        // The value is in days and is stored in milliseconds. getLong returns a long, so the
        // product is long arithmetic: 30 days becomes 30*24*3600*1000 = 2,592,000,000, which would
        // overflow an int.
        LIFE_BEFORE_SLIMMED = jsonObject.getLong(JSON_TAG_LIFE_BEFORE_SLIMMED)
                * 24 * 3600 * 1000;
        // The value is in megabytes and is stored in bytes, for example 500 becomes 524,288,000.
        SLIM_IMMEDIATELY_SIZE = jsonObject.getLong(JSON_TAG_SLIM_IMMEDIATELY_SIZE)
                * 1024 * 1024;
        WEAK_STRATEGY_VIDEO_COUNT = jsonObject.getLong(JSON_TAG_WEAK_STRATEGY_VIDEO_COUNT);
        WEAK_STRATEGY_IMAGE_COUNT = jsonObject.getLong(JSON_TAG_WEAK_STRATEGY_IMAGE_COUNT);
        WEAK_STATEGY_MEDIA_SIZE = jsonObject.getLong(JSON_TAG_WEAK_STATEGY_MEDIA_SIZE)
                * 1024 * 1024;
        // Percentages stay whole numbers such as 10, meaning 10%, and are not scaled.
        WEAK_STRATEGY_LOW_SPACE_PERCENTAGE = jsonObject.getLong(JSON_TAG_WEAK_STRATEGY_LOW_SPACE_PERCENTAGE);
        STRICT_STRATEGY_MEDIA_SIZE_PERCENTAGE = jsonObject.getLong(JSON_TAG_STRICT_STRATEGY_MEDIA_SIZE_PERCENTAGE);
        STRICT_STRATEGY_LOW_SPACE_PERCENTAGE = jsonObject.getLong(JSON_TAG_STRICT_STRATEGY_LOW_SPACE_PERCENTAGE);
        STRICT_STRATEGY_MEDIA_SIZE_WHEN_LOW_SPACE = jsonObject.getLong(JSON_TAG_STRICT_STRATEGY_MEDIA_SIZE_WHEN_LOW_SPACE)
                * 1024 * 1024;
    }

    public static CloudGuideConfig fromJSON(JSONObject jsonObject) {
        CloudGuideConfig cloudGuideConfig = null;
        // Null input skips parsing and yields null, so callers must null-check the result.
        if (jsonObject != null) {
            try {
                cloudGuideConfig = new CloudGuideConfig(jsonObject);
            } catch (JSONException ex) {
                // The exception is only printed; the caller gets null rather than a partly read
                // config.
                ex.printStackTrace();
            }
        }
        return cloudGuideConfig;
    }

    @Override
    public String toString() {
        return "LIFE_BEFORE_SLIMMED=" + LIFE_BEFORE_SLIMMED + "\n" +
                "SLIM_IMMEDIATELY_SIZE=" + SLIM_IMMEDIATELY_SIZE + "\n" +
                "WEAK_STRATEGY_VIDEO_COUNT=" + WEAK_STRATEGY_VIDEO_COUNT + "\n" +
                "WEAK_STRATEGY_IMAGE_COUNT=" + WEAK_STRATEGY_IMAGE_COUNT + "\n" +
                "WEAK_STATEGY_MEDIA_SIZE=" + WEAK_STATEGY_MEDIA_SIZE + "\n" +
                "WEAK_STRATEGY_LOW_SPACE_PERCENTAGE=" + WEAK_STRATEGY_LOW_SPACE_PERCENTAGE + "\n" +
                "STRICT_STRATEGY_MEDIA_SIZE_PERCENTAGE=" + STRICT_STRATEGY_MEDIA_SIZE_PERCENTAGE + "\n" +
                "STRICT_STRATEGY_LOW_SPACE_PERCENTAGE=" + STRICT_STRATEGY_LOW_SPACE_PERCENTAGE + "\n" +
                "STRICT_STRATEGY_MEDIA_SIZE_WHEN_LOW_SPACE=" + STRICT_STRATEGY_MEDIA_SIZE_WHEN_LOW_SPACE;
    }
}
