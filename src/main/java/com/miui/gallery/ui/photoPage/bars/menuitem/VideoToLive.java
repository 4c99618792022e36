/*
 * Handles the photo-page menu action that turns a video item into a live photo through the media
 * editor. onClick runs a series of guards: function init, context, attached fragment, original
 * file downloaded, editor installed and device support. If all pass, it checks availability on the
 * editor thread pool. On the main thread it then either loads the editor's library or starts the
 * conversion. The subscription is stored in a field so that onDestroy can dispose it if it is
 * still active.
 */
package com.miui.gallery.ui.photoPage.bars.menuitem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import com.miui.gallery.R;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.util.EditorThreadPoolUtils;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.TrackReportUtil;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.util.market.MediaEditorInstaller;
import com.miui.gallery.view.menu.IMenuItem;
import com.miui.mediaeditor.api.MediaEditorApiHelper;
import com.miui.mediaeditor.api.MediaEditorIntentUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class VideoToLive extends BaseMenuItemDelegate {
    /**
     * Holds the subscription from the latest click only; each click overwrites it, so onDestroy
     * disposes just the most recent check.
     */
    public Disposable mCheckVideoToLiveAvailableDisposable;

    public static VideoToLive instance(IMenuItem menuItem) {
        return new VideoToLive(menuItem);
    }

    public VideoToLive(IMenuItem menuItem) {
        super(menuItem);
    }

    @Override
    public void onClick(BaseDataItem item) {
        if (!isFunctionInit) {
            DefaultLogger.w("PhotoPageFragment_MenuManager_MenuItem", "%s isFunctionInit: %b", getItemName(), isFunctionInit);
            return;
        }
        if (mContext == null) {
            DefaultLogger.d("PhotoPageFragment_MenuManager_MenuItem", "Activity is null");
            return;
        }

        Fragment fragment = mFragment;
        if (fragment == null || fragment.isDetached()) {
            return;
        }

        // When the original file still has to be downloaded, the user gets a toast and nothing is
        // launched.
        if (mMenuItemManager.isNeedDownloadOriginal()) {
            ToastUtils.makeText(mContext, R.string.edit_file_not_exits_tip);
            return;
        }

        // The click continues only when the installer returns true; a false result ends it without
        // a log or a toast.
        if (!MediaEditorInstaller.getInstance().installIfNotExist(mContext, null, false)) {
            return;
        }

        if (!MediaEditorApiHelper.isDeviceSupportedVideoToLive()) {
            DefaultLogger.d("PhotoPageFragment_MenuManager_MenuItem", "Media not support VideoToLive");
            return;
        }

        // The availability query runs on the editor thread pool, which keeps it off the main
        // thread, and its result is handled back on the main thread where the editor calls are
        // made.
        mCheckVideoToLiveAvailableDisposable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // Only one value is emitted and the stream is never completed, so the disposable
                // stays active until onDestroy disposes it.
                e.onNext(MediaEditorApiHelper.isVideoToLiveAvailable());
            }
        }).subscribeOn(Schedulers.from(EditorThreadPoolUtils.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // A false result asks the editor to load the "video2Live" library instead
                        // of starting the conversion; a true result opens the conversion for the
                        // clicked item.
                        if (!aBoolean) {
                            MediaEditorIntentUtils.loadLibraryInMediaEditor(mContext, "video2Live");
                        } else {
                            MediaEditorIntentUtils.startVideoToLiveInMediaEditor(mContext, item);
                        }
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures, including exceptions thrown by the availability query, are
                        // only logged; the user sees nothing.
                        DefaultLogger.e("PhotoPageFragment_MenuManager_MenuItem", "throwable %s", throwable.getMessage());
                    }
                });
        // The click is tracked right after subscribing, before the asynchronous result arrives,
        // whatever that result turns out to be.
        TrackController.trackClick(TrackReportUtil.getPhotoPageParams(item, "403.11.5.1.46036"));
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        super.onDestroy(owner);
        // Disposing here stops a pending result from reaching the editor calls after the page is
        // destroyed.
        if (mCheckVideoToLiveAvailableDisposable != null && !mCheckVideoToLiveAvailableDisposable.isDisposed()) {
            mCheckVideoToLiveAvailableDisposable.dispose();
        }
    }
}
