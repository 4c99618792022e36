/*
 * Hosts the people page as a child PeoplePageFragment inside its own layout. It sets the action
 * bar title and a top margin that clears the action bar and status bar. Menu selections, activity
 * results and keyboard shortcuts are forwarded to that child, so the child must be found in
 * onViewInflated before any of them arrive. A normal sync request is posted three seconds after
 * creation and is removed in onDestroy if it has not yet run. Dialogs that the child fragment
 * manager restored are dismissed when the fragment is created.
 */
package com.miui.gallery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyboardShortcutGroup;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.miui.gallery.R;
import com.miui.gallery.app.fragment.GalleryFragment;
import com.miui.gallery.base.syncresult.SyncRequest;
import com.miui.gallery.base.syncresult.SyncType;
import com.miui.gallery.ui.renameface.PeopleFaceMergeDialogFragment;
import com.miui.gallery.util.SyncUtil;
import com.miui.gallery.util.ThemeUtils;

import java.util.List;

import miui.gallery.support.actionbar.ActionBarCompat;

import miuix.appcompat.app.ActionBar;
import miuix.navigator.app.NavigatorActivity;

public class PeoplePageContentFragment extends GalleryFragment {

    public ActionBar mActionBar;
    public PeoplePageFragment mPeopleFragment;
    /**
     * Handler bound to the thread that creates the fragment; here it is used only for the delayed
     * sync request.
     */
    public final Handler mMainHandler = new Handler();
    public LinearLayout mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.setFragmentTheme(this);
        // Runs the sync after 3000 ms; onDestroy removes the callback so it cannot fire after the
        // fragment is destroyed.
        mMainHandler.postDelayed(mRequestSyncRunnable, 3000);
        setImmersionMenuEnabled(true);
        // Dialogs restored from saved state are looked up by tag, and each one found is dismissed
        // so the page starts with no dialog open.
        PeopleFaceMergeDialogFragment mergeDialog = (PeopleFaceMergeDialogFragment) getChildFragmentManager().findFragmentByTag("PeopleFaceMergeDialogFragment");
        if (mergeDialog != null && mergeDialog.isAdded()) {
            mergeDialog.dismiss();
        }
        PeopleRelationSetDialogFragment modifyRelationDialog = (PeopleRelationSetDialogFragment) getChildFragmentManager().findFragmentByTag("PeopleRelationSetDialogFragment");
        if (modifyRelationDialog != null) {
            modifyRelationDialog.dismiss();
        }
        FaceAlbumIgnoreTipFragment tipFragment = (FaceAlbumIgnoreTipFragment) getChildFragmentManager().findFragmentByTag("FaceAlbumIgnoreTipFragment");
        if (null != tipFragment) {
            tipFragment.dismiss();
        }
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (LinearLayout) inflater.inflate(R.layout.people_page_activity, container, false);
        return mRootView;
    }

    @Override
    public void onViewInflated(View rootView, Bundle savedInstanceState) {
        super.onViewInflated(rootView, savedInstanceState);
        setActionBarTitle();
        setRootViewMargin();
        // The child is declared in the layout, so it exists only after inflation; inside a
        // NavigatorActivity it also receives this fragment's arguments.
        mPeopleFragment = (PeoplePageFragment) getChildFragmentManager().findFragmentById(R.id.people_page);
        if (getActivity() instanceof NavigatorActivity) {
            mPeopleFragment.setArguments(getArguments());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.people_album_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The child gets the first chance to handle an item; only items it leaves unhandled reach
        // the default handling.
        if (mPeopleFragment != null && mPeopleFragment.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMainHandler.removeCallbacks(mRequestSyncRunnable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the child fragment after the default handling has run.
        mPeopleFragment.onActivityResult(requestCode, resultCode, data);
    }

    public Runnable mRequestSyncRunnable = new Runnable() {
        @Override
        public void run() {
            // Builds a sync request of type NORMAL with reason 8 and hands it to SyncUtil with the
            // current context.
            SyncRequest request = new SyncRequest.Builder().
                    setSyncType_2(SyncType.NORMAL).
                    setSyncReason_2(8L).
                    build();
            SyncUtil.requestSync(getContext(), request);
        }
    };

    public void setActionBarTitle() {
        mActionBar = getActionBar();
        if (mActionBar != null) {
            mActionBar.setTitle(getResources().getString(R.string.people_page_label));
        }
        ActionBarCompat.setResizable(mActionBar, false);
    }

    public void setRootViewMargin() {
        if (mRootView == null) {
            return;
        }
        int actionBarMargin = getActionBarHeight() + getStatusBarHeight();
        // The cast requires the root to sit in a FrameLayout parent; the top margin is the sum of
        // the two heights computed below.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRootView.getLayoutParams();
        layoutParams.topMargin = actionBarMargin;
        mRootView.setLayoutParams(layoutParams);
    }

    /*
      getActionBarHeight、getStatusBarHeight 共同组成actionBarMargin
    */
    public int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // Resolves the theme's actionBarSize attribute and converts it to pixels using the current
        // display metrics; the result is 0 when the theme does not define it.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        // Looks up the platform dimension named status_bar_height; an id of 0 means it was not
        // found, so the height stays 0.
        int statusBarResId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarResId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(statusBarResId);
        }
        return statusBarHeight;
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        // The child adds its shortcut groups before the base class adds its own.
        mPeopleFragment.onProvideKeyboardShortcuts(data, menu, deviceId);
        super.onProvideKeyboardShortcuts(data, menu, deviceId);
    }

}
