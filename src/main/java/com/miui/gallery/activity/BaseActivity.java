package com.miui.gallery.activity;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miui.gallery.app.activity.GalleryActivity;
import com.miui.gallery.share.tapshare.TapShareData;
import com.miui.gallery.share.tapshare.TapShareListener;
import com.miui.gallery.share.onehop.OneHopShareListener;
import com.miui.gallery.util.logger.DefaultLogger;

/**
 * The base of the gallery's screens: it starts its fragments into {@link #getFragmentContainerId()}
 * ({@link #startFragment}) and answers whether it offers tap-to-share.
 */
public class BaseActivity extends GalleryActivity implements TapShareListener, OneHopShareListener {
    private static final String TAG = "BaseActivity";

    public interface FragmentCreator {
        Fragment create(String tag);
    }

    public int getFragmentContainerId() {
        return android.R.id.content;
    }

    public boolean hasCustomContentView() {
        return false;
    }

    public boolean isSupportTapShare() {
        return false;
    }

    /** Whether a one-hop touch shares from this screen; none unless the screen offers it. */
    @Override
    public boolean isSupportOneHopShare() {
        return false;
    }

    /** What a one-hop touch sends from this screen. */
    @Override
    public java.util.ArrayList<android.net.Uri> getOneHopShareData() {
        return null;
    }

    /** What tap-to-share sends from this screen; none unless the screen offers it. */
    @Override
    public TapShareData getTapShareData() {
        return null;
    }

    /**
     * Whether a shared element animation back to this screen is cancelled after the screen was re-created for a
     * change of the UI mode (dark mode).
     */
    public boolean needCancelSharedElementAnimationOnChangedUiMode() {
        return false;
    }

    /**
     * A fragment already added under a non-empty tag is returned as it is. Otherwise the creator makes one,
     * which is added to (or replaces what is in) the container, on the back stack when asked.
     */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T startFragment(FragmentCreator creator, String tag, boolean addToBackStack, boolean shouldAdd) {
        int container = getFragmentContainerId();
        if (container <= 0) {
            throw new IllegalArgumentException("invalidate container id");
        }
        if (!TextUtils.isEmpty(tag)) {
            Fragment cached = getSupportFragmentManager().findFragmentByTag(tag);
            if (cached != null) {
                DefaultLogger.w(TAG, "already has tag of fragment %s", tag);
                return (T) cached;
            }
        }
        Fragment fragment = creator.create(tag);
        if (fragment == null) {
            throw new IllegalArgumentException("create fragment failed, tag: " + tag);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        if (shouldAdd) {
            transaction.add(container, fragment, tag);
        } else {
            transaction.replace(container, fragment, tag);
        }
        transaction.commitAllowingStateLoss();
        return (T) fragment;
    }
}
