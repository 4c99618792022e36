package com.miui.gallery.app;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.miui.gallery.ui.GLRoot;

import miui.v5.app.TitleBar;

public abstract class AbstractGalleryActivityWithBar extends AbstractGalleryActivity {
    private TitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs once per activity, either from onCreate or from a later onResume. It sets up the
     * content view, then the title bar, and then gives focus to the bar's primary view.
     */
    @Override
    protected void create() {
        setGalleryContentView(getContentViewId());
        mTitleBar = setTitleBarType(0);
        View customView = mTitleBar.getView().findViewById(android.R.id.primary);
        customView.setFocusable(true);
        customView.setFocusableInTouchMode(true);
        customView.requestFocus();
    }

    protected abstract int getContentViewId();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return getStateManager().createOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false without consulting states until the GL root exists.
        GLRoot root = getGLRoot();
        if (root == null)
            return false;
        root.lockRenderThread();
        try {
            return getStateManager().itemSelected(item);
        } finally {
            root.unlockRenderThread();
        }
    }

    @Override
    public void onBackPressed() {
        GLRoot root = getGLRoot();
        if (root != null) {
            boolean handleInSuper = true;
            root.lockRenderThread();
            try {
                // The state manager's answer decides whether the default back behaviour runs. If
                // there is no GL root, the back press is ignored entirely.
                handleInSuper = getStateManager().onBackPressed();
            } finally {
                root.unlockRenderThread();
            }
            if (handleInSuper) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    @Override
    protected void requestFeatures() {
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    /**
     * Relies on create() having set mTitleBar, which the parent class guarantees by running
     * create() before resume() on the same path.
     */
    @Override
    protected void resume() {
        mTitleBar.getView().requestFocus();
    }
}
