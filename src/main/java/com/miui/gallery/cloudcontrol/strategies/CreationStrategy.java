package com.miui.gallery.cloudcontrol.strategies;

import com.google.gson.annotations.SerializedName;

/**
 * The cloud-controlled strategy of the creation sheet: whether its photo print entry shows
 * ({@link #isPrintEntryEnable()}, off when the key is absent) and how many photos one print order takes
 * ({@link #getPrintMaxImageCount()}).
 */
public class CreationStrategy extends BaseStrategy {
    /** The photos one print order takes while the cloud gives no count: as many as a PDF of the sheet takes. */
    private static final int DEFAULT_PRINT_MAX_IMAGE_COUNT = 50;

    @SerializedName("print_entry_enable")
    private boolean mPrintEntryEnable;

    @SerializedName("print_max_image_count")
    private int mPrintMaxImageCount = DEFAULT_PRINT_MAX_IMAGE_COUNT;

    /**
     * Used when no cloud config exists.
     */
    public static CreationStrategy createDefault() {
        return new CreationStrategy();
    }

    public boolean isPrintEntryEnable() {
        return mPrintEntryEnable;
    }

    public int getPrintMaxImageCount() {
        return mPrintMaxImageCount;
    }
}
