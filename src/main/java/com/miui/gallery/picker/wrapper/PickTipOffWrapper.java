/*
 * Lets the user pick images from a shared album and report them under a category. onViewInflated
 * reads the category, album server id, other-album flag and cover id from the fragment arguments.
 * onDone maps the picked items to server ids with a query on the picker media URI and notes
 * whether the cover is among them, then opens a confirmation dialog. Pressing OK runs doTipOff,
 * which sends the ids through AlbumShareUIManager. On success it updates local files and the
 * database and sets result 2002 if the cover was reported; in both outcomes it shows a delayed
 * toast and finishes. getPickTipOffIntent builds the intent that opens the picker.
 */
package com.miui.gallery.picker.wrapper;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.miui.gallery.R;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.picker.PickGalleryActivity;
import com.miui.gallery.picker.PickTipOffPicActivity;
import com.miui.gallery.picker.helper.Picker;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.share.AlbumShareUIManager;
import com.miui.gallery.share.UIHelper;
import com.miui.gallery.share.utils.ShareAlbumContract;
import com.miui.gallery.ui.ProgressDialogFragment;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.StaticContext;
import com.miui.gallery.util.TipOffUtils;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import miuix.appcompat.app.AlertDialog;

public class PickTipOffWrapper extends PickAlbumDetailWrapper {
    /**
     * Report category read from the "extra_pick_tip_off_category" argument; doTipOff sends its
     * report value along with the images.
     */
    public ShareAlbumContract.TIP_OFF_CATE mTipOffCate;
    /**
     * Holds server ids, not local ids, of the picked images. onDone fills it and doTipOff reads
     * it. It starts empty, so confirming before any pick sends nothing.
     */
    public List<String> mSelectImageIdList = new ArrayList<>();
    public String mShareAlbumId;
    public Boolean mIsOtherShareAlbum;
    public String mCoverId;
    /**
     * Set during onDone's query when a picked row matches mCoverId by local id or by server id.
     * The tip-off callback reads it to decide whether to set result 2002.
     */
    private boolean mCoverPicked;
    public PickTipOffWrapper() {
        super();
    }

    public PickTipOffWrapper(Bundle args, Uri uri) {
        super(args, uri);
    }

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        super.onViewInflated(view, savedInstanceState);
        mDecor.setTitleVisibility(View.GONE);
        // Missing argument keys leave the strings null and the other-album flag false.
        mTipOffCate = (ShareAlbumContract.TIP_OFF_CATE) getArguments().getSerializable("extra_pick_tip_off_category");
        mShareAlbumId = getArguments().getString("share_album_full_server_id");
        mIsOtherShareAlbum = getArguments().getBoolean("other_share_album", false);
        mCoverId = getArguments().getString("share_album_cover_id");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hides the decor title again after a configuration change, keeping the state set in
        // onViewInflated.
        mDecor.setTitleVisibility(View.GONE);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.picker_album_tipoff_activity;
    }

    @Override
    public void updateMainTitle() {
        mDecor.setPickerTitle(getString(R.string.share_album_risk_control_tip_off_select));
    }

    @Override
    public void onDone(int resultCount) {
        ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
        progressDialogFragment.setIndeterminate(true);
        progressDialogFragment.setMessage(getResources().getString(R.string.share_album_create_processing));
        progressDialogFragment.setCancelable(false);
        progressDialogFragment.showAllowingStateLoss(mActivity.getSupportFragmentManager(), "PickTipOffWrapper");
        // Reset before the query so a cover match from an earlier onDone call does not carry over.
        mCoverPicked = false;

        // Picked item ids are joined into a comma list. For example, ids 12 and 57 give the
        // selection "_id IN (12,57)".
        List<String> tipOffIdList = mViewModel.getResultList().stream()
                .map(item -> String.valueOf(item.getId()))
                .collect(Collectors.toList());
        String tipOffIds = TextUtils.join(",", tipOffIdList);
        // The query runs on the calling thread while the progress dialog shows. The dialog is
        // dismissed only after the list is built.
        mSelectImageIdList = SafeDBUtil.safeQuery(getActivity(),
                GalleryContract.Media.URI_PICKER,
                new String[]{
                        "_id",
                        "serverId"
                },
            "_id IN (" + tipOffIds + ")",
                    null,
                    null,
                new SafeDBUtil.QueryHandler<List<String>>() {
                    @Override
                    public List<String> handle(Cursor cursor) {
                        List<String> serverIdList = new ArrayList<>();
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                String imageId = cursor.getString(0);
                                String serverId = cursor.getString(1);
                                // Rows lacking either id are logged and dropped, so the list can
                                // hold fewer ids than were picked.
                                if (TextUtils.isEmpty(imageId) || TextUtils.isEmpty(serverId)) {
                                    DefaultLogger.w("PickTipOffWrapper", "Empty id, ignore");
                                } else {
                                    DefaultLogger.i("PickTipOffWrapper", "report image, id: " + serverId);
                                    serverIdList.add(serverId);
                                    // If the album cover is among the reported images, result code
                                    // 2002 is set with an empty intent once the report succeeds.
                                    if (TextUtils.equals(mCoverId, imageId) || TextUtils.equals(mCoverId, serverId)) {
                                        mCoverPicked = true;
                                    }
                                }
                            } while (cursor.moveToNext());
                        }
                        return serverIdList;
                    }
                });

        progressDialogFragment.dismissSafely();
        // The dialog opens only after the list is ready. If no row matched, pressing OK leads to a
        // doTipOff that does nothing.
        showConfirmTipOffDialog(getActivity());
    }

    public final void showConfirmTipOffDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.share_album_risk_control_tip_off_dialog_title)
                .setMessage(R.string.share_album_risk_control_tip_off_dialog_message)
                .setPositiveButton(R.string.ok, (dialogInterface, i) ->
                        doTipOff())
                .setNegativeButton(R.string.cancel, (dialogInterface, i) ->
                        dialogInterface.dismiss())
                .show();
    }

    public final void doTipOff() {
        // When the list is null or empty nothing happens here, not even finish().
        if (mSelectImageIdList != null && !mSelectImageIdList.isEmpty()) {
            ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
            progressDialogFragment.setIndeterminate(true);
            progressDialogFragment.setMessage(getResources().getString(R.string.share_album_create_processing));
            progressDialogFragment.setCancelable(false);
            progressDialogFragment.showAllowingStateLoss(getActivity().getSupportFragmentManager(), "PickTipOffWrapper");

            // Both outcomes of the callback end the same way: the progress dialog is dismissed and
            // the picker finishes.
            AlbumShareUIManager.tipOffImages(
                    mShareAlbumId, mTipOffCate.getReportValue(), mSelectImageIdList, (result, imageIdList, errorCode, cancelled) -> {
                        if (errorCode == 0) {
                            // Local files and rows are updated only when errorCode is 0, using the
                            // id list the callback hands back.
                            TipOffUtils.Companion.updateFileAndDB(imageIdList, mIsOtherShareAlbum);
                            if (mCoverPicked) {
                                setResult(2002, new Intent());
                            }
                            showToast(errorCode);
                        } else {
                            DefaultLogger.w("PickTipOffWrapper", "tip off image failed, error: " + errorCode);
                            showToast(errorCode);
                        }

                        progressDialogFragment.dismissSafely();
                        finish();
                    });
        }
    }
    public final void showToast(int errorCode) {
        // The toast is posted 800 ms later on the main thread with the app-wide context, so it
        // does not rely on the activity that finish() ends right after.
        ThreadManager.getMainHandler().postDelayed(() -> {
            if (errorCode == 0) {
                ToastUtils.makeText(StaticContext.sGetAndroidContext(), R.string.share_album_risk_control_tip_off_success);
            } else {
                UIHelper.toastError(StaticContext.sGetAndroidContext(), errorCode);
            }
        }, 800);
    }

    public static Intent getPickTipOffIntent(Context context, Album album) {
        Intent intent = new Intent();
        // With an album, PickTipOffPicActivity opens with that album's extras. The cover id
        // travels as a string so onDone can compare it with the queried ids as text.
        if (album != null) {
            intent.setClass(context, PickTipOffPicActivity.class);
            intent.putExtra("other_share_album", album.isOtherShareAlbum());
            intent.putExtra("owner_share_album", album.isOwnerShareAlbum());
            intent.putExtra("home_album", album.isHomeAlbum());
            intent.putExtra("to_be_shared_album", album.isToBeSharedAlbum());
            intent.putExtra("album_id", album.getAlbumId());
            intent.putExtra("album_server_id", album.getServerId());
            intent.putExtra("album_local_path", album.getLocalPath());
            intent.putExtra("screenshot_album", album.isScreenshotsAlbum());
            intent.putExtra("screenrecorder_album", album.isScreenRecorderAlbum());
            intent.putExtra("baby_album", album.isBabyAlbum());
            intent.putExtra("album_name", album.getDisplayedAlbumName());
            // An upper bound of 1 caps the pick at one item, the same in both branches.
            intent.putExtra("pick-upper-bound", 1);
            intent.putExtra("pick-need-id", true);
            intent.putExtra("pick-owner", true);
            intent.putExtra("picker_media_type", Picker.MediaType.ALL.ordinal());
            intent.putExtra("extra_from_type", 1023);
            intent.putExtra("share_album_cover_id", String.valueOf(album.getCoverId()));

            // The custom_selection extra is set only when the returned selection is non-empty.
            String customSelection = TipOffUtils.Companion.getSelectTipOffSelection(album.isOtherShareAlbum());
            if (!TextUtils.isEmpty(customSelection)) {
                intent.putExtra("custom_selection", customSelection);
            }
        } else {
            // Without an album, the general gallery picker opens with the same one-item limit and
            // id flags, a different from-type and no album extras.
            intent.setClass(context, PickGalleryActivity.class);
            intent.putExtra("picker_media_type", Picker.MediaType.ALL.ordinal());
            intent.putExtra("pick-upper-bound", 1);
            intent.putExtra("pick-need-id", true);
            intent.putExtra("pick-owner", true);
            intent.putExtra("extra_from_type", 1014);
        }
        return intent;
    }
}
