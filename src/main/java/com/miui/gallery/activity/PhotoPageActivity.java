/*
 * Hosts one page fragment under the tag "PhotoPageFragment", and each public entry point finds it
 * by that tag and delegates to it. The AI actions share a gate: the fragment exists, its content
 * view is visible, and the last entry in the fragment manager's list is the page itself or Glide's
 * request manager fragment. A dialog in that last spot rejects the call. Failures give -3, or null
 * for the path query. Each resume reapplies navigation bar translucency from the window mode,
 * orientation, device type and the page's top menu state.
 */
package com.miui.gallery.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.miui.gallery.share.tapshare.TapShareData;
import com.miui.gallery.ui.BasePhotoPageBarsDelegateFragment;
import com.miui.gallery.ui.PhotoPageFragment;
import com.miui.gallery.ui.photoPage.EnterTypeUtils;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.BuildUtil;
import com.miui.gallery.util.MiscUtil;
import com.miui.gallery.util.ViewSetTagUtils;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.widget.GalleryDialogFragment;
import com.miui.mediaeditor.api.ReEditorUtils;

import java.util.List;

public class PhotoPageActivity extends BaseActivity {
    /**
     * Returns 0 only when the page reports a successful delete. Every other outcome, including a
     * false result from the page, gives -3.
     */
    public int deleteByAIAction() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PhotoPageFragment");
        if (fragment != null && ((PhotoPageFragment) fragment).isContentViewVisible()) {
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            // The last fragment in the list is taken as the one on top.
            Fragment lastFragment = fragmentList.get(fragmentList.size() - 1);
            if (lastFragment instanceof GalleryDialogFragment) {
                return -3;
            }
            // Glide's request manager fragment is headless, so when it is last the page is still
            // the visible content and the action proceeds.
            if ((lastFragment instanceof PhotoPageFragment || (lastFragment instanceof SupportRequestManagerFragment)) && ((PhotoPageFragment) fragment).deleteByAIAction()) {
                return 0;
            }
        }
        return -3;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-edit support is initialised before the page fragment is created, which ties that
        // setup to the start of every photo page.
        ReEditorUtils.INSTANCE.preInitReEditFunction();
        startFragment(tag -> PhotoPageFragment.newInstance(getIntent()), "PhotoPageFragment", false, true);
    }

    /** The system's video player (request 45, started from the page's video manager) hands its result to the page. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PhotoPageFragment");
        // The instanceof test also covers a missing fragment. Other request codes are left to the
        // base class.
        if (requestCode == 45 && fragment instanceof PhotoPageFragment) {
            ((PhotoPageFragment) fragment).onVideoPlayerResult(requestCode, resultCode, data);
        }
    }

    /**
     * The page's own return value passes through unchanged, so any code other than -3 comes from
     * PhotoPageFragment. The gate failures all give -3.
     */
    public int editByAIAction(boolean ifEdit) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PhotoPageFragment");
        if (fragment == null || !((PhotoPageFragment) fragment).isContentViewVisible()) {
            return -3;
        }
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        Fragment lastFragment = fragmentList.get(fragmentList.size() - 1);
        if (lastFragment instanceof GalleryDialogFragment) {
            return -3;
        }
        if (lastFragment instanceof PhotoPageFragment) {
            return ((PhotoPageFragment) fragment).editByAIAction(ifEdit);
        }
        if (lastFragment instanceof SupportRequestManagerFragment) {
            return ((PhotoPageFragment) fragment).editByAIAction(ifEdit);
        }
        return -3;
    }

    /**
     * Uses the same gate as editByAIAction, and the page's result is returned as is.
     */
    public int privacyWatermarkAIAction() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PhotoPageFragment");
        if (fragment == null || !((PhotoPageFragment) fragment).isContentViewVisible()) {
            return -3;
        }
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        Fragment lastFragment = fragmentList.get(fragmentList.size() - 1);
        if (lastFragment instanceof GalleryDialogFragment) {
            return -3;
        }
        if (lastFragment instanceof PhotoPageFragment) {
            return ((PhotoPageFragment) fragment).privacyWatermarkByAIAction();
        }
        if (lastFragment instanceof SupportRequestManagerFragment) {
            return ((PhotoPageFragment) fragment).privacyWatermarkByAIAction();
        }
        return -3;
    }

    /**
     * This path has no explicit dialog check. A dialog on top is neither accepted type, so the
     * method falls through to null.
     */
    public String getPathByAIAction() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PhotoPageFragment");
        if (fragment == null || !((PhotoPageFragment) fragment).isContentViewVisible()) {
            return null;
        }
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        Fragment lastFragment = fragmentList.get(fragmentList.size() - 1);
        if ((lastFragment instanceof PhotoPageFragment) || (lastFragment instanceof SupportRequestManagerFragment)) {
            return ((PhotoPageFragment) fragment).getCurrentPhotoPath();
        }
        return null;
    }

    /**
     * Pick, trash, clean, hidden and secret entry types are rejected before the fragment is
     * consulted. Otherwise the page decides, and a missing page gives false.
     */
    public boolean isSupportTapShare() {
        boolean isSupportShare = false;
        EnterTypeUtils.EnterType enterType = EnterTypeUtils.getEnterFrom(getIntent().getExtras());
        if (EnterTypeUtils.isFromPick(enterType) || EnterTypeUtils.isFromTrash(enterType)
                || EnterTypeUtils.isFromClean(enterType) || EnterTypeUtils.isFromHidden(enterType)
                || EnterTypeUtils.isFromSecret(enterType)) {
            DefaultLogger.fd("PhotoPageActivity", "not support tapShare ,enterType is " + enterType);
            return false;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PhotoPageFragment");
        if (fragment != null && ((PhotoPageFragment) fragment).isSupportShare()) {
            isSupportShare = true;
        }
        return isSupportShare;
    }

    /**
     * Returns null when no page fragment is attached.
     */
    public TapShareData getTapShareData() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PhotoPageFragment");
        if (fragment != null) {
            return ((PhotoPageFragment) fragment).getTapShareData();
        }
        return null;
    }

    /**
     * Does nothing when no page fragment is attached.
     */
    public void refreshData() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PhotoPageFragment");
        if (fragment != null) {
            ((PhotoPageFragment) fragment).refreshDataAfterTapShareDownload();
        }
    }

    public void onResume() {
        super.onResume();
        // Reapplied on every resume so the bar follows the current window mode and orientation.
        setNavigationBarTranslucent();
    }

    /**
     * In multi-window landscape, tablets and the inside screen of a foldable stay translucent,
     * while other devices become opaque. For example, a phone in landscape split screen gets
     * false. Outside that case the bar is translucent unless the page shows its top menu.
     */
    public void setNavigationBarTranslucent() {
        ViewSetTagUtils viewSetTagUtils;
        boolean translucent = true;
        // The tagged fragment is cast to PhotoPageFragment and then used through its base type,
        // which supplies isTopMenu.
        BasePhotoPageBarsDelegateFragment fragment = (PhotoPageFragment) getSupportFragmentManager().findFragmentByTag("PhotoPageFragment");
        boolean isLand = MiscUtil.isLandMode(this);
        if (isInMultiWindowMode() && isLand) {
            if (BuildUtil.isTablet()) {
                viewSetTagUtils = ViewSetTagUtils.INSTANCE;
            } else if (BaseBuildUtil.isFoldableDevice() && BaseBuildUtil.getScreenType().equals("inside")) {
                viewSetTagUtils = ViewSetTagUtils.INSTANCE;
            } else {
                translucent = false;
                viewSetTagUtils = ViewSetTagUtils.INSTANCE;
            }
            viewSetTagUtils.applyTranslucentBehavior(this, translucent);
        } else if (fragment == null || !fragment.isTopMenu()) {
            ViewSetTagUtils.INSTANCE.applyTranslucentBehavior(this, translucent);
        } else {
            ViewSetTagUtils.INSTANCE.applyTranslucentBehavior(this, false);
        }
    }
}
