/*
 * Base activity that hosts a GL root view and forwards lifecycle, menu, key, focus and result
 * events to a lazily created StateManager. Setup is split: onCreate does global work and then
 * calls the subclass's create() at once, unless a password must be entered first. In that case
 * create() is deferred to the first onResume where no password is required. State-manager calls
 * that can touch rendering are wrapped in lockRenderThread/unlockRenderThread on the GL root so
 * they do not run alongside the render thread. The GL root exists only after create() calls
 * setGalleryContentView; until then, lifecycle steps that need it are skipped.
 */
package com.miui.gallery.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.miui.gallery.R;
import com.miui.gallery.bigscreen.BigScreenControl;
import com.miui.gallery.data.AllAlbumCache;
import com.miui.gallery.data.DataManager;
import com.miui.gallery.ui.GLRoot;
import com.miui.gallery.ui.GLRootView;
import com.miui.gallery.ui.PositionRepository;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.ThreadPool;

import miui.analytics.XiaomiAnalytics;
import miui.v5.app.MiuiActivity;
import miui.v5.app.TitleBar;
import miui.v5.widget.menubar.MenuBar;

public abstract class AbstractGalleryActivity extends MiuiActivity implements
        GalleryActivity {
    private GLRootView mGLRootView;
    private StateManager mStateManager;
    /**
     * Set when create() has been postponed because a password was required; onResume clears it and
     * runs create() once.
     */
    protected boolean mNeedCreate = false;
    private BigScreenControl mBigScreenControl;
    private PositionRepository mPositionRepository = new PositionRepository();
    /**
     * Stays false during super.onStart(), so any menu-bar preparation triggered from there returns
     * false without reaching the state manager.
     */
    private boolean mNeedPrepareMenuBar = false;
    public XiaomiAnalytics mAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the subclass's window feature requests come before any
        // content is installed.
        requestFeatures();
        super.onCreate(savedInstanceState);
        Config.GlobalConfig.refresh(GalleryAppImpl.sGetAndroidContext());
        GalleryUtils.CityNameGetter.reset();
        if (supportBigScreen()) {
            mBigScreenControl = new BigScreenControl(this);
        }

        mAnalytics = XiaomiAnalytics.getInstance();
        // While a password is needed, no content view or GL root is set up yet.
        if (GalleryUtils.isNeedInputPassword()) {
            mNeedCreate = true;
        } else {
            create();
        }
    }

    protected boolean supportBigScreen() {
        return false;
    }

    @Override
    protected void onDestroy() {
        if (mBigScreenControl != null) {
            mBigScreenControl.disConnect();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving state under the render lock keeps the state manager from being read while the
        // render thread changes it. Without a GL root, only the framework state is saved.
        if (mGLRootView != null) {
            mGLRootView.lockRenderThread();
            try {
                super.onSaveInstanceState(outState);
                getStateManager().saveState(outState);
            } finally {
                mGLRootView.unlockRenderThread();
            }
        } else {
            super.onSaveInstanceState(outState);
        }
    }

    protected abstract void requestFeatures();

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        getStateManager().onConfigurationChange(config);
        if (mGLRootView != null) {
            mGLRootView.changeConfiguration(config);
        }
        // always rebuild the menu when configuration changed
        invalidateOptionsMenu();

    }

    @Override
    public Context getAndroidContext() {
        return this;
    }

    @Override
    public DataManager getDataManager() {
        return ((GalleryApp) getApplication()).getDataManager();
    }

    @Override
    public ThreadPool getThreadPool() {
        return ((GalleryApp) getApplication()).getThreadPool();
    }

    @Override
    public XiaomiAnalytics getXiaomiAnalytics() {
        return mAnalytics;
    }

    /**
     * Synchronized so concurrent first calls cannot create two managers. Every later call returns
     * the same instance.
     */
    @Override
    public synchronized StateManager getStateManager() {
        if (mStateManager == null) {
            mStateManager = new StateManager(this);
        }
        return mStateManager;
    }

    @Override
    public BigScreenControl getBigScreenControl() {
        return mBigScreenControl;
    }

    @Override
    public GLRoot getGLRoot() {
        return mGLRootView;
    }

    /**
     * Must run before any GL-dependent lifecycle step has effect. Subclasses call it from
     * create(), and the view is found by the gl_root_view id in the inflated layout.
     */
    public void setGalleryContentView(int resId) {
        setMiuiContentView(resId);
        mGLRootView = (GLRootView) findViewById(R.id.gl_root_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAnalytics.startSession(this);

        // The whole resume path, including the deferred create(), is skipped while a password is
        // still required. It runs on a later onResume instead.
        if (!GalleryUtils.isNeedInputPassword()) {
            if (mNeedCreate) {
                mNeedCreate = false;
                create();
            }

            if (mGLRootView != null) {
                mGLRootView.lockRenderThread();
                try {
                    getStateManager().resume();
                    getDataManager().resume();
                } finally {
                    mGLRootView.unlockRenderThread();
                }
                // The GL view is resumed only after the state and data managers have resumed and
                // the lock is released. onPause reverses this by pausing the view before taking
                // the lock.
                mGLRootView.onResume();
            }
            // Subclass resume() runs last, after create() is guaranteed to have run on this path.
            resume();
        }
    }

    protected abstract void resume();

    protected abstract void create();

    @Override
    protected void onPause() {
        super.onPause();
        mAnalytics.endSession();
        if (mGLRootView != null) {
            mGLRootView.onPause();
            mGLRootView.lockRenderThread();
            try {
                getStateManager().pause();
                getDataManager().pause();
            } finally {
                mGLRootView.unlockRenderThread();
            }
        }

    }

    @Override
    protected void onStart() {
        mNeedPrepareMenuBar = false;
        super.onStart();
        mNeedPrepareMenuBar = true;
    }

    @Override
    protected boolean onCreateMenuBar(Menu menu) {
        super.onCreateMenuBar(menu);
        return getStateManager().createMenuBar(menu);
    }

    @Override
    protected boolean onPrepareMenuBar(Menu menu) {
        super.onPrepareMenuBar(menu);
        // The super call always runs; the state manager is consulted only once onStart has
        // finished.
        return mNeedPrepareMenuBar ? getStateManager().prepareMenuBar(menu) : false;
    }

    @Override
    protected boolean onMenuBarItemSelected(MenuItem item) {
        super.onMenuBarItemSelected(item);
        return getStateManager().menuBarItemSelected(item);
    }

    @Override
    public MenuBar getMenuBar() {
        return super.getMenuBar();
    }

    @Override
    protected void onMenuBarModeChange(Menu menu, int mode) {
        super.onMenuBarModeChange(menu, mode);
        getStateManager().menuBarModeChange(menu, mode);
    }

    @Override
    public TitleBar setTitleBarType(int type) {
        return super.setTitleBarType(type);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        getStateManager().onActionModeFinished(mode);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // If the framework declines to show the menu, the state manager is not asked.
        if (!super.onPrepareOptionsMenu(menu))
            return false;
        return getStateManager().prepareOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The framework gets the key first; the state manager sees only keys it left unhandled.
        // onKeyUp follows the same order.
        boolean ret = super.onKeyDown(keyCode, event);
        if (ret) {
            return true;
        }

        return getStateManager().keyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = super.onKeyUp(keyCode, event);
        if (ret) {
            return true;
        }

        return dispatchKeyUpToStateManager(keyCode, event);
    }

    /**
     * To dispatch key up event to state manager, subclass should override this method
     * @param keyCode the code of key up
     * @param event the key up event
     * @return whether the event has been handled in state manager
     */
    protected boolean dispatchKeyUpToStateManager(int keyCode, KeyEvent event) {
        return  getStateManager().keyUp(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        getStateManager().onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no GL root yet, the result is not passed to any state.
        if (mGLRootView != null) {
            mGLRootView.lockRenderThread();
            try {
                getStateManager().notifyActivityResult(requestCode, resultCode, data);
            } finally {
                mGLRootView.unlockRenderThread();
            }
        }
    }

    @Override
    public TitleBar getTitleBar() {
        return super.getTitleBar();
    }

    @Override
    public AllAlbumCache getAllAlbumCache() {
        return ((GalleryApp) getApplication()).getAllAlbumCache();
    }

    @Override
    public View setTitleView(int layoutId) {
        return super.setTitleView(layoutId);
    }

    @Override
    public void setTopPlaceholderEnabled(boolean enable) {
        super.setTopPlaceholderEnabled(enable);
    }
    @Override
    public void setBottomPlaceholderEnabled(boolean enable) {
        super.setBottomPlaceholderEnabled(enable);
    }

    @Override
    public Activity getAndroidActivity() {
        return this;
    }

    @Override
    public ActivityState getTopActivityState() {
        return getStateManager() != null ? getStateManager().getTopState() : null;
    }

    @Override
    public ActivityState getParentState(ActivityState state) {
        return getStateManager() != null ? getStateManager().getParentState(state) : null;
    }
}
