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
}
