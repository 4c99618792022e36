/*
 * Holds the cloud sync tuning values: thumbnail count limits, the network-error retry budget, the
 * upload delay, the wakelock rule and the temperature throttling values. The public constructor
 * sets the built-in defaults. fromJSON builds an instance from a server JSON object in which each
 * missing key falls back to that same default. All fields are final, so a new config means a new
 * instance.
 */
package com.miui.gallery.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncConfig {
    private static final long DEFAULT_DELAY_UPLOAD_TIME = 0;
    private static final boolean DEFAULT_ONLY_SCREEN_OFF_ACQUIRE_WAKELOCK = true;
    private static final int DEFAULT_OWNER_SAVE_THUMBNAIL_COUNT = 10000;
    private static final int DEFAULT_SHARE_SAVE_THUMBNAIL_COUNT = 0;
    private static final long DEFAULT_TOTAL_RETRY_TIME_FOR_NETWORK_ERROR = 600000;
    @Deprecated
    private static final String JSON_TAG_BACKGROUND_DOWNLOAD_THUMNAIL_THREAD_SLEEP_DURING_IN_MIN = "background-download-thumnail-thread-sleep-during-in-min";
    private static final String JSON_TAG_DELAY_UPLOAD_TIME = "delay-upload-time";
    @Deprecated
    private static final String JSON_TAG_MAX_TEMPERATURE_ALLOWED_WHEN_BACKGROUND_SYNC = "max-temperature-allowed-when-background-sync";
    @Deprecated
    private static final String JSON_TAG_MAX_TEMPERATURE_ALLOWED_WHEN_BACKGROUND_SYNC_BEGIN = "max-temperature-allowed-when-background-sync-begin";
    private static final String JSON_TAG_ONLY_SCREEN_OFF_ACQUIRE_WAKELOCK = "only-screen-off-acquire-wakelock";
    @Deprecated
    private static final String JSON_TAG_TEMPERATURE_LISTEN_INTERVAL_IN_MIN = "temperature-listen-interval-in-min";
    @Deprecated
    private static final String JSON_TAG_TOTAL_OWNER_SAVE_THUMNAIL_COUNT_LIMIT = "total-owner-save-thumnail-count-limit";
    /**
     * The owner limit is read from this key only; the older key without "-v2" is declared but not
     * read.
     */
    private static final String JSON_TAG_TOTAL_OWNER_SAVE_THUMNAIL_COUNT_LIMIT_V2 = "total-owner-save-thumnail-count-limit-v2";
    private static final String JSON_TAG_TOTAL_RETRY_TIME_FOR_NETWORK_ERROR = "total-retry-time-for-network-error";
    private static final String JSON_TAG_TOTAL_SHARER_SAVE_THUMNAIL_COUNT_LIMIT = "total-sharer-save-thumnail-count-limit";
    public final long DELAY_UPLOAD_TIME;
    public final boolean ONLY_SCREEN_OFF_ACQUIRE_WAKELOCK;
    public final int TOTAL_OWNER_SAVE_THUMNAIL_COUNT_LIMIT;
    public final int TOTAL_SHARER_SAVE_THUMNAIL_COUNT_LIMIT;
    /**
     * Default 600000 in both constructors.
     */
    public final long TOTAL_RETRY_TIME_FOR_NETWORK_ERROR;
    /** Above this (Celsius) background thumbnail downloads stop; below the begin value they go on again. */
    public final float MAX_TEMPERATURE_ALLOWED_WHEN_BACKGROUND_SYNC;
    public final float MAX_TEMPERATURE_ALLOWED_WHEN_BACKGROUND_SYNC_BEGIN;
    /** How often (ms) the battery temperature is read while a background download runs. */
    public final long TEMPERATURE_LISTEN_INTERVAL;

    /**
     * The defaults that the JSON constructor also falls back to key by key, so an empty JSON
     * object gives the same values.
     */
    public SyncConfig() {
        this.TOTAL_OWNER_SAVE_THUMNAIL_COUNT_LIMIT = 10000;
        this.TOTAL_SHARER_SAVE_THUMNAIL_COUNT_LIMIT = 0;
        this.TOTAL_RETRY_TIME_FOR_NETWORK_ERROR = 600000;
        this.DELAY_UPLOAD_TIME = 0;
        this.ONLY_SCREEN_OFF_ACQUIRE_WAKELOCK = true;
        this.MAX_TEMPERATURE_ALLOWED_WHEN_BACKGROUND_SYNC = 40f;
        this.MAX_TEMPERATURE_ALLOWED_WHEN_BACKGROUND_SYNC_BEGIN = 38f;
        this.TEMPERATURE_LISTEN_INTERVAL = 5 * 60000L;
    }

    /**
     * Each field uses an opt* call with a default, so missing keys never throw. A value of the
     * wrong type falls back to the default instead of stopping the parse.
     */
    private SyncConfig(JSONObject jsonObject) throws JSONException {
        this.TOTAL_OWNER_SAVE_THUMNAIL_COUNT_LIMIT = jsonObject.optInt(JSON_TAG_TOTAL_OWNER_SAVE_THUMNAIL_COUNT_LIMIT_V2, 10000);
        this.TOTAL_SHARER_SAVE_THUMNAIL_COUNT_LIMIT = jsonObject.optInt(JSON_TAG_TOTAL_SHARER_SAVE_THUMNAIL_COUNT_LIMIT, 0);
        this.TOTAL_RETRY_TIME_FOR_NETWORK_ERROR = jsonObject.optLong(JSON_TAG_TOTAL_RETRY_TIME_FOR_NETWORK_ERROR, 600000);
        this.DELAY_UPLOAD_TIME = jsonObject.optLong(JSON_TAG_DELAY_UPLOAD_TIME, 0);
        this.ONLY_SCREEN_OFF_ACQUIRE_WAKELOCK = jsonObject.optBoolean(JSON_TAG_ONLY_SCREEN_OFF_ACQUIRE_WAKELOCK, true);
        this.MAX_TEMPERATURE_ALLOWED_WHEN_BACKGROUND_SYNC = (float) jsonObject.optDouble(JSON_TAG_MAX_TEMPERATURE_ALLOWED_WHEN_BACKGROUND_SYNC, 40);
        this.MAX_TEMPERATURE_ALLOWED_WHEN_BACKGROUND_SYNC_BEGIN = (float) jsonObject.optDouble(JSON_TAG_MAX_TEMPERATURE_ALLOWED_WHEN_BACKGROUND_SYNC_BEGIN, 38);
        // The JSON holds minutes, which are turned into milliseconds here, e.g. the default 5
        // gives 5 × 60000 = 300000.
        this.TEMPERATURE_LISTEN_INTERVAL = jsonObject.optLong(JSON_TAG_TEMPERATURE_LISTEN_INTERVAL_IN_MIN, 5) * 60000L;
    }

    /**
     * Null input gives null, not the defaults; callers wanting defaults use the public
     * constructor.
     */
    public static SyncConfig fromJSON(JSONObject json) {
        SyncConfig config = null;
        if (json != null) {
            try {
                config = new SyncConfig(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return config;
    }

    /**
     * Prints only the two thumbnail limits and the retry time.
     */
    public String toString() {
        return "TOTAL_OWNER_SAVE_THUMNAIL_COUNT_LIMIT=" + this.TOTAL_OWNER_SAVE_THUMNAIL_COUNT_LIMIT + "\nTOTAL_SHARER_SAVE_THUMNAIL_COUNT_LIMIT=" + this.TOTAL_SHARER_SAVE_THUMNAIL_COUNT_LIMIT + "\nTOTAL_RETRY_TIME_FOR_NETWORK_ERROR=" + this.TOTAL_RETRY_TIME_FOR_NETWORK_ERROR;
    }
}
