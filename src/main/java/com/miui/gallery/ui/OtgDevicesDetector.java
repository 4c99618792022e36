/*
 * Reports whether any storage volume known to the system storage service is a USB drive,
 * recognised by its description matching one of two localized USB strings.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.miui.gallery.R;
import com.miui.gallery.GalleryApp;

import java.util.Iterator;

class OtgDevicesDetector {
    public static boolean detect() {
        boolean found = false;
        Context context = GalleryApp.sGetAndroidContext();
        // Without an application context the result is false; otherwise the scan stops at the
        // first USB volume it finds.
        if (context != null) {
            Iterator<StorageVolume> it = context.getSystemService(StorageManager.class).getStorageVolumes().iterator();
            while (it.hasNext()) {
                if (isUsb(context, it.next())) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    private static boolean isUsb(Context context, StorageVolume storageVolume) {
        // This is the same pair of USB strings that Navigation matches when picking dropdown
        // icons.
        String description = storageVolume.getDescription(context);
        if (description.equals(context.getString(R.string.gallery_storage_volume_description_usb)) || description.equals(context.getString(R.string.gallery_storage_volume_description_usb_for_kitkat))) {
            return true;
        }
        return false;
    }
}
