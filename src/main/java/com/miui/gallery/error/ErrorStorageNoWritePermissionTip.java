/*
 * Shows a missing write permission. When acted on, it asks for that permission in one of three
 * ways, chosen by the stored description: the album permission screen when it is null or empty, a
 * directory-level request when it ends with a separator, and a file-level request otherwise.
 */
package com.miui.gallery.error;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.R;
import com.miui.gallery.error.core.ErrorActionCallback;
import com.miui.gallery.error.core.ErrorCode;
import com.miui.gallery.error.core.ErrorTip;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.ResourceUtils;

import java.io.File;

public class ErrorStorageNoWritePermissionTip extends ErrorTip {

    /**
     * The path the permission is wanted for. It may be null or empty, and a trailing
     * File.separator marks it as a directory.
     */
    public final String mDesc;

    public ErrorStorageNoWritePermissionTip(ErrorCode code, String desc) {
        super(code);
        mDesc = desc;
    }

    @Override
    public CharSequence getTitle() {
        return ResourceUtils.getString(R.string.error_storage_no_write_permission_tip_title);
    }

    @Override
    public CharSequence getMessage() {
        return null;
    }

    @Override
    public CharSequence getActionStr() {
        return ResourceUtils.getString(R.string.error_storage_no_write_permission_tip_action);
    }

    @Override
    public void action(Context context, ErrorActionCallback callback) {
        // For example, a desc ending in a separator requests INSERT_DIRECTORY, while one without
        // it requests INSERT. Both of those branches cast context, so a non-empty desc requires a
        // FragmentActivity.
        if (TextUtils.isEmpty(mDesc)) {
            IntentUtil.gotoAlbumPermissionActivity(context);
        } else if (mDesc.endsWith(File.separator)) {
            FileOperation.requestPermission((FragmentActivity) context, mDesc, IStoragePermissionStrategy.Permission.INSERT_DIRECTORY);
        } else {
            FileOperation.requestPermission((FragmentActivity) context, mDesc, IStoragePermissionStrategy.Permission.INSERT);
        }
    }
}
