/*
 * Photo-page menu item that deletes the item currently shown. A click asks the current data set to
 * show a delete confirmation dialog for the current position. The returned dialog is kept in
 * mDeleteDialog. That field is written by the click and flip handlers and read by the
 * configuration observer and dialogIsShowing. On flip devices the dialog is rebuilt when the flip
 * state changes. After a deletion, the nested listener notifies the owner's listeners, refreshes
 * the provider, shows a trash tip and records sound and timing.
 */
package com.miui.gallery.ui.photoPage.bars.menuitem;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Window;

import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miui.gallery.R;
import com.miui.gallery.activity.InternalPhotoPageActivity;
import com.miui.gallery.analytics.TimeMonitor;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.BaseDataSet;
import com.miui.gallery.trash.TrashTipsUtils;
import com.miui.gallery.ui.DeleteMediaDialogFragment;
import com.miui.gallery.ui.DeletionTask;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager;
import com.miui.gallery.ui.photoPage.bars.data.IDataProvider;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.FlipStateHelper;
import com.miui.gallery.util.ResourceUtils;
import com.miui.gallery.util.SoundUtils;
import com.miui.gallery.util.SystemUiUtil;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.TrackReportUtil;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.util.photoview.PhotoPageDataCache;
import com.miui.gallery.view.menu.IMenuItem;

import java.lang.ref.WeakReference;

import miuix.appcompat.app.AlertDialog;

/**
 * 删除单个图片
 *
 * @see com.miui.gallery.ui.DeleteMediaDialogFragment
 */
public class Delete extends AbstractMenuItemDelegate implements FlipStateHelper.FlipStateListener {

    public static final String TAG = "PhotoPageFragment_MenuManager_MenuItem_Delete";
    /**
     * Dialog returned by the most recent cloned.delete call. It stays null until the first delete
     * and becomes null again if delete returns null.
     */
    public AlertDialog mDeleteDialog;

    /**
     * Null unless the device was a flip device at construction, so every use checks it first.
     */
    public FlipStateHelper mFlipStateHelper;

    public static Delete instance(IMenuItem item) {
        return new Delete(item);
    }

    public Delete(IMenuItem item) {
        super(item);
        // This instance is passed to the helper as its flip state listener.
        if (BaseBuildUtil.isFlipDevice()) {
            mFlipStateHelper = new FlipStateHelper(this);
        }
    }

    @Override
    public void doInitFunction() {
        // Each configuration change is first forwarded to the flip helper, if any, and then
        // applied to the delete dialog's window. The observer is added before
        // super.doInitFunction() runs.
        mDataProvider.getViewModelData().addConfigurationObserver(mContext, mFragment, config -> {
            if (mFlipStateHelper != null) {
                mFlipStateHelper.onConfigurationChanged(config);
            }
            // The window is only adjusted while the dialog is actually showing and an owner is
            // present.
            if (mDeleteDialog != null && mContext != null && mDeleteDialog.getWindow() != null) {
                if (mOwner != null && mDeleteDialog.isShowing()) {
                    boolean isInMultiWindowModeNew = mContext.isInMultiWindowMode();
                    Window window = mDeleteDialog.getWindow();
                    // Full screen is set only in landscape on a screen that is not large and
                    // outside multi-window. For example, a phone turned to landscape in a single
                    // window gets the flag, while the same phone in split screen has it cleared.
                    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE && !BaseBuildUtil.isLargeScreen() &&
                            !mContext.isInMultiWindowMode()) {
                        SystemUiUtil.setWindowFullScreenFlag(window);
                    } else {
                        SystemUiUtil.clearWindowFullScreenFlag(window);
                    }
                    // System bars stay visible unless the owner needs the navigation bar hidden
                    // for full-screen gestures.
                    SystemUiUtil.setSystemBarsVisibility(!mOwner.isNeedHideNarBarForFullScreenGesture(), window.getDecorView(), isInMultiWindowModeNew, mContext);
                }
            }
        });
        super.doInitFunction();
    }

    @Override
    public void onFlipStateChanged() {
        // When the dialog is showing, it is dismissed without animation and rebuilt at once with
        // its enter animation off. This makes it look as if it never closed.
        if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
            DefaultLogger.d(TAG, "flip state changed, so delete dialog reshow");
            mDeleteDialog.dismissWithoutAnimation();
            BaseDataSet cloned = mDataProvider.getFieldData().mCurrent.getDataSet();
            BaseDataItem dataItem = mDataProvider.getFieldData().mCurrent.getDataItem();
            // If the current data set or item is gone, the dismissed dialog is not rebuilt and
            // mDeleteDialog still refers to it.
            if (cloned == null || dataItem == null) {
                DefaultLogger.w(TAG, "dataSet: " + cloned + ", dataItem: " + dataItem);
                return;
            }
            int position = mDataProvider.getFieldData().mCurrent.getPosition();
            mDeleteDialog = cloned.delete(mContext, position, new DeletionCompleteListenerImpl(mContext, mOwner,
                    mDataProvider, dataItem), null);
            if (mDeleteDialog != null) {
                mDeleteDialog.setEnableEnterAnim(false);
            }
        } else {
            if (mContext == null) {
                DefaultLogger.w(TAG, "mContext is null");
                return;
            }
            // If no own dialog is showing, the code looks for a delete fragment registered under
            // this tag. If one exists, it is rebuilt for the current item.
            DeleteMediaDialogFragment deleteMediaDialogFragment = (DeleteMediaDialogFragment) mContext.getSupportFragmentManager().findFragmentByTag("DeleteMediaDialogFragment");
            if (deleteMediaDialogFragment != null) {
                if (mDataProvider == null) {
                    return;
                }
                BaseDataSet cloned = mDataProvider.getFieldData().mCurrent.getDataSet();
                BaseDataItem dataItem = mDataProvider.getFieldData().mCurrent.getDataItem();
                if (cloned == null || dataItem == null) {
                    DefaultLogger.w(TAG, "dataSet: " + cloned + ", dataItem: " + dataItem);
                    return;
                }
                // Data set, item and position are captured now. A dialog shown after the delay
                // targets this position even if the current item changes in the meantime.
                int position = mDataProvider.getFieldData().mCurrent.getPosition();

                // 延迟1000ms后重新显示删除对话框
                new Handler().postDelayed(() -> {
                    // The delayed rebuild is skipped if the owner is gone or the activity is
                    // finishing by the time it runs.
                    if (mOwner == null || mContext.getActivity().isFinishing()) {
                        return;
                    }
                    mDeleteDialog = cloned.delete(mContext, position, new DeletionCompleteListenerImpl(mContext,
                            mOwner, mDataProvider, dataItem), null);
                }, 1000);
            }
        }
    }

    @Override
    public void onClick(BaseDataItem dataItem) {
        // Both the item and the context are required; otherwise the click is only logged.
        if (dataItem != null && mContext != null) {
            BaseDataSet cloned = mDataProvider.getFieldData().mCurrent.getDataSet();
            if (cloned == null) {
                DefaultLogger.w(TAG, "dataSet is null, skip dispatch click");
                return;
            }
            int position = mDataProvider.getFieldData().mCurrent.getPosition();
            DefaultLogger.d(TAG, "delete => %d", position);
            // The item actually deleted is read from the data set at the current position. The
            // passed dataItem is only used for the listener and for tracking.
            BaseDataItem realBaseDataItem = cloned.getItem(null, position);
            if (realBaseDataItem == null) {
                DefaultLogger.e(TAG, "error on click delete -> realBaseDataItem is null");
                return;
            }
            // Media that is still being processed cannot be deleted. The user gets a toast and no
            // dialog opens.
            if (mDataProvider.shouldBlockDeleteProcessingMedia(realBaseDataItem)) {
                DefaultLogger.i(TAG, "block delete cause processing item[%s]", realBaseDataItem.getTitle());
                ToastUtils.makeText(mOwner.getActivity(), R.string.operate_processing_file_error);
                return;
            }
            // The cache is flagged as deleting before the dialog is shown, even though the user
            // may still cancel.
            PhotoPageDataCache.getInstance().setDeleteItem(true);
            mDeleteDialog = cloned.delete(mContext, position, new DeletionCompleteListenerImpl(mContext, mOwner,
                    mDataProvider, dataItem), null);
            TrackController.trackClick(TrackReportUtil.getPhotoPageParams(dataItem, "403.11.5.1.11162"));
        } else {
            DefaultLogger.w(TAG, "%s dataItem: %s, isFunctionInit: %b", getItemName(), dataItem, isFunctionInit);
        }
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        super.onDestroy(owner);
    }

    /**
     * Returns false when no dialog has been created yet.
     */
    public boolean dialogIsShowing() {
        if (mDeleteDialog != null) {
            return mDeleteDialog.isShowing();
        }
        return false;
    }

    /**
     * Runs when a deletion finishes. Context, owner and provider are held weakly, so a pending
     * deletion does not keep them alive, while the deleted item is held strongly.
     */
    public static class DeletionCompleteListenerImpl implements DeletionTask.OnDeletionCompleteListener {
        public final WeakReference<Context> mContextRef;
        public final WeakReference<PhotoPageMenuManager.IMenuOwner> mOwnerRef;
        public final WeakReference<IDataProvider> mProviderRef;
        public final BaseDataItem mDataItem;

        public DeletionCompleteListenerImpl(Context context, PhotoPageMenuManager.IMenuOwner owner, IDataProvider provider, BaseDataItem dataItem) {
            mContextRef = new WeakReference<>(context);
            mOwnerRef = new WeakReference<>(owner);
            mProviderRef = new WeakReference<>(provider);
            mDataItem = dataItem;
        }

        @Override
        public void onDeleted(int operatedCount, long[] deleteIds) {
            // Each reference is read once; any of them may already be cleared, so every use below
            // checks for null.
            PhotoPageMenuManager.IMenuOwner owner = mOwnerRef.get();
            IDataProvider provider = mProviderRef.get();
            Context context = mContextRef.get();
            if (owner != null && owner.getOCRChangedListener() != null) {
                owner.getOCRChangedListener().onDelete();
                // The broadcast with the item's path is sent only from InternalPhotoPageActivity,
                // and only when an OCR listener exists, because it is nested in that check.
                if (owner.getActivity() != null && owner.getActivity() instanceof InternalPhotoPageActivity) {
                    if (mDataItem.getPathDisplayBetter() != null) {
                        Intent intent = new Intent();
                        intent.setAction("com.miui.gallery.ACTION_CHANGE_FROM_INTERNAL");
                        intent.putExtra("extra_file_path", mDataItem.getPathDisplayBetter());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
            }
            // The segment listener is told independently of the OCR listener.
            if (owner != null && owner.getSegmentChangedListener() != null)
                owner.getSegmentChangedListener().onDelete();

            if (provider != null) {
                // The provider reloads its content so the photo page drops the deleted item.
                provider.onContentChanged();
            }

            if (owner != null) {
                owner.hideNarBarForFullScreenGesture();
            }

            // 高占用提示toast
            if (TrashTipsUtils.isAllowShow(TrashTipsUtils.TrashTipsType.TRASH_TIP_TOAST)) {
                if (context != null) {
                    ToastUtils.makeText(context, ResourceUtils.getString(R.string.trash_high_occupied_tip_toast,
                            "30G"));
                }
                TrashTipsUtils.doShowTimeIncrease(TrashTipsUtils.TrashTipsType.TRASH_TIP_TOAST);
            }

            // A count above zero means something was deleted. For one deleted photo, operatedCount
            // is 1, so the sound plays and the timing is recorded with count 1. A count of 0
            // cancels the pending timing instead.
            if (operatedCount > 0) {
                if (context != null) {
                    SoundUtils.playSoundForOperation(context, 0);
                }
                TimeMonitor.trackTimeMonitor("403.45.0.1.13761",
                        "403.11.5.1.11162", operatedCount);
            } else {
                TimeMonitor.cancelTimeMonitor("403.45.0.1.13761");
            }
        }
    }
}
