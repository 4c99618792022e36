/*
 * Hosts one of three album sub-pages as a child fragment and forwards the options menu to it.
 * onCreate settles a page type, taking a saved "fragment_type" first and otherwise parseType,
 * which reads "extra_to_type" or the "uri_key" URI path. loadFragment then builds and attaches the
 * matching child. onInflateView runs later and titles the action bar from the same mType, so the
 * type must be settled before the view is built. mType is saved with instance state, and on
 * foldable devices a screen-size change rebuilds the child for the same type.
 */
package com.miui.gallery.ui;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.miui.gallery.R;
import com.miui.gallery.app.fragment.GalleryFragment;
import com.miui.gallery.base_optimization.fragment.utils.FragmentUtils;
import com.miui.gallery.ui.album.aialbum.AIAlbumPageFragment;
import com.miui.gallery.ui.album.otheralbum.OtherAlbumFragment;
import com.miui.gallery.ui.album.rubbishalbum.RubbishAlbumFragment;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.FragmentJumpUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import miui.gallery.support.actionbar.ActionBarCompat;

import miuix.appcompat.app.ActionBar;

public class AlbumPageMainFragment extends GalleryFragment {
    /**
     * Cached by setActionBarTitle, so it stays null until a title is set and is null whenever
     * getActionBar returned null.
     */
    public ActionBar mActionBar;
    /**
     * Current child page; it stays null when the type is unknown, and the menu callbacks then fall
     * back to the base class.
     */
    public com.miui.gallery.app.base.BaseFragment mFragment;
    /**
     * -1 means no page type is known yet; a saved value other than -1 wins over the arguments.
     */
    public int mType = -1;
    public Configuration mConfiguration;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemeRes(R.style.GalleryTheme_Fragment_SecondaryContent_ActionBar_Blur_All);
        Bundle bundle = getArguments();
        int enterType = parseType(bundle);
        // A copy is taken because updateFrom changes the object it is called on, and the live
        // resources configuration must not be altered.
        mConfiguration = new Configuration(getResources().getConfiguration());

        if (savedInstanceState != null) {
            mType = savedInstanceState.getInt("fragment_type", -1);
        }
        // Saved state takes priority over the arguments: if 1004 was saved and the arguments give
        // 1003, the rubbish page comes back.
        mType = mType != -1 ? mType : enterType;
        loadFragment(mType);
    }

    public final void loadFragment(int type) {
        mType = type;
        switch (type) {
            case 1003:
                mFragment = OtherAlbumFragment.newInstance();
                break;
            case 1004:
                mFragment = RubbishAlbumFragment.newInstance();
                // Only the rubbish page gets menu participation and an action bar getter. The
                // getter is a method reference, so the host's action bar is looked up each time
                // the child calls it.
                mFragment.setHasOptionsMenu(true);
                ((RubbishAlbumFragment) mFragment).setActionBarGetter(this::getActionBar);
                break;
            case 1005:
                mFragment = AIAlbumPageFragment.newInstance();
                break;
            default:
                DefaultLogger.e("AlbumPageMainFragment", "parse enter type failed");
                // An unknown type, such as -1 from parseType, ends the host activity and returns
                // without attaching any child.
                FragmentJumpUtil.finish(getActivity());
                return;
        }
        loadRootFragment(mFragment);
    }

    @Override
    public View onInflateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ConstraintLayout rootView = (ConstraintLayout) inflater.inflate(getLayoutSource(), container, false);
        // mType was already resolved in onCreate, so the title matches the child that loadFragment
        // attached.
        switch (mType) {
            case 1003:
                setActionBarTitle(R.string.album_other_page_title);
                break;
            case 1004:
                setActionBarTitle(R.string.album_rubbish_page_title);
                break;
            case 1005:
                setActionBarTitle(R.string.album_ai_page_title);
                break;
            default:
                break;
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putInt("fragment_type", mType);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mFragment != null) {
            return mFragment.onCreateOptionsMenu(menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (mFragment != null) {
            mFragment.onPrepareOptionsMenu(menu);
        } else {
            super.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (mFragment != null && mFragment.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        if (mFragment != null) {
            // The child is told the host is ending before the base class tears the host down.
            mFragment.onActivityDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 0x400: screen size configuration change
        boolean isScreenChanged = (mConfiguration.updateFrom(newConfig) & 0x400) != 0;
        if (BaseBuildUtil.isFoldableDevice() && isScreenChanged) {
            // Builds a fresh child of the same type instead of keeping the old instance.
            loadFragment(mType);
        }
    }

    public final int parseType(Bundle bundle) {
        // An explicit type wins; the URI path is checked only when the type is -1. For example, a
        // path "/rubbish/x" gives 1004. The checks run in order, so a path containing both
        // "rubbish" and "other" gives 1004. A path matching none leaves -1.
        int type = bundle.getInt("extra_to_type", -1);
        Parcelable uri = bundle.getParcelable("uri_key");
        if (-1 == type && uri != null) {
            String path = ((Uri) uri).getPath();
            if (path.contains("rubbish")) {
                type = 1004;
            } else if (path.contains("ai_album")) {
                type = 1005;
            } else if (path.contains("other")) {
                type = 1003;
            }
        }
        return type;
    }

    public void setActionBarTitle(int titlesId) {
        ActionBar actionBar = getActionBar();
        mActionBar = actionBar;
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(titlesId));
            actionBar.setDisplayHomeAsUpEnabled(true);
            View actionBarView = actionBar.getActionBarView();
            if (actionBarView != null) {
                actionBarView.setClickable(true);
            }

            // An opaque background colour is set only when the action bar cannot blur.
            if (!ActionBarCompat.isSupportBlur(actionBar)) {
                actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_background_color)));
            }
        }
        ActionBarCompat.setResizable(actionBar, false);
    }

    public void loadRootFragment(Fragment fragment) {
        // The child is tagged with its canonical class name, taken from getName.
        FragmentUtils.startFragment(getFragmentContainerId(), getChildFragmentManager(), fragment, null,
                false, false, getName(fragment));
    }

    public final String getName(Fragment fragment) {
        // A null fragment yields an empty name instead of a null tag.
        return fragment == null ? "" : fragment.getClass().getCanonicalName();
    }

    public int getFragmentContainerId() {
        return R.id.fl_album_main_page;
    }

    public int getLayoutSource() {
        return R.layout.activity_main;
    }
}
