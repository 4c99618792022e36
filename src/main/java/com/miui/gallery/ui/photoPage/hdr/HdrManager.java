/*
 * Drives HDR display for the photo pager, with one manager per activity kept in a static
 * SparseArray keyed by the activity's hashCode; getInstance returns the manager for the current
 * key, or the shared sEmpty when none is registered. On devices without XDR, the bright-region
 * path applies: pager, slip, transition and window callbacks call updateActiveItem, which
 * refreshes the previous, current and next pages, marks bright regions on recognized HDR photos
 * through HdrUtils and asks the display service to turn the whole display on. On XDR devices only
 * the gain-map path runs: when a page settles or a bitmap arrives, a bitmap with a gain map
 * switches the window to HDR colour mode. attach registers the manager, attachPhotoPage then
 * supplies the pager, helper and data provider, and onWholeDisplayDestroy drops them again.
 */
package com.miui.gallery.ui.photoPage.hdr;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Binder;
import android.os.IBinder;
import android.os.ServiceManager;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.miui.gallery.R;
import com.miui.gallery.activity.PhotoPreviewSelectActivity;
import com.miui.gallery.app.activity.GalleryActivity;
import com.miui.gallery.compat.app.ActivityCompat;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.picker.PickerBaseActivity;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.ui.PhotoPageItem;
import com.miui.gallery.ui.PhotoPagerHelper;
import com.miui.gallery.ui.photoPage.bars.data.IDataProvider;
import com.miui.gallery.util.ExifUtil;
import com.miui.gallery.util.ScreenUtils;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.util.photoview.ItemViewInfo;

import java.lang.ref.WeakReference;

import miuix.core.view.ViewCompatOnScrollChangeListener;
import miuix.springback.view.SpringBackLayout;

/**
 * Also acts as the task manager's callback: attachPhotoPage registers each new HdrTaskManager with
 * this instance, which then receives onDataItemHdrParseFinish.
 */
public class HdrManager implements HdrTaskManager.Callback {
    /**
     * Returned by getInstance when no manager is registered for the current key; it has no page
     * attached, so methods that need the pager helper or view pager find them null and stop.
     */
    public static final HdrManager sEmpty = new HdrManager();
    /**
     * hashCode of the activity last passed to attach or updateCurrentKey; getInstance looks the
     * manager up under this key.
     */
    public static int sCurrentHdrManagerKey;

    /**
     * 存放所有的HdrManager, 提供切换的管理工具
     */
    public static final SparseArray<HdrManager> sHdrManagerArray = new SparseArray<>();

    /**
     * Shared by every manager: read from preferences in attach and updateCurrentKey, and required
     * by both isHdrEnable and isXdrEnable, so turning it off disables both paths.
     */
    public static boolean mIsHDRShowSwitchOpen = false; // 是否开启hdr
    /**
     * Computed once when the class loads; it splits the two paths, because isHdrEnable needs it
     * false and isXdrEnable needs it true.
     */
    public static final boolean mXdrSupport = HdrUtils.isXdrSupport();// 是否支持xdr，支持时开启hdr色彩模式和setGainMapGamma接口

    /**
     * Held weakly so that a manager kept in the static array does not keep the layout, provider or
     * pager helper alive.
     */
    public WeakReference<SpringBackLayout> mSbl;
    public WeakReference<IDataProvider> mDataProvider;
    public WeakReference<PhotoPagerHelper> mPhotoPagerHelper;
    public HdrTaskManager mTaskManager;
    /**
     * Display service binder, looked up on the first whole-display change and reused after that.
     */
    public IBinder mIDisplayManager;
    /**
     * Created on the first whole-display change; the same token is passed with every later enable
     * and disable request.
     */
    public Binder mToken;

    /**
     * Last state sent to the display service; setWholeDisplayEnable skips a repeat unless forced,
     * and onWholeDisplayResume reads it to restore the display after editing.
     */
    public boolean mWholeDisplayEnable = false;
    public boolean mSourceHdrEnable = true; // 预览等场景记为false，不需要
    public boolean mIsMotionPlay;
    public InnerSpringScrollListener mSpringScrollListener;
    public boolean mIsSlipped; // 是否在拖拽，拖拽过程中不显示亮区
    public boolean mIsAnim = false; // 是否在做动画
    public boolean mIsTranslateOnly = false;
    /**
     * Set by onWholeDisplayPause and cleared by onWholeDisplayResume; while it is set, requests to
     * turn the whole display on are refused.
     */
    public boolean mHasPause = false;
    public boolean mIsSlideShow;
    public boolean mIsEditBack;
    /**
     * Set by refreshItemDisplay once a recognized HDR photo is shown; until then updateHdrBright,
     * updateHdrDimmer, the slip and transition ratio updates and the dimmer refresh in
     * onPageScrolled do nothing.
     */
    public boolean mHasChangeWholeDisplay = false; // 打开过全亮区，才做刷新
    /**
     * Last ratio sent by updateHdrBrightRatio, used to skip changes of 0.015 or less.
     */
    public float mLastSlippingProgress;
    public WeakReference<View> mViewPager;
    public float mScreenWidth;
    public float mScreenHeight;
    public HdrDimmerManager mDimmerManager;
    public boolean mIsInMultiWindow; // 是否在分屏模式, 在此模式下不显示HDR
    public boolean mIsInFreeWindow; // 是否在自由画布中，不显示HDR
    /**
     * Reusable RectF per view, keyed by the view's hashCode and shared by photo views in
     * updateHdrBright and dimmer views in updateHdrDimmer; cleared in onWholeDisplayDestroy.
     */
    public final SparseArray<RectF> mDisplayRectFArray = new SparseArray<>();
    /**
     * Scratch outputs passed to HdrUtils.getGlobalVisibleRectF, reused so refreshes do not
     * allocate.
     */
    public final RectF mGlobalVisibleRect = new RectF();
    public final PointF mGlobalVisiblePoint = new PointF();
    /**
     * Clip area of the enter or exit animation, set in onDisplayRectChangedForExiting and used as
     * the bright region while an animation that is not translate-only runs.
     */
    public final RectF mClipRectF = new RectF();
    /**
     * Screen position of a special entry view, filled by getLocationOnScreen in updateHdrDimmer.
     */
    public final int[] mEnterViewPosition = new int[2];
    /** The page's parameters as the HDR strategies (hdr.strategy) read and set them; filled as the page attaches. */
    public final HdrParameterWrapper wrapper = new HdrParameterWrapper();

    /**
     * 每个Activity进行注册
     *
     * @param activity 当前的activity
     */
    public static void attach(FragmentActivity activity) {
        // The shared switch is re-read on every attach, before the one-time XDR reset below may
        // override it.
        mIsHDRShowSwitchOpen = GalleryPreferences.HDRPref.isHDRShowSwitchOpen();
        boolean xdrSwitchStatusReset = GalleryPreferences.HDRPref.isXDRSwitchStatusReset();
        DefaultLogger.w("HDR=Manager::", "mXdrSupport: %b, hdr switch status: %b, xdr switch rest: %b.",
                mXdrSupport, mIsHDRShowSwitchOpen, xdrSwitchStatusReset);
        // 机器支持xdr，而且没有重置过hdr打开状态，则手动开启hdr状态
        if (mXdrSupport && !xdrSwitchStatusReset) {
            // The reset flag is stored together with the switch, so this forced switch-on happens
            // once and later attaches keep whatever the user chose afterwards.
            GalleryPreferences.HDRPref.setXDRSwitchStatusReset(true);
            GalleryPreferences.HDRPref.setHDRShowSwitchOpen(true);
            mIsHDRShowSwitchOpen = true;
        }

        // With the switch off, no manager is registered and the current key is left unchanged, so
        // getInstance keeps returning the previous manager or sEmpty.
        if (activity == null || !mIsHDRShowSwitchOpen) {
            return;
        }

        sCurrentHdrManagerKey = activity.hashCode();
        DefaultLogger.w("HDR=Manager::", "attach current key: " + sCurrentHdrManagerKey);
        HdrManager hdrManager;
        // A second attach for the same activity keeps its existing manager and that manager's
        // state.
        if (sHdrManagerArray.indexOfKey(sCurrentHdrManagerKey) < 0) {
            hdrManager = new HdrManager();
            sHdrManagerArray.put(sCurrentHdrManagerKey, hdrManager);
            DefaultLogger.w("HDR=Manager::", "attach - new HdrManager! size: " + sHdrManagerArray.size());
        }
    }

    /**
     * 移除activity对应的HdrManager
     *
     * @param activity 当前的activity
     */
    public static void destroy(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        int hashCode = activity.hashCode();
        DefaultLogger.w("HDR=Manager::", "destroy code: " + hashCode);
        // Removing the entry does not change sCurrentHdrManagerKey; if the key pointed at this
        // activity, getInstance falls back to sEmpty from now on.
        if (sHdrManagerArray.indexOfKey(hashCode) >= 0) {
            sHdrManagerArray.remove(hashCode);
            DefaultLogger.w("HDR=Manager::", "destroy remove! size: " + sHdrManagerArray.size());
        }
    }

    /**
     * 更新当前的key并刷新hdr开关状态
     *
     * @param activity 当前的activity
     */
    public static void updateCurrentKey(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        // Only switches the key and re-reads the switch; no manager is created here, so an
        // activity that was never attached resolves to sEmpty.
        sCurrentHdrManagerKey = activity.hashCode();
        mIsHDRShowSwitchOpen = GalleryPreferences.HDRPref.isHDRShowSwitchOpen();
        DefaultLogger.w("HDR=Manager::", "updateCurrentKey: " + sCurrentHdrManagerKey);
    }

    /**
     * 获取当前key对应的hdr管理对象
     *
     * @return 当前的管理对象，不存在时返回空对象
     */
    public static HdrManager getInstance() {
        // Example: after destroy for the current activity the lookup misses and sEmpty is
        // returned.
        if (sHdrManagerArray.indexOfKey(sCurrentHdrManagerKey) >= 0) {
            return sHdrManagerArray.get(sCurrentHdrManagerKey);
        }
        return sEmpty;
    }

    /**
     * @return 当前是否支持hdr
     */
    public boolean isHdrEnable() {
        // True only on devices without XDR, so the bright-region path and the gain-map path never
        // both report enabled. Example: switch on, source enabled and no XDR gives true here and
        // false from isXdrEnable.
        return !mXdrSupport && mIsHDRShowSwitchOpen && mSourceHdrEnable;
    }

    /**
     * @return 当前是否支持xdr
     */
    public boolean isXdrEnable() {
        return mXdrSupport && mIsHDRShowSwitchOpen && mSourceHdrEnable;
    }

    /**
     * @return 当前是否在编辑模式下支持HDR
     */
    public boolean isHdrEnableForEdit() {
        // Also requires neither split-screen nor a free-form window, as recorded at
        // attachPhotoPage or at the last multi-window change.
        return isHdrEnable() && !mIsInMultiWindow && !mIsInFreeWindow;
    }

    /**
     * @return 获取当前图片的数据
     */
    public final PhotoPageItem getCurrentItem() {
        // Null when no page is attached or the helper has already been collected.
        if (mPhotoPagerHelper != null && mPhotoPagerHelper.get() != null) {
            return mPhotoPagerHelper.get().getCurrentItem();
        }
        return null;
    }

    /**
     * @param slipped slip状态
     */
    public void onSlippedEnd(boolean slipped) {
        if (!isHdrEnable()) {
            return;
        }
        DefaultLogger.d("HDR=Manager::", "onSlippedEnd: " + slipped);
        // The drag state is recorded before the pager check, so updateHdrBright and
        // updateHdrDimmer see it even if the helper is gone.
        mIsSlipped = slipped;
        if (mPhotoPagerHelper == null || mPhotoPagerHelper.get() == null) {
            return;
        }
        PhotoPagerHelper helper = mPhotoPagerHelper.get();

        if (slipped) {
            // While a drag runs, every active page loses its bright region; updateHdrBright also
            // refuses to draw one while mIsSlipped is set.
            int count = helper.getActiveItemCount();
            for (int i = 0; i < count; i++) {
                PhotoPageItem pageItem = helper.getItemByNativeIndex(i);
                if (pageItem != null && pageItem.getPhotoView() != null) {
                    HdrUtils.setHdrBrightRegion(pageItem.getPhotoView(), false);
                }
            }
        } else {
            // The drag has ended, so regions are redrawn for the previous, current and next pages.
            updateActiveItem();
        }
    }

    public void onSlipping(float progress) {
        if (!isHdrEnable()) {
            return;
        }
        if (mPhotoPagerHelper == null) {
            return;
        }
        // There is nothing to fade until an HDR photo has been shown.
        if (!mHasChangeWholeDisplay) {
            return;
        }

        // Progress grows as the drag goes on, so the ratio shrinks: progress 0.3 gives a ratio of
        // 0.7.
        updateHdrBrightRatio(1 - progress);
    }

    public final void updateHdrBrightRatio(float progress) {
        // Handle exit animation and slip distance ratio
        PhotoPageItem currentPageItem = getCurrentItem();
        if (currentPageItem == null || currentPageItem.getDataItem() == null) {
            return;
        }
        // Example: last ratio 0.50 and new ratio 0.51 differ by 0.01, so the update is skipped;
        // 0.52 is applied and becomes the new reference.
        if (Math.abs(progress - mLastSlippingProgress) <= 0.015f) {
            // too small change, skip updating view
            return;
        }
        HdrUtils.setHdrBrightRatio(currentPageItem.getPhotoView(), progress);
        mLastSlippingProgress = progress;
    }

    public final void disableBright(PhotoPageItem pageItem) {
        if (!isHdrEnable()) {
            return;
        }
        if (pageItem == null) {
            return;
        }
        HdrUtils.setHdrBrightRegion(pageItem.getPhotoView(), false);
    }

    /**
     * <p>
     * 关闭周围几张图片的hdr显示
     * </p>
     *
     * @param forPageSettled 是否为滑动完成
     */
    public void onSlippedStart(boolean forPageSettled) {
        if (!isHdrEnable()) {
            return;
        }

        DefaultLogger.d("HDR=Manager::", "onSlippedStart: " + forPageSettled);

        if (mPhotoPagerHelper == null || mPhotoPagerHelper.get() == null) {
            return;
        }
        PhotoPagerHelper helper = mPhotoPagerHelper.get();

        // A settled page ends any drag state.
        if (forPageSettled) {
            mIsSlipped = false;
        }

        int oldPos = helper.getCurrentPosition();// 当前pager所在位置
        // updateActiveItem only refreshes pages one position away from the current one, so pages
        // two and three away are switched off here.
        disableBright(helper.getItem(oldPos - 2));
        disableBright(helper.getItem(oldPos + 2));
        disableBright(helper.getItem(oldPos - 3));
        disableBright(helper.getItem(oldPos + 3));
    }

    /**
     * 设置当前是否在做动画
     *
     * @param isAnim 是否在动画中
     */
    public void setIsAnim(boolean isAnim) {
        // While true, onDisplayRectChanged skips refreshes and updateHdrBright uses the clip area
        // unless mIsTranslateOnly is set.
        mIsAnim = isAnim;
    }

    public void setIsTranslateOnly(boolean translateOnly) {
        mIsTranslateOnly = translateOnly;
    }

    /**
     * <p>
     * 配置大图页面信息
     * </p>
     *
     * @param helper       用于viewPager的数据处理类
     * @param view         包含viewPager的根View
     * @param activity     当前activity
     * @param dataProvider 数据提供者
     */
    public void attachPhotoPage(PhotoPagerHelper helper, View view, FragmentActivity activity,
                                IDataProvider dataProvider) {
        // Source HDR is off for the preview-select screen on non-XDR devices and for choice or
        // preview mode; picker activities are turned off further down, and every other page
        // enables it.
        if ((activity instanceof PhotoPreviewSelectActivity) && !mXdrSupport) {
            mSourceHdrEnable = false;
        } else if (dataProvider != null && dataProvider.getFieldData() != null &&
                (dataProvider.getFieldData().isInChoiceMode || dataProvider.getFieldData().isPreviewMode)) {
            mSourceHdrEnable = false;
        } else {
            mSourceHdrEnable = true;
        }
        // A new task manager is created on each attach, with this instance as the callback for its
        // parse results.
        mTaskManager = new HdrTaskManager();
        mPhotoPagerHelper = new WeakReference<>(helper);
        mTaskManager.setCallback(this);
        mDataProvider = new WeakReference<>(dataProvider);
        SpringBackLayout sbl = view.findViewById(R.id.spring_back_layout);
        mViewPager = new WeakReference<>(view.findViewById(R.id.photo_pager));
        // The strategies' wrapper receives the pager on both paths, while the screen and window
        // values below are copied only when the bright-region path is on.
        wrapper.mViewPager = mViewPager;
        if (activity instanceof PickerBaseActivity) {
            mSourceHdrEnable = false;
        }
        DefaultLogger.fd("HDR=Manager::", "attachPhotoPage: isSupportHDR: " + isHdrEnable()
                + ", isXdrEnable: " + isXdrEnable()+ ", mSourceHdrEnable: " + mSourceHdrEnable);
        // On XDR devices isHdrEnable is false, so no scroll listener or dimmer manager is created
        // for the page.
        if (!isHdrEnable()) {
            return;
        }
        if (sbl != null) {
            mSbl = new WeakReference<>(sbl);
            mSpringScrollListener = new InnerSpringScrollListener();
            // The listener routes scrolls through getInstance, so they reach whichever manager is
            // current at that moment.
            sbl.addOnScrollChangeListener(mSpringScrollListener);
        }
        mDimmerManager = new HdrDimmerManager();
        mIsInFreeWindow = ActivityCompat.isCurrentInFreeFormWindow(activity);
        mIsInMultiWindow = ActivityCompat.isInMultiWindowMode(activity);
        mScreenWidth = ScreenUtils.getScreenWidth();
        mScreenHeight = ScreenUtils.getScreenHeight();
        wrapper.mIsInFreeWindow = mIsInFreeWindow;
        wrapper.mIsInMultiWindow = mIsInMultiWindow;
        wrapper.mScreenWidth = mScreenWidth;
        wrapper.mScreenHeight = mScreenHeight;
    }

    /** The pager helper of the attached page (the strategies find the shown page through it). */
    public WeakReference<PhotoPagerHelper> getPhotoPagerHelper() {
        return mPhotoPagerHelper;
    }

    /**
     * The HDR strategy of this device for the attached page: an XDR screen shows gain maps in the window's HDR colour
     * mode ({@link com.miui.gallery.ui.photoPage.hdr.strategy.GainMapHdrStrategy}); otherwise the display service's
     * whole-display switch with bright regions ({@link com.miui.gallery.ui.photoPage.hdr.strategy.FrameworkHdrStrategy}).
     */
    public com.miui.gallery.ui.photoPage.hdr.strategy.HdrStrategy createStrategy() {
        return mXdrSupport ? new com.miui.gallery.ui.photoPage.hdr.strategy.GainMapHdrStrategy(this)
                : new com.miui.gallery.ui.photoPage.hdr.strategy.FrameworkHdrStrategy(this);
    }

    /**
     * 设置整屏状态
     *
     * @param wholeDisplayEnable 是否开启整屏
     */
    public void setWholeDisplayEnable(boolean wholeDisplayEnable) {
        setWholeDisplayEnable(wholeDisplayEnable, false);
    }

    /**
     * @param enable 是否为开启
     * @param force  是否强制执行
     */
    public void setWholeDisplayEnable(boolean enable, boolean force) {
        if (!isHdrEnable()) {
            return;
        }
        // Example: enabling twice in a row sends one request; force bypasses this check so a state
        // can be sent again.
        if (enable == mWholeDisplayEnable && !force) {
            return;
        }

        // Only enabling is blocked while paused; disabling is not affected by the pause.
        if (enable && mHasPause) {
            DefaultLogger.w("HDR=Manager::", "current page has pause, didn't need to open display!");
            return;
        }

        // The state is recorded before the request is sent, so a later identical call is skipped
        // whatever the request does.
        mWholeDisplayEnable = enable;
        if (mToken == null) {
            mToken = new Binder();
        }
        if (mIDisplayManager == null) {
            mIDisplayManager = ServiceManager.getService(Context.DISPLAY_SERVICE);
        }
        HdrUtils.setWholeDisplayEnable(enable, mIDisplayManager, mToken);
    }

    /**
     * SpringBackLayout滚动时刷新亮区
     */
    public void onSprintScrolled() {
        if (!isHdrEnable()) {
            return;
        }
        if (mPhotoPagerHelper == null) {
            return;
        }
        updateActiveItem();
    }

    public void onPageScrolled() {
        if (!isHdrEnable()) {
            return;
        }

        // Dimmer views are refreshed only after an HDR photo has been shown.
        updateActiveItem();
        if (mHasChangeWholeDisplay && mDimmerManager != null) {
            mDimmerManager.refreshSpecialTypeView();
        }
    }

    /**
     * @param index page index
     */
    public void setPageSettled(int index) {
        DefaultLogger.d("HDR=Manager::", "setPageSettled: " + index);
        if (mPhotoPagerHelper == null || mPhotoPagerHelper.get() == null) {
            return;
        }

        // XDR path: there are no bright regions, so the current bitmap is checked for a gain map
        // directly.
        if (isXdrEnable()) {
            // xdr场景直接检查gainmap并开启hdr色彩模式
            PhotoPageItem currentItem = getCurrentItem();
            if (currentItem != null && currentItem.getPhotoView() != null) {
                onResourceReady(currentItem.getPhotoView().getImageBitmap(), currentItem);
            }
            return;
        }

        if (!isHdrEnable()) {
            return;
        }
        PhotoPagerHelper helper = mPhotoPagerHelper.get();

        // pager settled，刷新上一页、当前页、下一页的亮区
        updateActiveItem();
        // The task manager then runs on the pager, and only when a current page exists.
        if (mTaskManager != null && getCurrentItem() != null) {
            mTaskManager.executeAndPreload(helper);
        }
    }

    /**
     * hdr识别完成后回调
     *
     * @param item 当前的数据
     */
    public void onRecognized(BaseDataItem item) {
        PhotoPageItem currentItem = getCurrentItem();
        if (currentItem == null) {
            return;
        }
        if (currentItem.getDataItem() != null) {
            // Work is queued for the current page, which need not be the recognized item;
            // onDataItemHdrParseFinish refreshes only when the two match.
            mTaskManager.executeItem(currentItem);
            DefaultLogger.d("HDR=Manager::", "onRecognized: " + currentItem.getDataItem().getOriginalPath()
                    + ", " + currentItem.getDataItem().isHdrPhotoRecognized()
                    + ", hdrMessage: " + currentItem.getDataItem().getHdrMessage());
        }
        onDataItemHdrParseFinish(item);
    }

    /**
     * <p>
     * 图片显示区域回调，显示区域真实缩放后的大小，设置整区亮区范围
     * </p>
     *
     * @param rectF 显示区域的Rect坐标
     */
    public void onDisplayRectChanged(RectF rectF) {
        if (!isHdrEnable()) {
            return;
        }
        if (mPhotoPagerHelper == null) {
            return;
        }
        // During animations the region follows the clip rectangle supplied by
        // onDisplayRectChangedForExiting instead.
        if (mIsAnim) {
            // 动画过程中不刷新
            return;
        }
        updateActiveItem();
    }

    public void onTransitUpdate(float progress, boolean isOut) {
        if (!isHdrEnable()) {
            return;
        }
        if (mPhotoPagerHelper == null) {
            return;
        }
        if (!mHasChangeWholeDisplay) {
            return;
        }

        // Exiting fades the ratio from 1 towards 0 as progress rises; entering raises it together
        // with progress.
        if (isOut) {
            updateHdrBrightRatio(1 - progress);
        } else {
            updateHdrBrightRatio(progress);
        }
    }

    /**
     * 进出动画中存在图片变换，需要根据ClipRect所占区域显示亮区
     *
     * @param showRectF 当前ClipRect所占的区域
     */
    public void onDisplayRectChangedForExiting(RectF showRectF) {
        if (!isHdrEnable()) {
            return;
        }
        if (mPhotoPagerHelper == null || mPhotoPagerHelper.get() == null) {
            return;
        }
        // A null rectangle keeps the previous clip area.
        if (showRectF != null) {
            mClipRectF.set(showRectF);
        }

        PhotoPageItem currentPageItem = getCurrentItem();
        refreshItemDisplay(currentPageItem);
    }

    public final boolean isInMultiWindowMode() {
        if (!isHdrEnable()) {
            return false;
        }
        if (mDataProvider == null) {
            return false;
        }
        IDataProvider iDataProvider = mDataProvider.get();
        if (iDataProvider == null || iDataProvider.getFieldData() == null
                || iDataProvider.getFieldData().mCurrent == null) {
            return false;
        }
        // Read from the current activity exposed by the data provider's field data; any missing
        // link counts as not being in multi-window mode.
        return iDataProvider.getFieldData().mCurrent.isInMultiWindowMode();
    }

    /**
     * 将整屏恢复
     */
    public void onWholeDisplayResume() {
        DefaultLogger.d("HDR=Manager::", "onWholeDisplayResume: ");
        if (!isHdrEnable()) {
            return;
        }
        // The pause is cleared first, so the enable requests that follow are allowed.
        mHasPause = false;

        if (mPhotoPagerHelper == null || mViewPager == null || mViewPager.get() == null) {
            return;
        }
        View viewPager = mViewPager.get();
        updateActiveItem();
        // The pages are refreshed again after 1000 ms. After returning from editing, a forced
        // enable resends the whole-display request that the skip-if-unchanged check would
        // otherwise drop, and the edit flag is cleared either way.
        viewPager.postDelayed(() -> {
            updateActiveItem();
            if (mWholeDisplayEnable && mIsEditBack) {
                setWholeDisplayEnable(true, true);
            }
            mIsEditBack = false;
        }, 1000);
    }

    /**
     * 配置变化时刷新显示区域和屏幕尺寸
     */
    public void onConfigurationChanged() {
        DefaultLogger.d("HDR=Manager::", "onConfigurationChanged: ");
        if (!isHdrEnable()) {
            return;
        }

        if (mPhotoPagerHelper == null || mViewPager == null) {
            return;
        }
        View viewPager = mViewPager.get();
        if (viewPager != null) {
            // Posted to the view's message queue, so the refresh runs after this configuration
            // callback has returned.
            viewPager.post(this::updateActiveItem);
        }

        mScreenWidth = ScreenUtils.getScreenWidth();
        mScreenHeight = ScreenUtils.getScreenHeight();
    }

    /**
     * 当处于分屏或者小窗的时候，需要隐藏高亮区域
     */
    public void onMultiWindowModeChanged() {
        DefaultLogger.d("HDR=Manager::", "onMultiWindowModeChanged: ");
        if (!isHdrEnable()) {
            return;
        }

        if (mViewPager == null || mViewPager.get() == null) {
            return;
        }
        boolean currentInFreeFormWindow = ActivityCompat.isCurrentInFreeFormWindow(mViewPager.get().getContext());
        boolean inMultiWindowMode = isInMultiWindowMode();
        // Leaving split-screen and free-form: the flags are re-read after 500 ms, then the pages,
        // the pager and all dimmer views are redrawn.
        if (!currentInFreeFormWindow && !inMultiWindowMode) {
            mViewPager.get().postDelayed(() -> {
                // The page may have been destroyed during the delay.
                if (mViewPager == null) {
                    return;
                }
                View viewPager = mViewPager.get();
                if (viewPager == null) {
                    return;
                }

                mIsInFreeWindow = ActivityCompat.isCurrentInFreeFormWindow(viewPager.getContext());
                mIsInMultiWindow = isInMultiWindowMode();
                updateActiveItem();
                viewPager.invalidate();
                if (mDimmerManager != null) {
                    mDimmerManager.refreshAllDimmerView();
                }
            }, 500);
        } else {
            // Entering either mode: the flags are updated at once, so the refresh hides bright
            // regions; a free-form window also turns the whole display off, and refreshItemDisplay
            // does not turn it back on in these modes.
            mIsInFreeWindow = ActivityCompat.isCurrentInFreeFormWindow(mViewPager.get().getContext());
            mIsInMultiWindow = isInMultiWindowMode();
            updateActiveItem();
            if (currentInFreeFormWindow) {
                setWholeDisplayEnable(false);
            }
        }
    }

    public void onEditBack() {
        DefaultLogger.d("HDR=Manager::", "onEditBack: ");
        if (!isHdrEnable()) {
            return;
        }
        // Read by onWholeDisplayResume to force the whole display back on.
        mIsEditBack = true;
    }

    /**
     * 动态照片播放开始，关闭亮区
     *
     * @param view 动态照片图片View
     */
    public void onMotionStart(View view) {
        DefaultLogger.d("HDR=Manager::", "onMotionStart: ");
        if (!isHdrEnable()) {
            return;
        }

        if (getCurrentItem() == null) {
            return;
        }
        // A null view still refreshes the page but leaves the motion flag as it was.
        if (view != null) {
            mIsMotionPlay = true;
        }

        // updateHdrBright hides the region while motion plays, but only for items whose HDR
        // message has a positive mask height.
        refreshItemDisplay(getCurrentItem());
    }

    /**
     * 动态照片播放停止，恢复亮区
     */
    public void onMotionStop() {
        DefaultLogger.d("HDR=Manager::", "onMotionStop: ");
        if (!isHdrEnable()) {
            return;
        }

        if (getCurrentItem() == null) {
            return;
        }

        mIsMotionPlay = false;
        refreshItemDisplay(getCurrentItem());
    }

    /**
     * 页面进入暂停状态
     */
    public void onWholeDisplayPause() {
        DefaultLogger.d("HDR=Manager::", "onWholeDisplayPause: ");
        // The pause is recorded first, so no enable request can follow until resume; this callback
        // has no gate of its own, but setWholeDisplayEnable checks isHdrEnable itself.
        mHasPause = true;

        // 关闭整屏
        setWholeDisplayEnable(false);
    }

    /**
     * <p>
     * 界面销毁，全屏亮区模式关闭，清除所有记录的数据
     * </p>
     */
    public void onWholeDisplayDestroy() {
        DefaultLogger.d("HDR=Manager::", "onWholeDisplayDestroy: ");
        // The whole display is turned off before the pager references are dropped.
        if (isHdrEnable()) {
            setWholeDisplayEnable(false);
        }
        // 大图界面销毁，清理当前的数据源和自定义view管理类
        mDataProvider = null;
        mPhotoPagerHelper = null;

        mDisplayRectFArray.clear();
        // 清理资源
        if (mTaskManager != null) {
            mTaskManager.release();
            mTaskManager = null;
        }
        // Dimmer管理类释放
        if (mDimmerManager != null) {
            mDimmerManager.release();
            mDimmerManager = null;
        }

        // 移除SpringBackLayout滚动监听
        if (mSbl != null && mSpringScrollListener != null && mSbl.get() != null) {
            // Unregistered so that later scrolls of that layout no longer reach getInstance.
            mSbl.get().removeOnScrollChangeListener(mSpringScrollListener);
        }
        mSpringScrollListener = null;
        mSbl = null;

        mHasChangeWholeDisplay = false;
        mIsSlipped = false;
        mIsSlideShow = false;
        mViewPager = null;
        mIsEditBack = false;
    }

    /**
     * 刷新当前Item及前后Item的亮区
     */
    public final void updateActiveItem() {
        if (!isHdrEnable()) {
            return;
        }

        if (mPhotoPagerHelper == null || mPhotoPagerHelper.get() == null) {
            return;
        }
        PhotoPagerHelper helper = mPhotoPagerHelper.get();
        // refreshItemDisplay ignores a null page, so a neighbour that getItem returns as null is
        // skipped.
        int oldPos = helper.getCurrentPosition();// 当前pager所在位置
        refreshItemDisplay(helper.getItem(oldPos - 1));// 上一条
        refreshItemDisplay(helper.getCurrentItem());// 当前
        refreshItemDisplay(helper.getItem(oldPos + 1));// 下一条
    }

    public final boolean checkHdrPhoto(BaseDataItem dataItem) {
        if (dataItem == null) {
            return false;
        }
        // A photo counts as HDR only after recognition and only with an HDR message to place the
        // region.
        return dataItem.isHdrPhotoRecognized() && dataItem.getHdrMessage() != null;
    }

    /**
     * 是hdr照片时显示亮区并开启整屏，否则关闭亮区
     *
     * @param pageItem 当前的数据
     */
    public final void refreshItemDisplay(PhotoPageItem pageItem) {
        if (!isHdrEnable()) {
            return;
        }
        if (pageItem == null || pageItem.getDataItem() == null) {
            return;
        }

        final BaseDataItem dataItem = pageItem.getDataItem();
        PhotoView photoView = pageItem.getPhotoView();
        boolean isHdrPhoto = checkHdrPhoto(dataItem);

        // 刷新的PhotoView不为空，设置对应的亮区
        if (photoView != null) {
            // 判断当前是否为hdr照片
            if (isHdrPhoto) {
                // Set before updateHdrBright is called, because that method returns early while
                // this flag is false.
                mHasChangeWholeDisplay = true;
                updateHdrBright(pageItem, dataItem, photoView);
                // 分屏和自由窗口模式下不开启整屏
                if (!mIsInMultiWindow && !mIsInFreeWindow) {
                    setWholeDisplayEnable(true);
                }
            } else {
                HdrUtils.setHdrBrightRegion(photoView, false);
            }
        }
    }

    public final void updateHdrBright(PhotoPageItem pageItem, BaseDataItem dataItem, PhotoView photoView) {
        if (!isHdrEnable()) {
            return;
        }
        if (photoView == null || pageItem == null || dataItem == null) {
            return;
        }
        if (mViewPager == null) {
            return;
        }
        View viewPager = mViewPager.get();
        if (viewPager == null) {
            return;
        }

        if (!mHasChangeWholeDisplay) {
            return;
        }

        if (mIsSlideShow || mIsSlipped || mIsInMultiWindow || mIsInFreeWindow) {
            // 放映模式、拖拽中、分屏、自由窗口模式不显示
            HdrUtils.setHdrBrightRegion(photoView, false);
            return;
        }

        // Without an attacher there is no rotation or drag state, so the region is turned off.
        PhotoViewAttacher attacher = photoView.getAttacher();
        if (attacher == null) {
            HdrUtils.setHdrBrightRegion(photoView, false);
            return;
        }

        // Reuses this view's cached rectangle, so repeated refreshes do not allocate.
        RectF rectF = null;
        if (mDisplayRectFArray.indexOfKey(photoView.hashCode()) >= 0) {
            rectF = mDisplayRectFArray.get(photoView.hashCode());
        }
        if (rectF == null) {
            rectF = new RectF();
            mDisplayRectFArray.put(photoView.hashCode(), rectF);
        }

        RectF key = photoView.getDisplayRect();
        RectF baseValue = photoView.getBaseDisplayRect();
        if (key == null || baseValue == null) {
            HdrUtils.setHdrBrightRegion(photoView, false);
            return;
        }
        // During an enter or exit animation that scales or clips, the region copies the
        // animation's clip area; otherwise it is the display rect moved into screen coordinates.
        if (mIsAnim && !mIsTranslateOnly) {
            rectF.set(mClipRectF);
        } else {
            rectF.set(key);
            HdrUtils.getGlobalVisibleRectF(photoView, mGlobalVisibleRect, mGlobalVisiblePoint);
            rectF.offset(mGlobalVisiblePoint.x, mGlobalVisiblePoint.y);

            // Bright area's width may not great than PhotoView's width, so make a correction.
            float pvWidth = photoView.getWidth() * 1.0f;
            float rectWidth = rectF.width();
            // Images that are not zoomed, or are being dragged, are narrowed to the view width
            // around the image centre. Example: view 1080 wide and rect 1200 wide centred at 600
            // give a half-width of 540, so the rect spans 60 to 1140.
            if (pvWidth > 0 && (photoView.getScale() <= 1f || attacher.isSlipping())) {
                float minWidth = Math.min(pvWidth, rectWidth) / 2.0f;
                rectF.set(rectF.centerX() - minWidth, rectF.top,
                        rectF.centerX() + minWidth, rectF.bottom);
            }

            if (attacher.isSlipping() && mViewPager != null) {
                // 拖拽时，以ViewPager的上下边界为准，不能显示超出边界
                HdrUtils.getGlobalVisibleRectF(viewPager, mGlobalVisibleRect, mGlobalVisiblePoint);
                // Example: the pager is visible 2000 tall and the rect is 2300 tall, so the rect's
                // top and bottom are clamped to the pager's.
                if (mGlobalVisibleRect.height() < rectF.height()) {
                    rectF.set(rectF.left, mGlobalVisibleRect.top,
                            rectF.right, mGlobalVisibleRect.bottom);
                }
            }
        }

        // 根据hdr信息设置图片内亮区的padding
        if (dataItem.getHdrMessage() != null && dataItem.getHdrMessage().getMaskHeight() > 0
                && dataItem.getHeight() > 0) {
            if (mIsMotionPlay) {
                // 动态照片播放状态不显示
                HdrUtils.setHdrBrightRegion(photoView, false);
                return;
            }
            // Scales the HDR message's padding from the item's dimensions to the drawable's;
            // rotated images divide by the item width instead. Example: drawable 1000 tall and
            // item height 4000 give 0.25, so a paddingX of 40 becomes 10.
            float offsetY;
            if (ExifUtil.isWidthHeightRotated(dataItem.getOrientation())) {
                offsetY = photoView.getDrawable().getIntrinsicHeight() * 1.0f / dataItem.getWidth();
            } else {
                offsetY = photoView.getDrawable().getIntrinsicHeight() * 1.0f / dataItem.getHeight();
            }
            HdrUtils.setHdrImageViewPadding(photoView,
                    dataItem.getHdrMessage().paddingX * offsetY,
                    dataItem.getHdrMessage().getPaddingY() * offsetY,
                    dataItem.getHdrMessage().paddingX * offsetY,
                    dataItem.getHdrMessage().getMaskHeight() * offsetY);
        } else {
            HdrUtils.setHdrImageViewPadding(photoView, 0, 0, 0, 0);
        }

        // For 0, ±90 and ±180 degrees, the view padding is half the difference between the display
        // rect and the corrected region. Example: 1200 against 1080 gives 60 on each side. Other
        // angles get no padding.
        if ((attacher.getRotate() == 0 || Math.abs(attacher.getRotate()) == 90 || Math.abs(attacher.getRotate()) == 180)
                && rectF.width() > 0 && rectF.height() > 0) {
            // 当图片旋转角度为0，90,180度时，矫正padding的值
            HdrUtils.setHdrViewPadding(photoView, (key.width() - rectF.width()) / 2,
                    (key.height() - rectF.height()) / 2);
        } else {
            HdrUtils.setHdrViewPadding(photoView, 0, 0);
        }

        HdrUtils.setHdrBrightRegion(photoView, true);
    }

    /**
     * 1. 获取View的visible区域
     * 2. 特殊入口View根据父View和屏幕位置判断是否可见
     * 3. 设置Dimmer区域
     *
     * @param view         需要显示的view
     * @param maskPosition 当前的Mask模式
     * @param maskTLRate   Dim区域的比例
     */
    public void updateHdrDimmer(View view, int maskPosition, float maskTLRate) {
        if (!isHdrEnable()) {
            return;
        }

        // GONE views are skipped; INVISIBLE views still pass and have their region marked as not
        // visible below.
        if (view == null || view.getVisibility() == View.GONE) {
            DefaultLogger.d("HDR=Manager::", "current view is null or gone");
            return;
        }
        if (!mHasChangeWholeDisplay) {
            return;
        }

        // 放映模式、拖拽中、分屏、自由窗口模式不显示
        if (mIsSlideShow || mIsSlipped || mIsInMultiWindow || mIsInFreeWindow) {
            return;
        }

        // 获取/缓存View的visible区域
        RectF rectF = null;
        if (mDisplayRectFArray.indexOfKey(view.hashCode()) >= 0) {
            rectF = mDisplayRectFArray.get(view.hashCode());
        }
        if (rectF == null) {
            rectF = new RectF();
            mDisplayRectFArray.put(view.hashCode(), rectF);
        }
        // The visible rectangle is written straight into the cached entry.
        HdrUtils.getGlobalVisibleRectF(view, rectF, mGlobalVisiblePoint);

        boolean isVisible = view.getVisibility() == View.VISIBLE && view.getHeight() > 0;

        if (view.getId() == R.id.special_type_enter_middle ||
                view.getId() == R.id.special_type_enter_right_right ||
                view.getId() == R.id.special_type_enter_right_left) {
            // 特殊入口View由父View控制透明和显隐
            View parent = getSpecialParent(view);
            if (parent != null) {
                isVisible = parent.getVisibility() == View.VISIBLE && parent.getAlpha() > 0;
                // When the view is wider than its visible part, the clipped side is extended back.
                // Example: width 300, visible 200 starting at 0, so left becomes -100.
                if (view.getWidth() > 0 && view.getWidth() > rectF.width()) {
                    if (rectF.left == 0) { // 在左侧，需要减去左侧的多余区域
                        rectF.set(rectF.left + rectF.width() - view.getWidth(), rectF.top, rectF.right, rectF.bottom);
                    } else if (rectF.right == mScreenWidth) { // 在右侧，需要加上右侧多余的区域
                        rectF.set(rectF.left, rectF.top, rectF.right + view.getWidth() - rectF.width(), rectF.bottom);
                    }
                }
            }

            view.getLocationOnScreen(mEnterViewPosition);
            // A view whose screen position is at or before the top-left corner on both axes counts
            // as not shown.
            if (mEnterViewPosition[0] <= 0 && mEnterViewPosition[1] <= 0) {
                // 屏幕位置不大于0时不显示
                isVisible = false;
            }
        }

        // 通用Dim高度比较
        if (rectF.height() >= (mScreenHeight / 2)) {
            DefaultLogger.d("HDR=Manager::", "Dim region error, current view height is "
                    + rectF.height() + ", screen height is " + mScreenHeight);
            return;
        }

        // Mask position 1 passes the rate as the first extra argument and 0 as the second, 2
        // passes it for both, and 0 uses the plain overload; other values set nothing.
        if (maskPosition == 1) {
            HdrUtils.setHdrDimRegion(view, rectF, isVisible, maskTLRate, 0f);
        } else if (maskPosition == 2) {
            HdrUtils.setHdrDimRegion(view, rectF, isVisible, maskTLRate, maskTLRate);
        } else if (maskPosition == 0) {
            HdrUtils.setHdrDimRegion(view, rectF, isVisible);
        }
    }

    public final View getSpecialParent(View view) {
        View parent = null;
        // The right entries sit two levels below the special_type_enter container and the middle
        // one sits directly under it; any other layout returns null, and updateHdrDimmer then
        // keeps the view's own visibility.
        if (view.getId() == R.id.special_type_enter_right_right || view.getId() == R.id.special_type_enter_right_left) {
            if (view.getParent() != null && view.getParent().getParent() instanceof View
                    && ((View) view.getParent().getParent()).getId() == R.id.special_type_enter) {
                parent = (View) view.getParent().getParent();
            }
        } else if (view.getId() == R.id.special_type_enter_middle) {
            if (view.getParent() instanceof View && ((View) view.getParent()).getId() == R.id.special_type_enter) {
                parent = (View) view.getParent();
            }
        }
        return parent;
    }

    public void attachActionAndBottomBar(FragmentActivity activity) {
        if (!isHdrEnable()) {
            return;
        }
        if (activity == null) {
            return;
        }
        // 添加底View下方的控件
        attachBottomBar(activity.findViewById(R.id.split_action_bar));
        // 添加ActionBar的控件

        attachActionBar(activity);
    }

    public void attachBottomBar(View actionBar) {
        // Not gated here; attachDimmerView checks isHdrEnable and the dimmer manager.
        if (actionBar != null) {
            // 添加底View下方的控件
            attachDimmerView(actionBar, 0, 0);
        }
    }

    public void detachBottomBar(View actionBar) {
        if (!isHdrEnable()) {
            return;
        }
        if (actionBar == null) {
            return;
        }

        if (mDimmerManager == null) {
            DefaultLogger.w("HDR=Manager::", "detachActionBar: mDimmerManager is null.");
            return;
        }
        // 释放加载的view
        mDimmerManager.releaseSpecialView(actionBar, 0, 0);
    }


    public void attachActionBar(FragmentActivity activity) {
        if (!isHdrEnable()) {
            return;
        }
        if (activity == null) {
            return;
        }
        DefaultLogger.d("HDR=Manager::", "attach actionbar done");
        // 添加ActionBar的控件
        View view = activity.findViewById(R.id.action_bar_container);
        attachDimmerView(view, 0, 0);
    }

    public void detachActionBar(FragmentActivity activity) {
        if (!isHdrEnable()) {
            return;
        }
        if (activity == null) {
            return;
        }
        DefaultLogger.d("HDR=Manager::", "detach actionbar done");
        View view = activity.findViewById(R.id.action_bar_container);
        if (mDimmerManager == null) {
            DefaultLogger.w("HDR=Manager::", "detachActionBar: mDimmerManager is null.");
            return;
        }
        // 释放加载的view
        mDimmerManager.releaseSpecialView(view, 0, 0);
    }

    public void attachDimmerView(View view, int maskPosition, float maskTLRate) {
        if (!isHdrEnable()) {
            return;
        }
        // Before attachPhotoPage on a non-XDR device the dimmer manager is null, so the view is
        // ignored.
        if (view == null || mDimmerManager == null) {
            return;
        }
        DefaultLogger.d("HDR=Manager::", "attachDimmerView " + view.getClass().getSimpleName());
        mDimmerManager.registerDimmerView(view, maskPosition, maskTLRate);
    }

    @Override
    public void onDataItemHdrParseFinish(final BaseDataItem dataItem) {
        if (dataItem != null) {
            DefaultLogger.w("HDR=Manager::", "onDataItemHdrParseFinish: "
                    + dataItem.getOriginalPath() + ", " + dataItem.isHdrPhotoRecognized()
                    + ", hdrMessage: " + dataItem.getHdrMessage());
        }

        // 判断返回的是否是当前显示的照片
        if (getCurrentItem() == null || dataItem == null) {
            return;
        }
        // 设备不支持hdr直接返回
        if (!isHdrEnable()) {
            return;
        }
        // Identity check: only the exact data item shown now triggers a refresh.
        if (dataItem == getCurrentItem().getDataItem()) {
            // 识别完成，刷新当前图片
            updateActiveItem();
        }
    }

    public void onResourceReady(Bitmap resource, PhotoPageItem pageItem) {
        if (getCurrentItem() == null || pageItem == null || pageItem.getDataItem() == null) {
            return;
        }
        // 设备不支持xdr或者没有图片也不管
        if (!isXdrEnable() || resource == null) {
            return;
        }
        // Bitmaps that arrive for a page no longer shown, or that are already recycled, are
        // ignored.
        if (getCurrentItem() != pageItem || resource.isRecycled()) {
            // 非当前显示的图片，直接返回
            return;
        }
        // Bitmap.hasGainmap reports whether the decoded bitmap carries a gain map.
        boolean hasGainMap = resource.hasGainmap();
        DefaultLogger.w("HDR=Manager::", "onResourceReady: " + pageItem.getDataItem()
        + ", hasGainmap: " + hasGainMap);
        if (hasGainMap) {
            IDataProvider iDataProvider = mDataProvider.get();
            // The item is flagged and pushed to the view model as the current item before the
            // window's colour mode is changed.
            pageItem.getDataItem().setXdrSupport(true);
            if (iDataProvider != null) {
                iDataProvider.getViewModelData().setCurrentDataItem(pageItem.getDataItem());
            }
            openHdrColorMode();
        }
    }

    public final void openHdrColorMode() {
        if (mViewPager == null) {
            return;
        }
        View view = mViewPager.get();
        if (view == null) {
            return;
        }
        DefaultLogger.d("HDR=Manager::", "openHdrColorMode start open!");
        GalleryActivity activity = ItemViewInfo.getActivityFromView(view);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // 当前不是hdr colorMode时将会开启
        int colorMode = window.getColorMode();
        // The mode changes only once; later gain-map pages find it already in HDR mode and leave
        // the gamma setting alone.
        if (colorMode != ActivityInfo.COLOR_MODE_HDR) {
            DefaultLogger.w("HDR=Manager::", "openHdrColorMode: 开启 hdr colorMode");
            window.setColorMode(ActivityInfo.COLOR_MODE_HDR);
            HdrUtils.setGainMapGammaEnable(window);
        }
    }

    /**
     * Static, so it holds no manager; each scroll goes to whichever manager getInstance returns at
     * that moment.
     */
    public static class InnerSpringScrollListener implements ViewCompatOnScrollChangeListener {

        /**
         * Scroll state changes are not used; only position changes refresh the bright regions.
         */
        @Override
        public void onStateChanged(int newState, int oldState, boolean performedOnCallbackPool) {
        }

        @Override
        public void onScrollChange(View v, int newScrollX, int newScrollY, int oldScrollX, int oldScrollY) {
            HdrManager.getInstance().onSprintScrolled();
        }
    }
}
