/*
 * Base for album pages: it inflates a FrameLayout root, reads album arguments to build the action
 * bar title, pushes the root below an overlaid action bar and status bar, and hosts child
 * fragments in one container. Subclasses call setRootViewMargin and setActionBarTitle once the
 * view is inflated. The title path copies the arguments into the album fields and then picks a
 * display name from the server id or the media type. startFragment reuses a child fragment that
 * already has the given tag and otherwise commits a new one into getFragmentContainerId.
 */
package com.miui.gallery.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miui.gallery.R;
import com.miui.gallery.app.fragment.GalleryFragment;
import com.miui.gallery.model.dto.utils.AlbumDataHelper;
import com.miui.gallery.util.FragmentJumpUtil;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.ThemeUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import miuix.appcompat.app.ActionBar;

public abstract class AlbumBaseFragment extends GalleryFragment {

    /**
     * Set by onInflateView; setRootViewMargin does nothing while it is null.
     */
    public FrameLayout mRootView;
    /**
     * The album fields hold their initial values until getAlbumTitle reads the arguments.
     */
    public long mAlbumId = -1;
    public long mMediaType;
    public ActionBar mActionBar;
    public String mAlbumName;
    public String mServerId;

    @Override
    public String getTAG() {
        return "AlbumFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.setFragmentTheme(this);
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the layout's root to be a FrameLayout, and attachToRoot is false
        // because the fragment framework adds the returned view itself.
        mRootView = (FrameLayout) inflater.inflate(getLayoutSource(), container, false);
        return mRootView;
    }

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        super.onViewInflated(view, savedInstanceState);
    }

    public boolean onOptionsItemSelectedHome(MenuItem item) {
        // Home is consumed even when the fragment is not added and resumed, so the click is not
        // handled elsewhere in that state.
        if (item.getItemId() == android.R.id.home) {
            if (isAdded() && isResumed()) {
                finish();
            }
            return true;
        }
        return false;
    }

    public void finish() {
        FragmentJumpUtil.finish(getActivity());
    }

    public void setActionBarTitle() {
        // update the ActionBar with the album title
        mActionBar = getActionBar();
        if (mActionBar != null) {
            mActionBar.setTitle(getAlbumTitle());
            mActionBar.setResizable(false);
            mActionBar.setExpandState(0);
        }
    }

    public String getAlbumTitle() {
        Bundle bundle = getArguments();
        // Needs arguments to be set; missing keys fall back to -1 or an empty string.
        mAlbumId = bundle.getLong("album_id", -1);
        mServerId = bundle.getString("album_server_id", "");
        mMediaType = bundle.getLong("media_type", -1);
        mAlbumName = bundle.getString("album_name", "");
        mAlbumName = getAlbumName(mAlbumName, mServerId, mAlbumId, mMediaType);

        return mAlbumName;
    }

    public void setRootViewMargin() {
        // The margin keeps the page below a bar that lies over the content; a bar above the content needs none.
        TypedValue overlay = new TypedValue();
        // Returns early when there is no root, or when the theme does not resolve
        // windowActionBarOverlay or resolves it to false.
        if (mRootView == null || !getActivity().getTheme().resolveAttribute(
                androidx.appcompat.R.attr.windowActionBarOverlay, overlay, true) || overlay.data == 0) {
            return;
        }
        // Example: a 168px action bar plus a 72px status bar gives a 240px top margin.
        int topMargin = getActionBarHeight() + getStatusBarHeight();
        // The cast requires the params supplied by the parent container to be
        // FrameLayout.LayoutParams.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRootView.getLayoutParams();
        lp.topMargin = topMargin;
        mRootView.setLayoutParams(lp);
    }

    public int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // Converts the theme's complex dimension to pixels; for example, 56dp at density 3
            // becomes 168px.
            return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    public int getStatusBarHeight() {
        // Looks up the platform dimension by name; an id of 0 means it was not found, and the
        // height is then 0.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
    }

    public int getLayoutSource() {
        return R.layout.album_base_fragment;
    }

    public int getFragmentContainerId() {
        return R.id.content;
    }

    public interface FragmentCreator {
        Fragment create(String tag);
    }

    /**
     * Returns the fragment cast unchecked to T, so the caller's type must match what the creator
     * builds. commitAllowingStateLoss avoids an exception when state is already saved, but such a
     * transaction can be lost on restore.
     */
    public <T extends Fragment> T startFragment(FragmentCreator creator, String tag, boolean addToBackStack, boolean shouldAdd) {
        int container = getFragmentContainerId();
        if (container <= 0) {
            throw new IllegalArgumentException("invalidate container id");
        }
        // A fragment already registered under the tag is returned without a new transaction, so a
        // recreated host does not add a second copy.
        if (!TextUtils.isEmpty(tag)) {
            Fragment cached = getChildFragmentManager().findFragmentByTag(tag);
            if (cached != null) {
                DefaultLogger.w(getTAG(), "already has tag of fragment %s", tag);
                return (T) cached;
            }
        }
        Fragment fragment = creator.create(tag);
        if (fragment == null) {
            throw new IllegalArgumentException("create fragment failed, tag: " + tag);
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // add stacks the fragment over what is already in the container, and replace removes the
        // fragments already there.
        if (shouldAdd) {
            transaction.add(container, fragment, tag);
        } else {
            transaction.replace(container, fragment, tag);
        }
        transaction.commitAllowingStateLoss();

        return (T) fragment;
    }

    public String getAlbumName(String albumName, String serverId, long albumId, long mediaType) {
        String extraName;
        // Albums with no server id are named by their media type, and the others by a localized
        // name lookup.
        if (StringUtils.isEmpty(serverId)) {
            extraName = getMediaAlbumName(mediaType);
        } else {
            extraName = AlbumDataHelper.getLocalizedAlbumNameIfExists(serverId, albumId, albumName);
        }

        // Example: server id empty, media type unmatched, extraName is "", so the stored album
        // name is kept.
        return !StringUtils.isEmpty(extraName) ? extraName : albumName;
    }

    public String getMediaAlbumName(long mediaType) {
        // Matches the media type by equality against fixed values; any unmatched type returns "",
        // which getAlbumName treats as no override.
        if (mediaType == 2131363107L) {
            return getString(R.string.media_type_portrait_photo);
        } else if (mediaType == 2131363101L) {
            return getString(R.string.media_type_front_photo);
        } else if (mediaType == 2131363109L) {
            return getString(R.string.media_type_slow_motion_video);
        } else if (mediaType == 2131363102L) {
            return getString(R.string.media_type_gif);
        } else if (mediaType == 2131363105L) {
            return getString(R.string.media_type_motion_photo);
        } else if (mediaType == 2131363106L) {
            return getString(R.string.media_type_pano_photo);
        } else if (mediaType == 2131363100L) {
            return getString(R.string.media_type_fast_motion_video);
        } else if (mediaType == 2131363096L) {
            return getString(R.string.media_type_burst_photo);
        } else if (mediaType == 2131363104L) {
            return getString(R.string.media_type_live_vv);
        } else if (mediaType == 2131363098L) {
            return getString(R.string.media_type_clone_photo);
        } else if (mediaType == 2131363099L) {
            return getString(R.string.document);
        } else if (mediaType == 2131363108L) {
            return getString(R.string.media_type_raw);
        } else if (mediaType == 2131363103L) {
            return getString(R.string.media_type_hd);
        }
        return "";
    }
}
