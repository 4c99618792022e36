/*
 * Owns the home page's top banner and decides, through the current provider and operate handle,
 * whether the banner sits in the panel. refreshView asks the handle for the banner state, then on
 * the main thread either removes the banner or, if it is not attached, fetches the banner data. It
 * adds the banner only when the handle says the action is still within its show limits. The
 * manager also implements both interfaces itself, forwarding each call to the current
 * implementations and adding panel removal after close and negative taps. It refreshes when the
 * panel manager is set, when the implementations change and 500 ms after each resume, and it hides
 * the banner as the drawer scrolls past the banner's top padding.
 */
package com.miui.gallery.ui.homewidget;

import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.miui.gallery.base.syncstate.SyncStateManager;
import com.miui.gallery.ui.SyncDownloadManager;
import com.miui.gallery.ui.globalbackup.GlobalBackupDisplayHelper;
import com.miui.gallery.ui.homewidget.onedrive.IBannerStateCallBack;
import com.miui.gallery.util.anim.FolmeUtil;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.widget.PanelManager;
import com.miui.gallery.widget.tsd.DrawerState;
import com.miui.gallery.widget.tsd.InestedScrollerStateListener;

public class HomeTobBannerManager implements IBannerDataProvider, IBannerOperateHandle, DefaultLifecycleObserver{
    public final FragmentActivity mActivity;
    public final HomePageTobBanner mBanner;
    public SyncDownloadManager mSyncManager;
    public PanelManager mPanelManager;
    // 数据源和操作业务的impl由 HomeBannerDataFactory 根据当前优先显示的云盘创建，manager 不区分具体的impl
    public IBannerDataProvider mDataProvider;
    public IBannerOperateHandle mOperateHandle;
    /**
     * Time in ms when a data fetch last started, used by the one-second guard in refreshView.
     */
    public long mLastGetDataTime = 0L;

    public HomeTobBannerManager(FragmentActivity mActivity, SyncDownloadManager mSyncDownloadManager) {
        this.mActivity = mActivity;
        mSyncManager = mSyncDownloadManager;
        // Runs before mBanner exists; refreshView returns early here because mPanelManager is
        // still null.
        updateDataHelper();
        mBanner = new HomePageTobBanner(mActivity);
        // The banner frame itself starts out unimportant for accessibility.
        mBanner.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mBanner.setManager(this);
        // Registers this manager so that onResume drives the delayed refreshes.
        mActivity.getLifecycle().addObserver(this);
        mBanner.setVisibility(View.VISIBLE);
        if (mSyncDownloadManager.getDrawer() != null) {
            mSyncDownloadManager.getDrawer().addScrollerStateListener(new InestedScrollerStateListener() {
                @Override
                public void onScrollerStateChanged(DrawerState drawer, int state) {

                }

                @Override
                public void onScrollerUpdate(DrawerState drawerState, int offset, int range) {
                    // An offset at or below minus the top padding hides the banner. For example,
                    // with 24 px of padding, an offset of -24 hides it and -23 shows it.
                    if (offset <= -mBanner.getPaddingTop()) {
                        FolmeUtil.showOrHideBannerView(mBanner, false);
                    } else if (offset > -mBanner.getPaddingTop()){
                        FolmeUtil.showOrHideBannerView(mBanner, true);
                    }
                }

                @Override
                public void onOffsetUpdate() {

                }
            });
        }
    }

    @Override
    public boolean isBannerInShowTimes(String action) {
        if(mOperateHandle != null){
            return mOperateHandle.isBannerInShowTimes(action);
        }
        return false;
    }

    @Override
    public void closeBtnClick(String action) {
        if(mOperateHandle != null){
            mOperateHandle.closeBtnClick(action);
        }
        // The banner is removed whatever the handle did with the close tap.
        if(mPanelManager != null){
            mPanelManager.removeItem(mBanner, false);
        }
    }

    @Override
    public void negativeClick(String action, boolean closeBtnIsGone) {
        if(mOperateHandle != null){
            mOperateHandle.negativeClick(action, closeBtnIsGone);
        }
        // A negative tap removes the banner only when the banner has no close button.
        if(mPanelManager != null && closeBtnIsGone){
            mPanelManager.removeItem(mBanner, false);
        }
    }

    @Override
    public void positiveClick(String action, int entryPoint) {
        // A positive tap never removes the banner here; any follow-up belongs to the handle.
        if(mOperateHandle != null){
            mOperateHandle.positiveClick(action, entryPoint);
        }
    }

    @Override
    public void onShowOrDismiss(String action, boolean isShow) {
        if (mOperateHandle != null) {
            mOperateHandle.onShowOrDismiss(action, isShow);
        }
    }

    public void setPanelManager(PanelManager manager){
        mPanelManager = manager;
        // Refreshes once the panel is known, because earlier refreshes returned early.
        refreshView();
    }

    public final void updateDataHelper(){
        // 根据情况创建新的bannerDataProvider
        if(mDataProvider == null || mOperateHandle == null || GlobalBackupDisplayHelper.getInstance().isSettingChanged()){
            mDataProvider = HomeBannerDataFactory.createBannerDataSource();
            mOperateHandle = HomeBannerDataFactory.createBannerOperateImpl(mActivity);
            GlobalBackupDisplayHelper.getInstance().resetSettingChanged();
            // Runs after the flag is reset, so its own setting-changed checks start from false.
            refreshView();
        }
    }

    private void refreshView(){
        if(mPanelManager == null){
            DefaultLogger.d("HomeTobBannerManager","mPanelManager is null");
            return;
        }
        // 获取banner数据状态后，在主线程中决定添加或移除banner
        getBannerDataState((drawBanner, isCompletelyVisible) -> ThreadManager.getMainHandler().post(() -> {
                // Adds the banner only when the state says to draw it, it is not already
                // completely visible and no setting change is pending; in every other case the
                // banner is removed.
                if(drawBanner && !isCompletelyVisible && !GlobalBackupDisplayHelper.getInstance().isSettingChanged()){
                    // 判断当前是否添加
                    if(!mBanner.isAttachedToWindow()){
                        // 防抖动，1s内不允许多次拉Banner数据
                        long currentTime = System.currentTimeMillis();
                        // For example, a fetch at t=1000 ms followed by a refresh at t=1800 ms
                        // returns here without fetching. The stamp is set before any data arrives.
                        if(currentTime - mLastGetDataTime < 1000){
                            return;
                        }
                        mLastGetDataTime = currentTime;

                        // 获得数据之后跳转到主线程再添加进去
                        getBannerData(bannerUIModel -> {
                            ThreadManager.getMainHandler().post(() ->{
                                //判断是否需要显示
                                if(bannerUIModel != null && isBannerInShowTimes(bannerUIModel.getAction())){
                                    // 添加banner时暂时关闭panel item的自动显示
                                    mSyncManager.setPanelItemAutoShowEnable(false);

                                    // 添加到 panel 后恢复自动显示
                                    mPanelManager.addItem(mBanner, true);
                                    mSyncManager.setPanelItemAutoShowEnable(true);
                                    // Binding after the insertion means the show report follows
                                    // the banner being added to the panel.
                                    mBanner.bindUiData(bannerUIModel);
                                }else{
                                    checkOthers();
                                }
                            });
                        });
                    }
                }else{
                    // Removing the banner detaches it, which makes it report a dismissal through
                    // onShowOrDismiss.
                    if(mBanner.isAttachedToWindow()){
                        mPanelManager.removeItem(mBanner, false);
                    }
                    // 设置变化时重新初始化textLine
                    if(GlobalBackupDisplayHelper.getInstance().isSettingChanged()){
                        mSyncManager.initTextLine();
                    }
                    // 刷新同步状态
                    SyncStateManager.getInstance().updateSyncStatus();
                    // Logged whenever the banner is not drawn, whether or not it was attached.
                    DefaultLogger.d("HomeTobBannerManager", "not meet op banner show condition");
                }
            })
        );
    }

    // 不满足banner显示条件时，交由对应的操作handle做后续检查
    @Override
    public void checkOthers() {
        if(mOperateHandle != null){
            mOperateHandle.checkOthers();
        }

    }

    public void refreshViewInWrongVisible(){
        // banner可见部分不足一半时移除
        if(isBannerNeedReset()){
            mPanelManager.removeItem(mBanner, false);
        }
    }

    public boolean isBannerNeedReset(){
        if(mBanner == null){
            return false;
        }
        // A detached banner has no visible area to measure, so it is left alone.
        if(!mBanner.isAttachedToWindow()){
            return false;
        }
        Rect rect = new Rect();
        mBanner.getLocalVisibleRect(rect);
        // For example, with a measured height of 200, 80 visible pixels give 80 < 100 and a reset,
        // while 100 visible pixels do not.
        return rect.height() < mBanner.getMeasuredHeight() * 1.0/2;
    }

    @Override
    public void getBannerData(IBannerDataCallBack callBack) {
        if(mDataProvider != null){
            // With no provider set, the callback is never called.
            mDataProvider.getBannerData(callBack);
        }
    }

    @Override
    public void getBannerDataState(IBannerStateCallBack callBack) {
        if(mOperateHandle != null){
            // With no handle set, the callback is never called and refreshView does nothing
            // further.
            mOperateHandle.getBannerDataState(callBack);
        }
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLogger.d("HomeTobBannerManager", "onResume");
        // 延迟刷新banner并按需更新数据源
        ThreadManager.getMainHandler().postDelayed(() ->{
            refreshView();
            updateDataHelper();
        }, 500);
    }
}
