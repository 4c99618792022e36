package com.miui.gallery.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.miui.gallery.base.syncstate.SyncStateInfo;
import com.miui.gallery.base.syncstate.SyncStateManager;
import com.miui.gallery.base.syncstate.SyncStatus;
import com.miui.gallery.error.core.ErrorCode;
import com.miui.gallery.error.core.ErrorTip;
import com.miui.gallery.widget.PanelItem;

import java.util.EnumSet;
import java.util.Set;

/**
 * A sync line in the home page's panel: it shows either the backup's sync state ({@link SyncStateManager}, the
 * sync manager, key 0) or the originals' download state (the download manager, key 1).
 */
public abstract class SyncWidget implements PanelItem {
    private static final String PREFS = "sync_widget";
    private static final String KEY_SHOWN_STATUS = "sync_status_shown";

    /** Sync states over which the download line may show: nothing for the user to do about the backup. */
    public static final Set<SyncStatus> sDownloadOverlayStatus = EnumSet.of(SyncStatus.SYNC_PENDING,
            SyncStatus.SYNCING, SyncStatus.SYNCING_METADATA, SyncStatus.SYNC_META_PENDING, SyncStatus.SYNCED);

    /** Sync states that the line shows as a bar: the user can act on them. */
    private static final Set<SyncStatus> sSyncBarStatus = EnumSet.of(SyncStatus.NO_ACCOUNT,
            SyncStatus.MASTER_SYNC_OFF, SyncStatus.SYNC_OFF, SyncStatus.CTA_NOT_ALLOW, SyncStatus.CLOUD_SPACE_FULL,
            SyncStatus.SYSTEM_SPACE_LOW, SyncStatus.EXCEPTED_ERROR, SyncStatus.SYNC_ERROR, SyncStatus.UNKNOWN_ERROR,
            SyncStatus.CLEAN_THUMBNAILS_FINISH);

    public final Context mContext;
    public final SyncManager mSyncManager;
    public final DownloadManager mDownloadManager;
    public boolean mIsShowSync;
    public SyncClickListener mSyncClickListener;
    public DownloadClickListener mDownloadClickListener;

    public SyncWidget(Context context) {
        mContext = context;
        mSyncManager = new SyncManager();
        mDownloadManager = new DownloadManager();
    }

    public Context getContext() {
        return mContext;
    }

    public abstract void onStatusUpdate(int downloadStatus, int loadedCount, int totalCount, ErrorTip tip);

    public abstract void onSyncStatusChange(SyncStateInfo syncStateInfo);

    public abstract void setPhotoCountAndVideoCount(int photoCount, int videoCount);

    public abstract void setClickable(boolean clickable);

    public abstract void setAlpha(float alpha);

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The backup's side of the line: the state that it shows and whether it may pop up by itself. A bar state
     * shown once is kept, so it does not pop up again until the backup has items waiting once more.
     */
    public class SyncManager extends SyncDownloadBaseManager {
        private SyncStatus mCurSyncStatus;

        SyncManager() {
            super(0);
        }

        /** Whether the backup has a state to show (it has, once the sync state is known). */
        public boolean needShow() {
            return SyncStateManager.getInstance().getSyncState().getSyncStatus() != null;
        }

        public boolean needShowSyncBarForGlobal(SyncStatus status) {
            return sSyncBarStatus.contains(status);
        }

        public boolean canAutoShowSyncBar(SyncStatus status) {
            return needShowSyncBarForGlobal(status)
                    && !(hasShowSyncStatusPersistent() && status.name().equals(prefs().getString(KEY_SHOWN_STATUS, null)));
        }

        public SyncStatus getCurSyncStatus() {
            return mCurSyncStatus;
        }

        public void setCurSyncStatus(SyncStatus status) {
            mCurSyncStatus = status;
            if (needShowSyncBarForGlobal(status)) {
                prefs().edit().putString(KEY_SHOWN_STATUS, status.name()).apply();
            }
        }

        public boolean hasShowSyncStatusPersistent() {
            return prefs().contains(KEY_SHOWN_STATUS);
        }

        public void removeSyncStatusPersistent() {
            prefs().edit().remove(KEY_SHOWN_STATUS).apply();
        }
    }

    /**
     * The download's side of the line: it has something to show while a download error is kept.
     */
    public class DownloadManager extends SyncDownloadBaseManager {
        private ErrorCode mCurError;

        DownloadManager() {
            super(1);
        }

        public boolean needShow() {
            return mCurError != null;
        }

        public void setCurError(ErrorCode error) {
            mCurError = error;
        }
    }

    /** The click on the sync side's action. */
    public abstract class SyncClickListener extends ClickableSpan {
        public boolean mAutoShow;

        public void setAutoShow(boolean autoShow) {
            mAutoShow = autoShow;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /** The click on the download side's action: the download error is dealt with, the line shows the sync again. */
    public class DownloadClickListener extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            mDownloadManager.setCurError(null);
            onSyncStatusChange(SyncStateManager.getInstance().getSyncState());
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }
}
