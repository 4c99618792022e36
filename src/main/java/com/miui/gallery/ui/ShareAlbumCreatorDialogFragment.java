/*
 * Shows the dialog for naming and creating a shared album, on top of the album-operation dialog it
 * extends. The factories place a default name and a source in the fragment arguments, and
 * parseArguments reads them back. execAlbumOperation hands the entered name and the same arguments
 * bundle to CloudUtils.create. The cancel and confirm overrides first run the base behaviour, then
 * report a click event tagged with the user's account and cloud-sync state.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.os.Bundle;

import com.miui.gallery.R;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.provider.CloudUtils;
import com.miui.gallery.provider.ShareAlbumHelper;
import com.miui.gallery.share.utils.ShareAlbumContract;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.SyncUtil;

import java.util.Map;

/**
 * 提供创建共享相册的功能
 */
public class ShareAlbumCreatorDialogFragment extends BaseAlbumOperationDialogFragment {

    /**
     * Filled only by parseArguments from "key_source"; stays null when the fragment has no
     * arguments or the key is absent.
     */
    public String mSource;

    public static ShareAlbumCreatorDialogFragment newInstance() {
        return newInstance(null);
    }

    /**
     * The entries are copied into a fresh Bundle, so later puts or removes on the caller's bundle
     * do not reach the fragment. A null argument leaves the fragment without arguments, and
     * parseArguments then falls back to an empty default name.
     */
    public static ShareAlbumCreatorDialogFragment newInstance(Bundle args) {
        ShareAlbumCreatorDialogFragment fragment = new ShareAlbumCreatorDialogFragment();
        if (args != null) {
            Bundle currentArgs = new Bundle();
            currentArgs.putAll(args);
            fragment.setArguments(currentArgs);
        }
        return fragment;
    }

    /**
     * These key strings must match the ones parseArguments reads.
     */
    public static ShareAlbumCreatorDialogFragment newInstance(String defaultName, String source) {
        ShareAlbumCreatorDialogFragment fragment = new ShareAlbumCreatorDialogFragment();
        Bundle args = new Bundle();
        args.putString("key_album_default_name", defaultName);
        args.putString("key_source", source);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getDialogTitle() {
        return R.string.create_new_share_album;
    }

    @Override
    public int getOperationFailedString() {
        return R.string.create_new_album_failed;
    }

    @Override
    public int getOperationSucceededString() {
        return 0;
    }

    @Override
    public String getOperationTag() {
        return null;
    }

    @Override
    public void parseArguments() {
        // With no arguments the default name becomes "" and mSource stays null. With arguments
        // that lack a key, getString yields null for that field.
        Bundle args = getArguments();
        if (args != null) {
            mDefaultName = args.getString("key_album_default_name");
            mSource = args.getString("key_source");
        } else {
            mDefaultName = "";
        }
    }

    /**
     * Returns what is typed in the input now, not the initial default. It gives "" before the
     * input view exists or while its text is null.
     */
    public String getDefaultName() {
        if (mInputView != null && mInputView.getText() != null) {
            return mInputView.getText().toString();
        } else {
            return "";
        }
    }

    @Override
    public void cancelAlbumOperation() {
        super.cancelAlbumOperation();
        // Cancel and confirm send the same parameter set; only click_content differs.
        Map<String, Object> params = ShareAlbumHelper.getShareAlbumGlobalParams("403.95.1.1.25192");
        params.put("ref_tip", "403.95.1.1.25191");
        params.put("is_login_user", SyncUtil.existXiaomiAccount(getActivity()));
        params.put("is_open_cloud", SyncUtil.isGalleryCloudSyncable(getActivity()));
        params.put("click_content", ShareAlbumContract.TRACK_CONTENT.CANCEL.getType());
        TrackController.trackClick(params);
    }

    @Override
    public void confirmAlbumOperation(boolean result) {
        super.confirmAlbumOperation(result);
        Map<String, Object> params = ShareAlbumHelper.getShareAlbumGlobalParams("403.95.1.1.25192");
        params.put("ref_tip", "403.95.1.1.25191");
        params.put("is_login_user", SyncUtil.existXiaomiAccount(getActivity()));
        params.put("is_open_cloud", SyncUtil.isGalleryCloudSyncable(getActivity()));
        params.put("click_content", ShareAlbumContract.TRACK_CONTENT.CONFIRM.getType());
        TrackController.trackClick(params);
    }

    @Override
    public Bundle execAlbumOperation(Context context, String s) {
        // The whole arguments bundle goes to creation, so extra entries passed to
        // newInstance(Bundle) travel along. It is null after newInstance().
        return CloudUtils.create(context, s, getArguments());
    }

    @Override
    public boolean isHideSoftInputForLand() {
        // True on every screen that is not large, false on large ones.
        return !BaseBuildUtil.isLargeScreen();
    }

}
