package com.miui.gallery.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.miui.gallery.R;
import com.miui.gallery.app.fragment.GalleryFragment;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.provider.cloudmanager.method.album.DoReplaceAlbumCoverMethod;
import com.miui.gallery.share.tapshare.TapShareData;
import com.miui.gallery.ui.album.common.ReplaceAlbumCoverUtils;
import com.miui.gallery.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the gallery's content fragments: a {@link GalleryFragment} that names its page for
 * tracking ({@link #getPageName()}) and can say which of its views takes the window insets
 * ({@link #getCompatInsertView()}). It also replaces album covers: the albums of the running replacement
 * ({@link #mOperationAlbums}) get the photo picked through {@link #mPickSingleAlbumLauncher} (or a result that
 * the page hands to {@link #handleActivityResultByReplaceAlbumCover}), and a toast tells how it went.
 */
public class BaseFragment extends GalleryFragment implements ReplaceAlbumCoverUtils.CallBack {
    /** The albums whose cover the user is replacing. */
    public List<Album> mOperationAlbums = new ArrayList<>();
    /** Picks the new cover of {@link #mOperationAlbums}. */
    public ActivityResultLauncher<Intent> mPickSingleAlbumLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPickSingleAlbumLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        handleActivityResultByReplaceAlbumCover(result.getData());
                    }
                });
    }

    /** The picker's result of a cover replacement: the picked photo becomes the cover of the operated albums. */
    public void handleActivityResultByReplaceAlbumCover(Intent data) {
        ReplaceAlbumCoverUtils.handleReplaceAlbumCoverResult(getContext(), mOperationAlbums, data, this);
    }

    @Override
    public void onSuccess(List<Pair<Album, DoReplaceAlbumCoverMethod.DoReplaceAlbumCoverResult>> result) {
        if (getContext() == null || result == null || result.isEmpty()) {
            return;
        }
        boolean success = true;
        for (Pair<Album, DoReplaceAlbumCoverMethod.DoReplaceAlbumCoverResult> pair : result) {
            success &= pair.second != null && pair.second.isSuccess();
        }
        ToastUtils.makeText(getContext(), success ? R.string.operation_replace_album_cover_status_success
                : R.string.operation_failed);
    }

    protected String getPageName() {
        return null;
    }

    public View getCompatInsertView() {
        return null;
    }

    /** What the page hands on by tap-share (for a page that shares by tap); null: nothing. */
    public TapShareData getTapShareData() {
        return null;
    }
}
