package com.miui.gallery.ui.actionBar;

import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AppCompatActivity;

/**
 * The action bar of a page that scrolls under it: the bar's own back (home) and more icons and a background that
 * is either clear over the page's top (translucent, {@link #mIsShowTranslucentStatusBar}) or the theme's bar colour
 * ({@link #isTopBarShowing}). Subclasses pick the icons' resources ({@link #HOME_ICON_DARk_RES},
 * {@link #HOME_MENU_DARK_RES}) and the background's alpha, then refresh the bar.
 */
public class BaseCommonActionBarHelper {
    /** How the bar looks when it is shown: its background colour. */
    public static class ThemeConfig {
        public final int mActionBarBgColor;

        public ThemeConfig(int actionBarBgColor) {
            mActionBarBgColor = actionBarBgColor;
        }
    }

    private static final long REFRESH_ANIM_DURATION = 200L;

    protected final AppCompatActivity mActivity;
    protected final ThemeConfig mConfig;
    protected ImageView mHomeIcon;
    protected ImageView mMenuIcon;
    protected final Drawable mTranslucentActionBarBg;
    protected boolean mIsShowTranslucentStatusBar;
    protected boolean isTopBarShowing;
    protected int HOME_ICON_DARk_RES;
    protected int HOME_MENU_DARK_RES;
    private ValueAnimator mRefreshAnim;

    public BaseCommonActionBarHelper(AppCompatActivity activity, ThemeConfig config) {
        mActivity = activity;
        mConfig = config;
        mTranslucentActionBarBg = new ColorDrawable(config.mActionBarBgColor);
        mTranslucentActionBarBg.setAlpha(0);
    }

    protected ActionBar getActionBar() {
        return mActivity.getAppCompatActionBar();
    }

    /** The icons show the resources chosen now. */
    protected void refreshHomeIconAndColor() {
        if (mHomeIcon != null && HOME_ICON_DARk_RES != 0) {
            mHomeIcon.setImageResource(HOME_ICON_DARk_RES);
        }
        if (mMenuIcon != null && HOME_MENU_DARK_RES != 0) {
            mMenuIcon.setImageResource(HOME_MENU_DARK_RES);
        }
    }

    /** The bar takes the background at its current alpha. */
    protected void refreshActionBarBg() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(mTranslucentActionBarBg);
        }
    }

    /** The shown bar's background fades in from clear. */
    protected void startRefreshAnim() {
        if (mRefreshAnim != null) {
            mRefreshAnim.cancel();
        }
        int target = mTranslucentActionBarBg.getAlpha();
        mRefreshAnim = ValueAnimator.ofInt(0, target);
        mRefreshAnim.setDuration(REFRESH_ANIM_DURATION);
        mRefreshAnim.addUpdateListener(animation -> {
            mTranslucentActionBarBg.setAlpha((Integer) animation.getAnimatedValue());
            mTranslucentActionBarBg.invalidateSelf();
        });
        mRefreshAnim.start();
    }
}
