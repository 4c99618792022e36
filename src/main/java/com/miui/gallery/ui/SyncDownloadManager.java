package com.miui.gallery.ui;

import android.content.res.Resources;
import android.view.LayoutInflater;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.miui.gallery.R;
import com.miui.gallery.base.syncstate.SyncStateInfo;
import com.miui.gallery.base.syncstate.SyncStateManager;
import com.miui.gallery.widget.PanelManager;
import com.miui.gallery.widget.tsd.INestedTwoStageDrawer;

/**
 * The home page's sync bar: a {@link SyncStatusTopBar} in the page's panel that shows the cloud backup's state
 * ({@link SyncStateManager}), refreshed each time the page comes back. The banners ({@link
 * com.miui.gallery.ui.homewidget.HomeTobBannerManager}) share the panel and switch the bar's showing off while
 * they add themselves.
 */
public class SyncDownloadManager implements DefaultLifecycleObserver {
    private final FragmentActivity mActivity;
    private final PanelManager mPanelManager;
    private final INestedTwoStageDrawer mDrawer;
    private SyncStatusTopBar mSyncBar;
    private boolean mPanelItemAutoShowEnable = true;

    public SyncDownloadManager(FragmentActivity activity, PanelManager panelManager, INestedTwoStageDrawer drawer) {
        mActivity = activity;
        mPanelManager = panelManager;
        mDrawer = drawer;
        initTextLine();
        activity.getLifecycle().addObserver(this);
    }

    /** The drawer over the page's content; none where the page has no drawer. */
    public INestedTwoStageDrawer getDrawer() {
        return mDrawer;
    }

    public void setPanelItemAutoShowEnable(boolean enable) {
        mPanelItemAutoShowEnable = enable;
    }

    /**
     * Makes the sync bar anew (the backup shown, Google Photos or OneDrive, may have changed) and shows the state.
     */
    public void initTextLine() {
        if (mSyncBar != null) {
            mPanelManager.removeItem(mSyncBar, false);
        }
        mSyncBar = (SyncStatusTopBar) LayoutInflater.from(mActivity).inflate(R.layout.sync_status_topbar, null);
        refreshSyncBar();
    }

    /**
     * Shows the backup's state: a state that the user can act on (signed out, sync off, no consent to the network,
     * the cloud full) gets its action and an arrow, an error its error icon.
     */
    public void refreshSyncBar() {
        SyncStateInfo state = SyncStateManager.getInstance().getSyncState();
        Resources res = mActivity.getResources();
        String action = null;
        boolean error = false;
        String title;
        switch (state.getSyncStatus()) {
            case NO_ACCOUNT:
            case MASTER_SYNC_OFF:
            case SYNC_OFF:
                title = res.getString(R.string.sync_off_title);
                action = res.getString(R.string.cloud_action_open);
                break;
            case CTA_NOT_ALLOW:
                title = res.getString(R.string.sync_not_allow_cta_title);
                action = res.getString(R.string.cloud_action_open);
                break;
            case CLOUD_SPACE_FULL:
                title = res.getString(R.string.sync_cloud_space_full);
                action = res.getString(R.string.cloud_action_upgrade);
                error = true;
                break;
            case SYNC_PENDING:
                title = res.getString(R.string.sync_pending_title);
                break;
            case SYNCING:
                title = res.getString(R.string.syncing_normal_title);
                break;
            case SYNCING_METADATA:
            case SYNC_META_PENDING:
                title = res.getString(R.string.syncing_metadata_title);
                break;
            case SYNCED:
                title = res.getString(R.string.synced_title);
                break;
            case BATTERY_LOW:
                title = res.getString(R.string.sync_battery_low);
                break;
            default:
                int dirty = state.getDirtyCount()[0] + state.getDirtyCount()[1];
                title = res.getQuantityString(R.plurals.sync_error_title, dirty, dirty);
                action = res.getString(R.string.cloud_action_view);
                error = true;
                break;
        }
        mSyncBar.refresh(title, action, error, action != null);
        mPanelManager.addItem(mSyncBar, mPanelItemAutoShowEnable);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        SyncStateManager.getInstance().updateSyncStatus();
        refreshSyncBar();
    }
}
