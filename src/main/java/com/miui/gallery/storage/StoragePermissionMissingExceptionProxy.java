/*
 * Turns a storage-permission exception into user feedback by folding its per-volume results into
 * two flags. Only the read-only SD card case produces a toast; every other case returns silently.
 */
package com.miui.gallery.storage;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.R;
import com.miui.gallery.storage.exceptions.StoragePermissionMissingException;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;
import com.miui.gallery.util.ToastUtils;

public class StoragePermissionMissingExceptionProxy {
    public static void offer(StoragePermissionMissingException e, FragmentActivity activity) {
        // 1. Parameters is invalid
        if (e == null || activity == null) {
            return;
        }

        // 2. Check exception
        boolean isPermissionDenied = false;
        boolean isSdcardReadOnly = false;
        // Any read-only result sets the read-only flag, but a denial counts only when the result
        // is applicable. For example, {granted=false, applicable=false} together with
        // {sdcardReadOnly=true} still shows the toast.
        for (IStoragePermissionStrategy.PermissionResult result : e.getPermissionResultList()) {
            if (result.sdcardReadOnly) {
                isSdcardReadOnly = true;
            }
            if (!result.granted && result.applicable) {
                isPermissionDenied = true;
            }
        }

        // 3. Process because SdcardReadOnly
        if (!isPermissionDenied && isSdcardReadOnly) {
            ToastUtils.makeText(activity, activity.getResources().getString(R.string.home_sdcard_op_tip_msg));
        }
    }
}
