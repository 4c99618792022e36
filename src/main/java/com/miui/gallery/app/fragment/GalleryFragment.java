package com.miui.gallery.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.miui.gallery.app.StrategyContext;
import com.miui.gallery.app.activity.GalleryActivity;
import com.miui.gallery.app.screenChange.IScreenChange;
import com.miui.gallery.app.screenChange.ScreenSize;
import com.miui.gallery.util.BaseBuildUtil;

import java.util.ArrayList;
import java.util.List;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.Fragment;

/**
 * The base of the gallery's fragments: it keeps its activity in {@link #mActivity}, takes its theme from
 * {@link #getThemeRes()}, and gets its action bar from an {@link ActionBarGetter} when a host fragment
 * hands one in (a page inside another page shares the host's bar).
 */
public class GalleryFragment extends Fragment {
    public interface ActionBarGetter {
        ActionBar getActionBar();
    }

    public Activity mActivity;
    private ActionBarGetter mActionBarGetter;
    /**
     * A large screen device in a wide window (the pad layout with the side navigation).
     */
    public boolean isLargeScreenAndWindow;
    /**
     * The outer (tiny) screen of a flip phone.
     */
    public boolean mIsFlipTinyScreen;
    /**
     * Whether the last configuration change flipped the tiny screen state.
     */
    public boolean mIsScreenStateChange;
    private final List<IScreenChange> mScreenChangeListeners = new ArrayList<>();
    /** The configuration that the page last saw. */
    private Configuration mLastConfiguration;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mLastConfiguration = new Configuration(getResources().getConfiguration());
        int theme = getThemeRes();
        if (theme != 0) {
            setThemeRes(theme);
        }
        super.onCreate(savedInstanceState);
    }

    public int getThemeRes() {
        return 0;
    }

    /** Shows or hides the page's own items at the end of the action bar's menu. */
    public void setEndActionMenuEnabled(boolean enabled) {
        setMenuVisibility(enabled);
    }

    /** Builds the host's options menu again. */
    public void invalidateOptionsMenu() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /** What a one-hop share sends from this page; a page without a selection sends nothing. */
    public java.util.ArrayList<android.net.Uri> getOneHopShareData() {
        return null;
    }

    /** The fragment's log tag. */
    public String getTAG() {
        return getClass().getSimpleName();
    }

    /** A key shortcut that the host activity hands on; true when the page handled it. */
    public boolean onKeyShortcutEvent(android.view.KeyEvent event) {
        return false;
    }

    public void setActionBarGetter(ActionBarGetter getter) {
        mActionBarGetter = getter;
    }

    @Override
    public ActionBar getActionBar() {
        return mActionBarGetter != null ? mActionBarGetter.getActionBar() : super.getActionBar();
    }

    public void finish() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /** Turns a window strategy off for the activity that shows this fragment. */
    public void requestDisableStrategy(StrategyContext.DisableStrategyType type) {
        if (getActivity() instanceof GalleryActivity) {
            ((GalleryActivity) getActivity()).requestDisableStrategy(type);
        }
    }

    public void addScreenChangeListener(IScreenChange listener) {
        mScreenChangeListeners.add(listener);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isLargeScreenAndWindow = BaseBuildUtil.isLargeScreenDevice() && BaseBuildUtil.isLargeHorizontalWindow();
        mIsFlipTinyScreen = BaseBuildUtil.isFlipTinyScreen();
        Configuration config = getResources().getConfiguration();
        ScreenSize screenSize = new ScreenSize(config, isLargeScreenAndWindow);
        for (IScreenChange listener : new ArrayList<>(mScreenChangeListeners)) {
            if (listener instanceof IScreenChange.OnLargeScreenChangeListener) {
                if (isLargeScreenAndWindow) {
                    ((IScreenChange.OnLargeScreenChangeListener) listener).onCreatedWhileLargeDevice(screenSize);
                } else {
                    ((IScreenChange.OnLargeScreenChangeListener) listener).onCreatedWhileNormalDevice(screenSize);
                }
            }
            if (savedInstanceState != null && listener instanceof IScreenChange.OnRestoreInstanceListener) {
                ((IScreenChange.OnRestoreInstanceListener) listener).onRestoreInstance(savedInstanceState, config);
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        List<Integer> changes = new ArrayList<>();
        int diff = mLastConfiguration != null ? mLastConfiguration.diff(newConfig) : 0;
        for (int bit = 0; bit < 31; bit++) {
            if ((diff & (1 << bit)) != 0) {
                changes.add(1 << bit);
            }
        }
        mLastConfiguration = new Configuration(newConfig);
        boolean wasLarge = isLargeScreenAndWindow;
        boolean wasTiny = mIsFlipTinyScreen;
        isLargeScreenAndWindow = BaseBuildUtil.isLargeScreenDevice() && BaseBuildUtil.isLargeHorizontalWindow();
        mIsFlipTinyScreen = BaseBuildUtil.isFlipTinyScreen();
        mIsScreenStateChange = wasTiny != mIsFlipTinyScreen;
        ScreenSize screenSize = new ScreenSize(newConfig, isLargeScreenAndWindow);
        for (IScreenChange listener : new ArrayList<>(mScreenChangeListeners)) {
            if (listener instanceof IScreenChange.OnLargeScreenChangeListener && wasLarge != isLargeScreenAndWindow) {
                ((IScreenChange.OnLargeScreenChangeListener) listener).onScreenSizeToLargeOrNormal(screenSize);
            }
            if (listener instanceof IScreenChange.OnScreenLayoutSizeChangeListener) {
                ((IScreenChange.OnScreenLayoutSizeChangeListener) listener).onScreenLayoutSizeChange(newConfig);
            }
        }
        onConfigurationChanged(changes, newConfig);
    }

    /**
     * The configuration changed; changes are the ActivityInfo.CONFIG_* bits that differ from the last
     * configuration that the page saw (orientation, screen size, ...).
     */
    public void onConfigurationChanged(List<Integer> changes, Configuration newConfig) {
    }
}
