package com.miui.gallery.cloud.space;

import com.miui.gallery.settings.PreferenceHelper;

/**
 * Whether the owner's cloud space is full, as the cloud's last answer left it in the preferences (the uploads
 * stop and the sync bar tells it while it is).
 */
public class SpaceFullHandler {
    public static boolean isOwnerSpaceFull() {
        return PreferenceHelper.sGetCloudGallerySpaceFull();
    }

    /** Hears whether the cloud answered that the space is full. */
    public interface SpaceFullListener {
        void handleSpaceFull(boolean full);
    }

    private static final SpaceFullListener OWNER_LISTENER = PreferenceHelper::sSetCloudGallerySpaceFull;

    /** The owner's listener: it keeps the answer in the preferences (isOwnerSpaceFull reads it for an hour). */
    public static SpaceFullListener getOwnerSpaceFullListener() {
        return OWNER_LISTENER;
    }

    private static volatile boolean sSharerSpaceFull;

    private static final SpaceFullListener SHARER_LISTENER = full -> sSharerSpaceFull = full;

    /** Whether the last answer to a shared album's transfer said that the album's space is full. */
    public static boolean isSharerSpaceFull() {
        return sSharerSpaceFull;
    }

    /** The listener of the transfers of shared albums: it keeps the last answer (isSharerSpaceFull reads it). */
    public static SpaceFullListener getSharerSpaceFullListener() {
        return SHARER_LISTENER;
    }
}
