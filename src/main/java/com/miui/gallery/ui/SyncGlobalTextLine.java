/*
 * Shows one panel row that reports either cloud sync state or download state: a title with photo
 * and video counts, a description with an optional status icon, and a tappable action. Sync
 * callbacks map each SyncStatus through a Google or a OneDrive table, and download callbacks map a
 * status code and ErrorTip. Both build a TextLinkData and pass it to refresh, which decides
 * whether the sync data or the download data wins and then renders it. It also reflows the
 * constraint layout and registers the row with PanelManager. The click listeners read the live
 * status from SyncStateManager to choose a page to open and a click to track.
 */
package com.miui.gallery.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.R;
import com.miui.gallery.agreement.AgreementsUtils;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.base.syncresult.SyncType;
import com.miui.gallery.base.syncstate.GlobalSyncStateFactory;
import com.miui.gallery.base.syncstate.SyncStateInfo;
import com.miui.gallery.base.syncstate.SyncStateManager;
import com.miui.gallery.base.syncstate.SyncStatus;
import com.miui.gallery.base.syncstate.TextLinkPriority;
import com.miui.gallery.error.core.ErrorTip;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.storage.exceptions.StoragePermissionMissingException;
import com.miui.gallery.sync.google.model.ExternalAccountInfo;
import com.miui.gallery.sync.onedrive.OneDriveDataHelper;
import com.miui.gallery.text.CenterAlignImageSpan;
import com.miui.gallery.transfer.GoogleSyncRouting;
import com.miui.gallery.transfer.GoogleSyncTrackUtils;
import com.miui.gallery.transfer.GoogleSyncUtils;
import com.miui.gallery.transfer.logic.backup.GoogleBackupHelper;
import com.miui.gallery.transfer.logic.sharedpreferences.GoogleSyncSPHelper;
import com.miui.gallery.ui.globalbackup.GlobalBackupDisplayHelper;
import com.miui.gallery.ui.homewidget.onedrive.OneDriveTrackUtils;
import com.miui.gallery.util.ActionURIHandler;
import com.miui.gallery.util.BuildUtil;
import com.miui.gallery.util.FormatUtil;
import com.miui.gallery.util.ScreenUtils;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.deprecated.Preference;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.widget.PanelManager;
import com.miui.gallery.widget.VerticalImageSpan;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import miuix.appcompat.app.AppCompatActivity;
import miuix.core.util.MiuixUIUtils;

/**
 * mSyncManager, mDownloadManager, mContext, mIsShowSync and the two base click listeners are not
 * declared here, so they come from SyncWidget; every render path here reads the two managers'
 * needShow and current-status state.
 */
public class SyncGlobalTextLine extends SyncWidget {
    private static final String TAG = "SyncGlobalTextLine";

    public TextView mTitleView;
    public TextView mDescView;
    public View mActionView;
    public View mActionTwoView;
    public TextView mActionTextView;
    public TextView mActionLeftTextView;
    public TextView mActionRightTextView;

    public ImageView mActionArrow;
    public PanelManager mPanelManager;
    /**
     * Cleared at the start of every sync update and set only by the Google mapping's error branch;
     * refresh reads it to pick the gray or the blue action color and arrow. Download updates do
     * not touch it, so the last sync value stays in force for them.
     */
    public boolean mIsErrorStatus;

    /**
     * Last long/short result from isLongText; starting false means the first short description
     * causes no constraint rewrite, and later rewrites happen only when the result flips.
     */
    public boolean mPreIsLongDesc;
    public View mSyncView;

    /**
     * Latest data each source submitted, kept even when it was not displayed, so refresh can fall
     * back to the other source's last data when its own source loses.
     */
    public TextLinkData mSyncPanelData;
    public TextLinkData mDownloadPanelData;


    /**
     * Handles the two-button form of the row; refresh attaches it to both side text views.
     */
    public ActionTextClickListener mActionTextClickListener;

    // 优先级
    public int mPriority;
    // 是否需要更新描述行的内容
    public boolean isNeedRefreshDes = false;


    /**
     * The listeners are created before ensureView, so the view exists and all click targets are
     * ready as soon as construction ends.
     */
    public SyncGlobalTextLine(Context context, int priority, PanelManager panelManager) {
        super(context);
        mPriority = priority;
        mPanelManager = panelManager;
        mSyncClickListener = new SyncClickListener();
        mDownloadClickListener = new DownloadClickListener();
        mActionTextClickListener = new ActionTextClickListener();
        ensureView();
    }

    public void setPriority(int priority){
        this.mPriority = priority;
    }

    /**
     * Idempotent: the layout is inflated only once and with no parent, and getView and refresh
     * both call this so the view fields are never null when they are used.
     */
    public void ensureView(){
        if(mSyncView == null){
            LayoutInflater inflater = LayoutInflater.from(mContext);
            mSyncView = inflater.inflate(R.layout.sync_text_line,null);
            mTitleView = mSyncView.findViewById(R.id.text_line_title);
            mDescView = mSyncView.findViewById(R.id.text_line_desc);
            mActionView = mSyncView.findViewById(R.id.text_line_action);
            mActionTwoView = mSyncView.findViewById(R.id.text_line_action_two);
            mActionTextView = mSyncView.findViewById(R.id.text_line_action_text);
            mActionLeftTextView = mSyncView.findViewById(R.id.text_line_action_text_left);
            mActionRightTextView = mSyncView.findViewById(R.id.text_line_action_text_right);
            mActionArrow = mSyncView.findViewById(R.id.right_arrow);
        }
    }

    /**
     * Returns at once on global builds, so download state is only rendered elsewhere. Only codes
     * 3, 2 and 0 are handled; any other code leaves the row as it is. getKey supplies the type
     * that refresh uses to tell download from sync.
     */
    @Override
    public void onStatusUpdate(int downloadStatus,int loadedCount,int totalCount,ErrorTip tip){
        if(BuildUtil.isGlobal()){
            return;
        }
        // Marks the download source as the latest reporter before any rendering.
        mIsShowSync = false;
        DefaultLogger.i(TAG,"refreshByDownloadStatus,downloadStatus=%s",downloadStatus);
        //错误信息为空时判断当前下载状态，不传递具体错误
        if(downloadStatus == 3){
            // Without a tip, data with a null description goes through with showAction false, so
            // no action is offered.
            if(tip==null){
                refresh(new TextLinkData(null,null,null,downloadStatus,null,mDownloadClickListener),false,mDownloadManager.getKey());
                return;
            }
            switch (tip.getCode()){
                // The permission error is the only case that carries an action string. setCurError
                // runs only when refresh reports the row was drawn, so the manager's error matches
                // what is on screen.
                case STORAGE_NO_WRITE_PERMISSION:
                    boolean isDownloadVisible = refresh(new TextLinkData(tip.getTitle(),tip.getActionStr(),null,downloadStatus,null,mDownloadClickListener),true,mDownloadManager.getKey());
                    if(isDownloadVisible){
                        mDownloadManager.setCurError(tip.getCode());
                    }
                    break;
                default:
                    // Other errors show the tip title with a fixed suffix string and no action
                    // text; an empty title falls back to the same blank data used when there is no
                    // tip.
                    CharSequence errorTip = tip.getTitle();
                    if(TextUtils.isEmpty(errorTip)){
                        refresh(new TextLinkData(null,null,null,downloadStatus,null,mDownloadClickListener),false,mDownloadManager.getKey());
                    }else{
                        StringBuilder sb = new StringBuilder();
                        sb.append(errorTip).append(getContext().getString(R.string.download_error_tip));
                        isDownloadVisible = refresh(new TextLinkData(sb.toString(),null,null,downloadStatus,null,mDownloadClickListener),true,mDownloadManager.getKey());
                        if(isDownloadVisible){
                            mDownloadManager.setCurError(tip.getCode());
                        }
                    }
            }
        }else if(downloadStatus == 2){
            refresh(new TextLinkData(null,null,null,downloadStatus,null,mDownloadClickListener),false,mDownloadManager.getKey());
        }else if(downloadStatus == 0){
            refresh(new TextLinkData(null,null,null,downloadStatus,null,mDownloadClickListener),false,mDownloadManager.getKey());
        }
    }

    /**
     * Resets the error flag before mapping because only the Google error branch sets it again. The
     * status name selects the priority, with 3 when TextLinkPriority has no entry for it.
     */
    @Override
    public void onSyncStatusChange(SyncStateInfo syncStateInfo) {

        mIsShowSync = true;
        mIsErrorStatus = false;
        setPriority(TextLinkPriority.getPriority(syncStateInfo.getSyncStatus().name(), 3));

        if (GlobalBackupDisplayHelper.getInstance().isGooglePhotosPriorityDisplay()) {
            onSyncStatusChangeForGoogle(syncStateInfo);
        } else {
            onSyncStatusChangeForOneDrive(syncStateInfo);
        }

    }

    /**
     * Only four statuses produce text here; any other status leaves every field null, so refresh
     * gets a null description. The auto-show result is also given to mSyncClickListener so clicks
     * know how the row was shown. When the bar should show, the status is recorded and exposure
     * tracked only if refresh drew the row; otherwise the status is recorded regardless.
     */
    public final void onSyncStatusChangeForOneDrive(SyncStateInfo syncStateInfo) {
        Resources resources = getContext().getResources();
        String desc = null;
        String actionLeftText = null;
        String actionRightText = null;
        String actionText = null;
        Drawable statusDrawable = null;

        SyncStatus syncStatus = syncStateInfo.getSyncStatus();
        switch (syncStatus) {
            case SYNC_OFF:
                desc = resources.getString(R.string.backup_off_des);
                actionText = resources.getString(R.string.cloud_backup_open_button);
                break;
            case CTA_NOT_ALLOW:
                desc = resources.getString(R.string.sync_not_allow_cta_title);
                actionText = resources.getString(R.string.cloud_action_open);
                break;
            case CLOUD_SPACE_FULL:
                desc = resources.getString(R.string.global_cloud_full_space_tip_message);
                actionText = resources.getString(R.string.global_cloud_action_upgrade_onedrive);
                statusDrawable = resources.getDrawable(R.drawable.sync_error);
                break;
            // In CN builds both action texts are set and actionText stays null, which makes
            // refresh use the two-button view; elsewhere a single inline action is shown.
            case CLEAN_THUMBNAILS_FINISH:
                // 中国地区显示两个按钮文案
                if (GoogleSyncUtils.isCNMiUser()) {
                    desc = resources.getString(R.string.clear_thumbnails_text_link_content);
                    actionLeftText = resources.getString(R.string.clear_thumbnails_text_show_no_again);
                    actionRightText = resources.getString(R.string.clear_thumbnails_ending_view_detail_btn);
                } else {
                    desc = resources.getString(R.string.clear_thumbnails_text_link_content_global);
                    actionText = resources.getString(R.string.clear_thumbnails_text_show_no_again);
                }
                break;
        }
        boolean isAutoShow = mSyncManager.canAutoShowSyncBar(syncStatus);
        boolean visible = refresh(new TextLinkData(desc, actionText, actionLeftText, actionRightText, statusDrawable, 0, syncStatus, mSyncClickListener), isAutoShow, mSyncManager.getKey());
        mSyncClickListener.setAutoShow(isAutoShow);
        if (mSyncManager.needShowSyncBarForGlobal(syncStatus)) {
            if (visible) {
                mSyncManager.setCurSyncStatus(syncStatus);
                trackTextLineExposeForOneDrive(syncStatus);
            }
        } else {
            mSyncManager.setCurSyncStatus(syncStatus);
        }

        DefaultLogger.i(TAG, "refreshByOneDriveSyncStatus:syncStatus.name=%s,syncStatus.ordinary=%s", syncStatus.name(), syncStatus.ordinal());
    }

    /**
     * Only SYNC_OFF and CLOUD_SPACE_FULL report an exposure and a link event; the two differ in
     * the path, the boolean flag and the event argument, and other statuses report nothing.
     */
    public final void trackTextLineExposeForOneDrive(SyncStatus syncStatus) {
        Objects.requireNonNull(syncStatus);
        if (syncStatus == SyncStatus.SYNC_OFF) {
            OneDriveTrackUtils.trackTextLineExpose("403.101.1.1.29161", false);
            OneDriveDataHelper.getInstance().notifyLinkEvent(0);
        } else if (syncStatus == SyncStatus.CLOUD_SPACE_FULL) {
            OneDriveTrackUtils.trackTextLineExpose("403.101.1.1.29170", true);
            OneDriveDataHelper.getInstance().notifyLinkEvent(1);
        }
    }

    /**
     * Maps a status to description, action and icon for the Google flow, then shares the same
     * refresh and recording sequence as the OneDrive mapping. dirtyTotal adds the first two dirty
     * counts and is used as the plural quantity, for example counts {3, 2} give 5.
     */
    public final void onSyncStatusChangeForGoogle(SyncStateInfo syncStateInfo) {
        Resources resources = getContext().getResources();
        String desc = null;
        String actionLeftText = null;
        String actionRightText = null;
        String actionText = null;
        Drawable statusDrawable = null;
        int[] dirtyCount = syncStateInfo.getDirtyCount();
        int dirtyTotal = dirtyCount[0] + dirtyCount[1];
        int[] syncedCount = syncStateInfo.getSyncedCount();

        SyncStatus syncStatus = syncStateInfo.getSyncStatus();
        switch (syncStatus) {
            // no account
            case SYNC_OFF:
            case NO_ACCOUNT:
            case MASTER_SYNC_OFF:
                desc = resources.getString(R.string.sync_off_global_title);
                actionText = resources.getString(R.string.cloud_action_open);
                break;
            // upgradestorage
            case CLOUD_SPACE_FULL:
                desc = resources.getQuantityString(R.plurals.global_cloud_storage_warn_title_link, dirtyTotal, dirtyTotal);
                actionText = resources.getString(R.string.cloud_action_upgrade);
                statusDrawable = resources.getDrawable(R.drawable.sync_error);
                break;
            // With dirty items the pending title is shown and any persisted status is cleared.
            // With none, a syncing plural is shown with quantity 0, and the GPRS_FORCE type picks
            // the mobile-data wording.
            case SYNC_PENDING:
                statusDrawable = resources.getDrawable(R.drawable.synchronizing);
                if (dirtyTotal > 0) {
                    desc = resources.getString(R.string.sync_pending_title);
                    if (mSyncManager.hasShowSyncStatusPersistent()) {
                        mSyncManager.removeSyncStatusPersistent();
                    }
                } else if (syncStateInfo.getSyncType() == SyncType.GPRS_FORCE) {
                    // gprs
                    desc = resources.getQuantityString(R.plurals.global_syncing_gprs_title_link, dirtyTotal, dirtyTotal);
                } else {
                    desc = resources.getQuantityString(R.plurals.global_syncing_title_link, dirtyTotal, dirtyTotal);
                }
                break;
            case SYNC_META_PENDING:
            case SYNCING_METADATA:
                desc = resources.getString(R.string.syncing_global_metadata_title);
                break;
            case SYNCING:
                if (syncStateInfo.getSyncType() == SyncType.GPRS_FORCE) {
                    // gprs
                    desc = resources.getQuantityString(R.plurals.global_syncing_gprs_title_link, dirtyTotal, dirtyTotal);
                } else {
                    // syncing
                    desc = resources.getQuantityString(R.plurals.global_syncing_title_link, dirtyTotal, dirtyTotal);
                }
                // A persisted status is cleared only while items remain dirty; the description
                // itself never depends on this.
                if (dirtyTotal > 0) {
                    if (mSyncManager.hasShowSyncStatusPersistent()) {
                        mSyncManager.removeSyncStatusPersistent();
                    }
                }
                statusDrawable = resources.getDrawable(R.drawable.synchronizing);
                break;
            // Negative synced counts are clamped to 0. Only videos gives the video plural, only
            // photos gives the photo plural, and every other mix, including 0 and 0, gives the
            // combined string; for example {4, 0} yields the photo plural with 4.
            case SYNCED:
                statusDrawable = resources.getDrawable(R.drawable.synced);
                // about 0 photos, 0 videos
                int subCount = Math.max(syncedCount[0], 0);
                int viCount = Math.max(syncedCount[1], 0);
                if (subCount == 0 && viCount > 0) {
                    desc = resources.getQuantityString(R.plurals.synced_videos_count, viCount, viCount);
                } else if (viCount == 0 && subCount > 0) {
                    desc = resources.getQuantityString(R.plurals.synced_photo_count, subCount, subCount);
                } else {
                    desc = resources.getString(R.string.synced_photo_video_count, resources.getQuantityString(R.plurals.photo_count, subCount, subCount), resources.getQuantityString(R.plurals.videos_count, viCount, viCount));
                }
                break;
            case SYNCED_WITH_OVERSIZED_FILE:
                desc = resources.getQuantityString(R.plurals.sync_oversized_count, dirtyTotal, dirtyTotal);
                break;
            // The case breaks only when the first expected exception is
            // StoragePermissionMissingException; any other exception, or an empty list, falls
            // through into the default error text below.
            case EXCEPTED_ERROR:
                List<Exception> errors = syncStateInfo.getExpectedExceptions();
                // when no write permission
                if (errors.size() > 0) {
                    Exception exception = errors.get(0);
                    if (exception instanceof StoragePermissionMissingException) {
                        desc = resources.getString(R.string.error_storage_no_write_permission_tip_title);
                        actionText = resources.getString(R.string.error_storage_no_write_permission_tip_action);
                        break;
                    }
                }
            // Java matches case labels by value, so placing default before later cases changes
            // only fall-through, which reaches it from EXCEPTED_ERROR. With no dirty items the
            // text depends on whether a first sync has finished. Setting mIsErrorStatus makes
            // refresh use the gray action style.
            default:
                if (dirtyTotal > 0) {
                    desc = resources.getQuantityString(R.plurals.global_sync_error_title, dirtyTotal, dirtyTotal);
                } else {
                    if (!Preference.sIsFirstSynced()) {
                        desc = resources.getString(R.string.sync_global_metatata_wait_title);
                    } else {
                        desc = resources.getString(R.string.sync_state_unknow);
                    }
                }
                mIsErrorStatus = true;
                actionText = resources.getString(R.string.cloud_action_view);
                statusDrawable = resources.getDrawable(R.drawable.sync_error);
                break;
            // When the preference says not to show, all fields stay null and nothing is offered.
            // Otherwise the show time is stored and the slimmable byte count is formatted into the
            // description. The click handlers turn that preference off, so later updates show
            // nothing for this status.
            case SYSTEM_SPACE_LOW:
                if (!GalleryPreferences.Sync.getSlimTextLinkShouldShow()) {
                    desc = null;
                    actionText = null;
                    statusDrawable = null;
                    break;
                }
                GalleryPreferences.Sync.setSlimTextLinkShowedTimestamp(System.currentTimeMillis());
                long slimable = GalleryPreferences.Sync.getSlimableSize();
                desc = String.format(resources.getString(R.string.device_storage_space_low_textline_des), FormatUtil.formatFileSize(mContext, slimable));
                actionText = resources.getString(R.string.device_storage_space_low_textline_button);
                break;
            case CLEAN_THUMBNAILS_FINISH:
                // 中国地区显示两个按钮
                if (GoogleSyncUtils.isCNMiUser()) {
                    desc = resources.getString(R.string.clear_thumbnails_text_link_content);
                    actionLeftText = resources.getString(R.string.clear_thumbnails_text_show_no_again);
                    actionRightText = resources.getString(R.string.clear_thumbnails_ending_view_detail_btn);
                } else {
                    desc = resources.getString(R.string.clear_thumbnails_text_link_content_global);
                    actionText = resources.getString(R.string.clear_thumbnails_text_show_no_again);
                }
                GoogleSyncTrackUtils.trackExpose("403.102.6.1.31211");
                break;
            case CTA_NOT_ALLOW:
                desc = resources.getString(R.string.sync_not_allow_cta_title);
                actionText = resources.getString(R.string.cloud_action_open);
                break;
        }
        boolean isAutoShow = mSyncManager.canAutoShowSyncBar(syncStatus);
        boolean visible = refresh(new TextLinkData(desc, actionText, actionLeftText, actionRightText, statusDrawable, 0, syncStatus, mSyncClickListener), isAutoShow, mSyncManager.getKey());
        mSyncClickListener.setAutoShow(isAutoShow);
        if (mSyncManager.needShowSyncBarForGlobal(syncStatus)) {
            if (visible) {
                mSyncManager.setCurSyncStatus(syncStatus);
                trackTextLineExposeForGoogle(syncStatus);
            }
        } else {
            mSyncManager.setCurSyncStatus(syncStatus);
        }

        DefaultLogger.i(TAG, "refreshByGoogleSyncStatus:syncStatus.name=%s,syncStatus.ordinary=%s", syncStatus.name(), syncStatus.ordinal());
    }

    /**
     * The off-type statuses report the first path. Every other status reports the second path
     * exactly once whatever the quota ratio, since each ratio branch reports and then returns and
     * the remaining cases report at the end.
     */
    public final void trackTextLineExposeForGoogle(SyncStatus syncStatus) {
        String trackPath = null;
        switch (syncStatus) {
            case SYNC_OFF:
            case NO_ACCOUNT:
            case MASTER_SYNC_OFF:
                trackPath = "403.102.2.1.29898";
                break;
            default:
                Long ratio = GlobalSyncStateFactory.INSTANCE.getGlobalSyncState().getStorageQuotaUsagePercent();
                trackPath = "403.102.2.1.29899";
                if (ratio != null && ratio >= 80) {
                    // 空间占比大于等于80%，埋点
                    if (ratio < 90) {
                        trackPath = "403.102.2.1.29899";
                        GoogleSyncTrackUtils.trackExpose(trackPath);
                        return;
                    } else if (ratio < 100) {
                        trackPath = "403.102.2.1.29899";
                        GoogleSyncTrackUtils.trackExpose(trackPath);
                        return;
                    }

                }
                break;
        }
        GoogleSyncTrackUtils.trackExpose(trackPath);
    }

    /**
     * Central renderer shared by sync and download. It returns whether new content was drawn, and
     * callers use that to decide whether to record status or error. When neither manager wants the
     * row, it registers as hidden and returns false. Otherwise it chooses which source's data to
     * show, skips drawing if the text is unchanged, renders the icon, action and buttons, adjusts
     * the layout and adds the row to the panel.
     */
    public boolean refresh(TextLinkData textLinkData, boolean showAction, int type){
        boolean needShow = false;
        ensureView();
        // On screens 410dp wide or narrower the description is capped at 350dp, so long text wraps
        // before it reaches the action area.
        if (com.miui.gallery.util.ScreenUtils.getScreenHorizontalInDp() <= 410) {
            mDescView.setMaxWidth(MiuixUIUtils.dp2px(mContext, 350));
        }
        if (!mSyncManager.needShow() && !mDownloadManager.needShow()){
            mPanelManager.addItem(this,false);
            mDescView.setVisibility(View.GONE);
            mActionView.setVisibility(View.GONE);
            return false;
        }

        // type 1: 下载, 0: 同步
        if (type == 1) {
            mDownloadPanelData = textLinkData;
            needShow = mDownloadManager.needShow() &&
                    (!mSyncManager.needShow() || SyncWidget.sDownloadOverlayStatus.contains(mSyncManager.getCurSyncStatus()));
            if(!needShow){
                //显示舢板内容为同步状态
                needShow = mSyncManager.needShow() && mSyncPanelData != null;
                showAction = mSyncManager.canAutoShowSyncBar(mSyncManager.getCurSyncStatus());
                textLinkData = mSyncPanelData;
            }
        }
        // The mirror rule for sync: it yields only when download needs showing and the current
        // sync status is in the overlay set. For example, with both needed and the status in the
        // set, needShow is false and mDownloadPanelData is shown if present.
        if (type == 0) {
            mSyncPanelData = textLinkData;
            needShow = mSyncManager.needShow() &&
                    (!mDownloadManager.needShow() || !SyncWidget.sDownloadOverlayStatus.contains(mSyncManager.getCurSyncStatus()));
            if(!needShow){
                //显示舢板内容为下载状态
                needShow = mDownloadManager.needShow() && mDownloadPanelData != null;
                textLinkData = mDownloadPanelData;
            }
        }

        //显示判断过滤重复弹框
        CharSequence preText = mDescView.getText().subSequence(0, mDescView.getText().length());
        if(textLinkData != null && isSameText(preText, textLinkData.desc)){
            needShow = false;
        }
        TextLinkData data = textLinkData;
        if(data != null && needShow){
            // A leading space is added and an image span covering index 0 to 1 replaces it with
            // the status icon, bounded by the drawable's minimum size.
            if(data.statusDrawable != null){
                SpannableString spanString = new SpannableString(" " + data.desc);
                Drawable drawable = data.statusDrawable;
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                VerticalImageSpan span = new VerticalImageSpan(drawable, ImageSpan.ALIGN_BOTTOM
                        , mContext.getResources().getDimensionPixelOffset(R.dimen.sync_text_line_icon_padding));
                spanString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mDescView.setText(spanString);
            }else {
                mDescView.setText(data.desc);
            }
            mDescView.setVisibility(View.VISIBLE);
            // Reset on every draw; it becomes visible again only below, when both side texts are
            // present.
            mActionTwoView.setVisibility(View.GONE);

            // With action text, the separate action view stays hidden and the action is appended
            // inline at the end of the description by setTextEndImageSpan, tinted by the error
            // flag.
            if(!TextUtils.isEmpty(data.actionText)) {
                mActionTextView.setText(data.actionText);
                mActionView.setVisibility(View.GONE);
                int descColor;
                Drawable arrow;
                if(mIsErrorStatus){
                    descColor = mContext.getColor(R.color.sync_text_line_desc_color);
                    arrow = mContext.getDrawable(R.drawable.sync_gray_arrow);
                }
                else{
                    descColor = mContext.getColor(R.color.sync_text_line_action_color);
                    arrow = mContext.getDrawable(R.drawable.sync_blue_arrow);
                }
                mActionTextView.setTextColor(descColor);
                mActionArrow.setImageDrawable(arrow);

                // 设置描述文案描点后文案，添加imagespan
                isNeedRefreshDes = true;
                setTextEndImageSpan(mDescView, mDescView.getText().toString(), data, arrow, descColor);
            }
            else {
                // Clearing the flag stops a layout listener still pending from an earlier action
                // draw. The two-button row needs both side texts; if either is empty no action is
                // shown at all.
                isNeedRefreshDes = false;
                mActionView.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(data.actionLeftText) && !TextUtils.isEmpty(data.actionRightText)){
                    mActionTwoView.setVisibility(View.VISIBLE);
                    mActionLeftTextView.setText(data.actionLeftText);
                    mActionRightTextView.setText(data.actionRightText);
                    mActionLeftTextView.setOnClickListener(mActionTextClickListener);
                    mActionRightTextView.setOnClickListener(mActionTextClickListener);
                }
            }

            // Measured after the final text is set, so the inline action and arrow count toward
            // the width.
            boolean isLongDesc = isLongText(mDescView);
            if (isLongDesc != mPreIsLongDesc) {
                refreshSyncActionParams(isLongDesc);
                mPreIsLongDesc = isLongDesc;
            }

            // When addItem returns false while the current sync status is SYSTEM_SPACE_LOW, an
            // exposure is tracked for that state.
            boolean isAdd = mPanelManager.addItem(this, showAction);

            if (!isAdd){
                if (mSyncManager.getCurSyncStatus() == SyncStatus.SYSTEM_SPACE_LOW) {
                    TrackController.trackExpose("403.1.10.1.16307","403.1.2.1.9881");

                }
            }
        }
        return needShow;
    }

    /**
     * Measures with UNSPECIFIED in both directions, giving the text's natural single-line width,
     * and compares it with the sync_text_line_desc_max_width dimension.
     */
    public final boolean isLongText(TextView textView) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(w, w);
        int textWidth = textView.getMeasuredWidth();

        float maxWidth = mContext.getResources().getDimension(R.dimen.sync_text_line_desc_max_width);
        return textWidth > maxWidth;
    }

    /**
     * Only a ConstraintLayout root is changed. For a long description the action sits below it
     * across the full width with its bottom constraint cleared. For a short one the description
     * and action form a packed horizontal chain, with the action's top and bottom matched to the
     * description.
     */
    public final void refreshSyncActionParams(boolean isLongDesc) {
        if (mSyncView instanceof ConstraintLayout) {
            ConstraintSet set = new ConstraintSet();
            ConstraintLayout layout = (ConstraintLayout) mSyncView;
            set.clone(layout);

            int idDesc;
            int idAction;

            idDesc = mDescView.getId();
            idAction = mActionView.getId();

            if (isLongDesc) {
                set.connect(idDesc, ConstraintSet.TOP, mTitleView.getId(), ConstraintSet.BOTTOM);
                set.connect(idDesc, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
                set.connect(idDesc, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
                set.connect(idAction, ConstraintSet.TOP, mDescView.getId(), ConstraintSet.BOTTOM);
                set.connect(idAction, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
                set.connect(idAction, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
                set.clear(idAction, ConstraintSet.BOTTOM);
            } else {
                set.connect(idDesc, ConstraintSet.TOP, mTitleView.getId(), ConstraintSet.BOTTOM);
                set.connect(idDesc, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
                set.connect(idDesc, ConstraintSet.END, mActionView.getId(), ConstraintSet.START);
                set.connect(idAction, ConstraintSet.TOP, mDescView.getId(), ConstraintSet.TOP);
                set.connect(idAction, ConstraintSet.START, mDescView.getId(), ConstraintSet.END);
                set.connect(idAction, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
                set.connect(idAction, ConstraintSet.BOTTOM, mDescView.getId(), ConstraintSet.BOTTOM);
                set.setHorizontalChainStyle(idDesc, ConstraintSet.CHAIN_PACKED);
            }

            set.applyTo(layout);
        }
    }

    @Override
    public void setPhotoCountAndVideoCount(int photoCount, int videoCount){
        DefaultLogger.d(TAG, "sync setPhotoCountAndVideoCount");
        String textPhotoCount = getContext().getResources().getQuantityString(R.plurals.photo_count, photoCount, photoCount);
        String textVideoCount = getContext().getResources().getQuantityString(R.plurals.videos_count, videoCount,videoCount);
        if (mTitleView != null) {
            mTitleView.setText(getContext().getString(R.string.photo_video_count, textPhotoCount, textVideoCount));
            if (!mSyncManager.needShow() && !mDownloadManager.needShow()) {
                mTitleView.setTextColor(mContext.getColor(R.color.sync_text_line_single_title_color));
                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.sync_text_line_single_title_size));
            } else {
                mTitleView.setTextColor(mContext.getColor(R.color.sync_text_line_title_color));
                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.sync_text_line_title_size));
            }
        }
    }

    @Override
    public View getView() {
        ensureView();
        return mSyncView;
    }

    @Override
    public int getPriority() {
        return mPriority;
    }

    /**
     * Accessibility importance follows the enabled state, so a disabled row is skipped by screen
     * readers; the title only has its accessibility changed, not its enabled state.
     */
    @Override
    public void setEnable(boolean enable) {
        getView().setEnabled(enable);
        mActionView.setEnabled(enable);
        mDescView.setEnabled(enable);
        mActionTextView.setEnabled(enable);
        mActionLeftTextView.setEnabled(enable);
        mActionRightTextView.setEnabled(enable);
        setViewsAccessibility(new View[] {mTitleView, mActionView, mDescView, mActionTextView, mActionLeftTextView, mActionRightTextView}, enable);
    }

    /**
     * Null entries are skipped, so views missing from the layout do not stop the loop.
     */
    public final void setViewsAccessibility(View[] views, boolean isEnable) {
        for (View view : views) {
            if (view != null) {
                view.setImportantForAccessibility(isEnable ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        getView().setClickable(clickable);
        mActionView.setClickable(clickable);
        mDescView.setClickable(clickable);
        mActionTextView.setClickable(clickable);
        mActionLeftTextView.setClickable(clickable);
        mActionRightTextView.setClickable(clickable);
    }

    /**
     * Alpha is changed only while the current alpha is above 0. Once it reaches 0 later calls are
     * ignored, for example setAlpha(1) after setAlpha(0) leaves the row transparent.
     */
    @Override
    public void setAlpha(float alpha) {
        if (getView().getAlpha() > 0.0f) {
            getView().setAlpha(alpha);
        }
    }


    /**
     * Uses the live status from SyncStateManager rather than the status that built the row, so
     * state changes between drawing and clicking are respected. A click is always tracked, but
     * element_name is added only when the status is still CLEAN_THUMBNAILS_FINISH.
     */
    public class ActionTextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            SyncStatus syncStatus = SyncStateManager.getInstance().getSyncState().getSyncStatus();
            Map<String, Object> map = new HashMap<>();
            map.put("tip", "403.102.6.1.31207");
            switch (v.getId()) {
                // A left click always asks SyncStateManager to recompute status, after saving the
                // dismiss tag when the status still matches, so the row can move off this state.
                case R.id.text_line_action_text_left:
                    Objects.requireNonNull(syncStatus);
                    if (syncStatus == SyncStatus.CLEAN_THUMBNAILS_FINISH) {
                        // 左侧按钮 "不再显示" 消除状态
                        GoogleSyncSPHelper.saveCleanThumbnailTextLineTag();
                        map.put("element_name", "cancel");
                    }
                    SyncStateManager.getInstance().updateSyncStatus();
                    break;
                case R.id.text_line_action_text_right:
                    Objects.requireNonNull(syncStatus);
                    // The right button opens a web flow from the host Activity, so the context
                    // must be an Activity for the cast to succeed.
                    if (syncStatus == SyncStatus.CLEAN_THUMBNAILS_FINISH) {
                        // 右侧按钮 "详情" 打开网页
                        Activity activity = (Activity) getContext();
                        GoogleSyncTrackUtils.trackClick("403.86.2.1.28244", "Transfer items");
                        GoogleSyncRouting.jumpToWebFlow(activity, activity.getIntent(), "https://cloud.example");
                        map.put("element_name", "detail");
                    }
                    break;
            }
            GoogleSyncTrackUtils.trackClick(map);
        }
    }

    /**
     * CLEAN_THUMBNAILS_FINISH is handled first for both providers: it dismisses the single-button
     * form and recomputes status. Other statuses go to whichever provider has display priority,
     * and nothing happens when neither has it.
     */
    public class SyncClickListener extends SyncWidget.SyncClickListener{
        @Override
        public void onClick(View v) {
            SyncStatus syncStatus = SyncStateManager.getInstance().getSyncState().getSyncStatus();
            Objects.requireNonNull(syncStatus);
            if (syncStatus == SyncStatus.CLEAN_THUMBNAILS_FINISH){
                Map<String, Object> map = new HashMap<>();
                map.put("tip", "403.102.6.1.31207");
                map.put("element_name", "cancel");
                GoogleSyncTrackUtils.trackClick(map);
                GoogleSyncSPHelper.saveCleanThumbnailTextLineTag();
                SyncStateManager.getInstance().updateSyncStatus();
                return;
            }
            if (GlobalBackupDisplayHelper.getInstance().isGooglePhotosPriorityDisplay()) {
                clickForGoogleStatus(syncStatus);
            } else if (GlobalBackupDisplayHelper.getInstance().isOneDrivePriorityDisplay()) {
                clickForOneDriveStatus(syncStatus);
            }
        }

        /**
         * Casts the context to Activity or FragmentActivity as each call needs; statuses not
         * listed do nothing.
         */
        public final void clickForOneDriveStatus(SyncStatus syncStatus) {
            switch (syncStatus) {
                case MASTER_SYNC_OFF:
                case SYNC_OFF:
                    OneDriveDataHelper.getInstance().startOneDriveSetupProcess((Activity) getContext(), 1);
                    // trackClick
                    OneDriveTrackUtils.trackTextLineClick("403.101.1.1.29162", "open", false);
                    break;
                case CTA_NOT_ALLOW:
                    AgreementsUtils.showNetworkingAgreement((FragmentActivity) getContext(), null);
                    break;
                // Turning off the preference means the next SYSTEM_SPACE_LOW mapping produces no
                // text, so the prompt appears only until it is acted on.
                case SYSTEM_SPACE_LOW:
                    // 打开本机清理页面
                    ActionURIHandler.handleUri((FragmentActivity) mContext, GalleryContract.Common.URI_CLEANER_PAGE);
                    GalleryPreferences.Sync.setSlimTextLinkShouldShow(false);
                    trackClickBackupOpened("local_no_space");
                    break;
                case CLOUD_SPACE_FULL:
                    // 打开onedrive规格升级页面
                    OneDriveDataHelper.getInstance().startOneDriveAccountUpgrade((Activity) getContext(), 1);
                    // trackClick
                    OneDriveTrackUtils.trackTextLineClick("403.101.1.1.29172", "upgrade", true);
                    break;
                case CLEAN_THUMBNAILS_FINISH:
                    break;
            }
        }

        /**
         * CLOUD_SPACE_FULL passes the account name when account info exists and null otherwise.
         * The default case opens the pending-backup view and tracks the TrackStatusType tag for
         * the status, using the enum name when no tag is mapped.
         */
        public final void clickForGoogleStatus(SyncStatus syncStatus) {
            switch (syncStatus) {
                case MASTER_SYNC_OFF:
                case SYNC_OFF:
                    // 跳转google云未开启页面
                    GoogleBackupHelper.getSingleton().jumpToGooglePhotosForOutSide(
                            new WeakReference<>((AppCompatActivity) mContext),
                            "TEXT_LINK"
                    );
                    // trackClick
                    SyncGlobalTextLine.this.trackClickBackupClosed();
                    break;
                case CTA_NOT_ALLOW:
                    AgreementsUtils.showNetworkingAgreement((FragmentActivity) getContext(), null);
                    break;
                case CLOUD_SPACE_FULL:
                {
                    // 打开google空间升级页面
                    ExternalAccountInfo accountInfo = GlobalSyncStateFactory.INSTANCE.getGlobalSyncState().getAccountInfo();
                    GoogleBackupHelper.getSingleton().jumpToUpgradeStorage(
                            new WeakReference<>((AppCompatActivity) mContext),
                            accountInfo != null ? accountInfo.getAccountName() : null,
                            2);
                    // trackClick
                    SyncGlobalTextLine.this.trackClickBackupOpened("upgrade");
                }
                break;
                case SYSTEM_SPACE_LOW:
                    // 打开本机清理页面
                    ActionURIHandler.handleUri((FragmentActivity) mContext, GalleryContract.Common.URI_CLEANER_PAGE);
                    GalleryPreferences.Sync.setSlimTextLinkShouldShow(false);
                    trackClickBackupOpened("local_no_space");
                    break;
                default:
                    // other situation: 打开google相册待备份页面
                    GoogleBackupHelper.getSingleton().jumpToOpenPendingBackupMediaViewInPhotos(new WeakReference<>((AppCompatActivity) mContext));
                    // trackClick
                    String tag = TrackStatusType.trackStatusType.get(syncStatus);
                    if(StringUtils.isEmpty(tag)){
                        tag = syncStatus.name();
                    }
                    SyncGlobalTextLine.this.trackClickBackupOpened(tag);
            }
        }
    }

    /**
     * Click event for the backup-off state with a fixed element name.
     */
    public final void trackClickBackupClosed() {
        Map<String, Object> data = new HashMap<>();
        data.put("tip", "403.102.2.1.29902");
        data.put("element_name", "open");
        GoogleSyncTrackUtils.trackClick(data);
    }

    /**
     * Click event for the other backup states; the caller's status string becomes the element
     * name.
     */
    public final void trackClickBackupOpened(String status) {
        Map<String, Object> data = new HashMap<>();
        data.put("tip", "403.102.2.1.29903");
        data.put("element_name", status);
        GoogleSyncTrackUtils.trackClick(data);
    }



    /**
     * Requires non-empty action text, which refresh guarantees. Without a Layout the work waits
     * for the next global layout, and the listener removes itself so it runs once. That run builds
     * the span, then compares the single-line text width plus the arrow width against the max
     * width; for example 330px + 24px > 350px rebuilds it with a newline so the action starts a
     * new line.
     */
    public void setTextEndImageSpan(final TextView textView, final String desc, final TextLinkData data, final Drawable drawable, final int textColor) {
        Layout layout = textView.getLayout();
        final String action = data.actionText.toString();
        final ClickableSpan span =  data.listener;
        if (layout == null) {
            ViewTreeObserver observer = textView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (isNeedRefreshDes) {
                        setImageSpan(textView, desc, action, drawable, data.statusDrawable, span, textColor);
                        double maxWidth = textView.getMaxWidth();
                        double needWidth = textView.getPaint().measureText(textView.getText().toString()) + drawable.getIntrinsicWidth();
                        DefaultLogger.d(TAG, "TextView need new line, view width[%s], text width[%s]",maxWidth,needWidth);
                        if (needWidth > maxWidth) {
                            setImageSpan(textView, desc, "\n" + action, drawable, data.statusDrawable, span, textColor);
                        }
                    }
                }
            });
        } else {
            // Only this path runs when a Layout already exists. The status drawable is passed, so
            // the status icon is rebuilt along with the arrow and click spans.
            setImageSpan(textView, desc, action, drawable, data.statusDrawable, span, textColor);
        }
    }

    /**
     * Builds "[icon space] desc action" plus two trailing spaces, and the arrow image covers those
     * last two characters. For desc "ab" and action "Open", "ab Open  " has length 9: the arrow
     * spans 7 to 9, the click span 2 to 9 (the space, the action and the arrow), and the color
     * span 3 to 7 ("Open"). A null arrow drawable leaves the text unchanged.
     */
    public final void setImageSpan(final TextView textView, final String desc, final String actionText, final Drawable drawable, Drawable statusDrawable, final ClickableSpan span, final int descColor) {
        if (drawable != null) {
            String descAction = desc + " " + actionText;
            SpannableStringBuilder builder;
            if (statusDrawable != null) {
                builder = new SpannableStringBuilder(" " + descAction + "  ");
                statusDrawable.setBounds(0, 0, statusDrawable.getMinimumWidth(), statusDrawable.getMinimumHeight());
                VerticalImageSpan imageSpan = new VerticalImageSpan(statusDrawable, ImageSpan.ALIGN_BOTTOM, mContext.getResources().getDimensionPixelOffset(R.dimen.sync_text_line_icon_padding));
                builder.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder = new SpannableStringBuilder(descAction + "  ");
            }
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            CenterAlignImageSpan imageSpan = new CenterAlignImageSpan(drawable);
            builder.setSpan(imageSpan, builder.length() - 2, builder.length(), 1);

            builder.setSpan(span != null ? span : mSyncClickListener, builder.length() - actionText.length() - 3, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The UnderlineSpan subclass is only used to color the action text and turn its
            // underline off.
            builder.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint textPaint) {
                    textPaint.setColor(descColor);
                    textPaint.setUnderlineText(false);
                }
            }, builder.length() - actionText.length() - 2, builder.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(builder);
            // LinkMovementMethod is what routes taps on the TextView to the ClickableSpan; without
            // it the inline action would not respond.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * False when either text is null or the old text is empty; otherwise true when the old text
     * contains the new one, for example "abc def" contains "abc".
     */
    public static boolean isSameText(CharSequence oldText, CharSequence newText){
        return !(oldText == null || newText == null || TextUtils.isEmpty(oldText.toString()))
                && oldText.toString().contains((String) newText);
    }
}
