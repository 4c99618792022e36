/*
 * Plays a slideshow of local image files in a RelativeLayout using two stacked CarouseImageView2
 * layers: the bottom layer zooms in slowly while the top layer fades in over it, with an optional
 * cover layer and an optional segment overlay. updateMedias filters and installs the list, binds
 * the first frame and prefetches the next one. startAutoPlay or doAutoPlay starts the first zoom;
 * each zoom's end sends message 100 to mHandle, doBackToFrontChange swaps the layer references,
 * and doLoopNextPlay runs the next zoom and prefetches the following image. Play state is kept in
 * currentPlayState and broadcast to registered listeners, including an internal one that drops
 * pending messages and calls CarouseViewManager. The view tree's LifecycleOwner drives pause, stop
 * and destroy, and animatePlaying stops a second zoom from starting while one runs.
 */
package com.miui.gallery.carouse.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Size
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.miui.gallery.BaseConfig
import com.miui.gallery.biz.prefer.data.bean.ImageCropBBox
import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo
import com.miui.gallery.carouse.CarouseViewManager
import com.miui.gallery.carouse.listener.PlayStateChangeListener
import com.miui.gallery.carouse.utils.ViewAnimStream
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.BuildUtil
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.widget.RoundedImageView
import java.io.File
import miuix.animation.Folme

class GalleryCarouseView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), DefaultLifecycleObserver {
    //底面图
    internal var mDisplayingImage: CarouseImageView2? = null

    //顶面图
    private var mWillDisplayImage: CarouseImageView2? = null

    //封面图
    private var mCoverDisplayImage: CarouseImageView2? = null

    /**
     * Created in init with the main looper. sendNextPlayMsg posts message 100, startAutoPlay posts
     * 101 and sendLoopMsg posts 102. Several state paths remove pending 100 and 101.
     */
    private lateinit var mHandle: GalleryCarouseHandler

    //底图索引
    private var mFrontIndex = 0

    //顶图索引
    private var mBackIndex = 0

    //bindstart所显示封面图的index
    private var mCoverIndex = 0

    //封面图
    private var mCoverBitmap = null as Bitmap?

    //数据源的index
    private var mLoadIndex = 0

    //标记数据源播放动画执行中
    private var animatePlaying = false

    /**
     * Read only by onResume; when true, resuming the host lifecycle restarts the slideshow.
     */
    var bindStart = false

    //可见状态
    var isVisibility = false

    /**
     * The last cover passed to setCover whose file exists. updateMedias keeps it in the list, and
     * checkShowSegment compares its path with mSegmentPath.
     */
    private var mCoverImagePreferInfo: ImagePreferInfo? = null

    /**
     * Passed to every bindImage call; set by setImageCropType and may stay null.
     */
    private var mImageCropBBox: ImageCropBBox? = null

    /**
     * Cached in initView and used as this view's key for CarouseViewManager.playCache and
     * stopCache.
     */
    private var mHashCode: Int? = null

    /**
     * Compared with realIndex in handleSegment; -1 means no segment. When a segment view is bound,
     * updateMedias moves it to the start position.
     */
    private var mSegmentIndex = -1

    /**
     * Cover path that the segment belongs to; checkShowSegment fades the overlay in only when the
     * current cover has this path.
     */
    private var mSegmentPath: String? = null

    /**
     * Overlay that fades and zooms in step with the slide at mSegmentIndex. It stays null until
     * bindSegmentView and again after clearSegment.
     */
    private var mSegmentView: RoundedImageView? = null

    var lastLoopTimeMillis = System.currentTimeMillis()

    /**
     * The slide list. updateMedias replaces it with the caller's own list object, and
     * getMediaInfos hands the same object out. findAvailableImagePreferInfo prunes missing files
     * from it in place, so positions can shift between calls.
     */
    internal var mImagePreferInfos = mutableListOf<ImagePreferInfo>()

    /**
     * The internal listener's log text names -1 as idle, 1 as playing and 3 as stopped.
     * updateMedias also treats 2 as an active state. Every change is reported through
     * deliverPlayStateChange with the old and new values.
     */
    var currentPlayState = -1

    /**
     * Notified in list order. Registration inserts at the front, so the most recently registered
     * listener hears each change first.
     */
    private val playStateChangeListeners = mutableListOf<PlayStateChangeListener>()

    /**
     * Built in initView. On stop and idle it removes pending message 100; on play it resets
     * animatePlaying and starts CarouseViewManager caching.
     */
    private var mInnerPlayStateChangeListener: PlayStateChangeListener? = null

    /**
     * Load style for prefetches made while looping. The first frame, the cover and the first
     * prefetch in updateMedias always use 1 instead.
     */
    private var mLoadStyle = 2

    /**
     * Zoom of the displaying layer; it is recreated on each step and cancelled before a new one is
     * built.
     */
    private var mViewAnimStream: ViewAnimStream? = null

    /**
     * Brings the displaying layer's alpha up to 1 when a step starts partway through its fade.
     */
    private var mAlphaCorrectionViewAnimStream: ViewAnimStream? = null

    /**
     * Fade-in and zoom of the incoming layer. It is cancelled at the start of a looping step and
     * when the displaying layer's zoom ends in the late-start branch.
     */
    private var mWillViewAnimStream: ViewAnimStream? = null

    /**
     * Called with the bitmap, position and path of the image that becomes visible.
     */
    private var showNextListener: ((bitmap: Bitmap?, index: Int, uri: String?) -> Unit)? = null

    /**
     * Passed as the last argument to every bindImage call.
     */
    private var imagePreLoadListener: ((bitmap: Bitmap?) -> Any?)? = null

    /**
     * Called when a cross-fade starts, with its duration in milliseconds and the result objects of
     * the outgoing and incoming layers. The cover path passes a duration of 0 and no outgoing
     * result.
     */
    private var startAlphaAnimationListener: ((oldTime: Long, old: Any?, new: Any?) -> Unit?)? =
        null

    /**
     * Creates the handler on the main looper, then builds the layers and the internal listener.
     */
    init {
        Looper.getMainLooper().let {
            mHandle = GalleryCarouseHandler(this, it)
        }
        initView()
    }

    /**
     * Acts only when a cover bitmap has loaded and the cover layer is not already visible. The
     * layer is then raised above both slide layers, or attached if it never was, so it hides the
     * slide underneath.
     */
    fun checkShowCoverImage() {
        if (mCoverBitmap != null && mCoverDisplayImage != null && mCoverDisplayImage!!.getVisibility() != VISIBLE) {
            Folme.useAt(mCoverDisplayImage!!).visible().show()
            if (indexOfChild(mCoverDisplayImage) != -1) {
                mCoverDisplayImage!!.bringToFront()
            } else {
                addView(mCoverDisplayImage)
            }
        }
    }

    /**
     * When the new cover has the same path as the current one, nothing is reloaded. The stored
     * info is refreshed, the cached bitmap is reported again, the segment is re-shown, the cover
     * is shown if the list is too short to play, and the method returns false. A different path
     * binds the new cover and returns true.
     */
    fun handleValidCover(coverImagePreferInfo: ImagePreferInfo): Boolean {
        if (TextUtils.equals(mCoverImagePreferInfo?.filePath, coverImagePreferInfo.filePath)) {
            mCoverImagePreferInfo = coverImagePreferInfo
            DefaultLogger.d(
                "GalleryCarouseView2",
                "setCover mCoverImagePreferInfo == coverImagePreferInfo $coverImagePreferInfo"
            )
            showNextListener?.invoke(mCoverBitmap, mCoverIndex, coverImagePreferInfo.filePath)
            checkShowSegment()
            if (mImagePreferInfos.size < canStartCount) checkShowCoverImage()
            return false
        }
        // Runs before the new info is stored, so it can only reveal a previous cover whose bitmap
        // is already cached.
        checkShowCoverImage()
        mCoverImagePreferInfo = coverImagePreferInfo
        // The cover layer is created lazily on first use and then made visible through Folme.
        if (mCoverDisplayImage == null) mCoverDisplayImage = createDisplayView()
        if (mCoverDisplayImage == null || mCoverDisplayImage!!.getVisibility() != VISIBLE) {
            if (mCoverDisplayImage != null) Folme.useAt(mCoverDisplayImage!!).visible().show()
        }
        // Binds with load style 1. On success, the block caches the bitmap, reports it with
        // mFrontIndex, and tells the fade listener there is no outgoing layer and a zero duration.
        mCoverDisplayImage?.bindImage(
            false,
            coverImagePreferInfo,
            mImageCropBBox,
            1,
            {
                DefaultLogger.d("GalleryCarouseView2", "setCoverPreferImagePrefer  bindImage successBlock")
                mCoverBitmap = mCoverDisplayImage?.mBitmap
                showNextListener?.invoke(
                    mCoverDisplayImage?.mBitmap,
                    mFrontIndex,
                    coverImagePreferInfo.filePath
                )
                startAlphaAnimationListener?.invoke(0L, null, mCoverDisplayImage?.result)
                checkShowSegment()
            },
            null,
            imagePreLoadListener
        )
        // Raises or attaches the cover layer right after the load starts, so it covers the slides
        // before its bitmap arrives.
        mCoverDisplayImage?.let {
            if (indexOfChild(it) != -1) {
                it.bringToFront()
            } else {
                addView(mCoverDisplayImage)
            }
        }
        return true
    }

    /**
     * Resets the layer to scale 1 and alpha 0 so it stays invisible until a fade raises it, then
     * binds the image at nextRealIndex. The lookup always uses the first-animation rules, so
     * nothing is bound when only one image remains or the next position equals mFrontIndex.
     * isFirstAniInfo only goes to bindImage. Example: 3 images, mFrontIndex 2, mBackIndex 3 gives
     * position 0.
     */
    fun prefetchNextDisplay(
        willDisplayImage: CarouseImageView2, isFirstAniInfo: Boolean, loadStyle: Int
    ) {
        willDisplayImage.scaleX = SCALE_ORIGIN
        willDisplayImage.scaleY = SCALE_ORIGIN
        willDisplayImage.alpha = 0f
        var imagePreferInfo = findAvailableImagePreferInfo(nextRealIndex(), true)
        imagePreferInfo?.let {
            DefaultLogger.d(
                "GalleryCarouseView2",
                "prefetchNextDisplay uri = [${it.filePath}] index = [$mBackIndex] this = ${hashCode()}"
            )
            willDisplayImage.bindImage(isFirstAniInfo, it, mImageCropBBox, loadStyle, {
                DefaultLogger.d("GalleryCarouseView2", "prefetchNextDisplay  bindImage successBlock")
            }, null, imagePreLoadListener)
        }
        // Attached as the last child, so the prefetched layer draws above the displaying layer.
        if (indexOfChild(willDisplayImage) == -1) {
            addView(willDisplayImage)
        }
    }

    /**
     * update media list
     */
    fun updateMedias(temp: MutableList<ImagePreferInfo>) {
        // Filters the caller's list in place, adopts it as the slide list, resets play state to
        // idle, binds the first frame and, if there are enough images, prefetches the second.
        // Otherwise it leaves the cover showing.
        DefaultLogger.d("GalleryCarouseView2", "updateImagePreferInfos origin size = ${temp.size}")
        // Entries with empty or missing paths are dropped first, so a list whose files are all
        // missing takes the clear-and-stop path below.
        temp.removeIf {
            it.filePath.isNullOrEmpty() || !fileExist(it.filePath)
        }
        DefaultLogger.d("GalleryCarouseView2", "upateImagePreferInfos remove file not exist and null data after size =${temp.size}")
        // If BaseMiscUtil.isValid rejects the filtered list, the old list is emptied and state
        // moves to 3. The layers keep what they show.
        if (!BaseMiscUtil.isValid(temp)) {
            //invalid list clear, and pause loop msg
            mImagePreferInfos.clear()
            stop()
            return
        }
        mImagePreferInfos = temp
        var startLoadIndex = 0
        // Keeps the cover in the list. If the cover is present, playback starts at its position;
        // for example, cover at position 2 of 5 gives mLoadIndex 2. If it is absent, it is
        // inserted at position 0 and mLoadIndex is left as it was.
        if (mCoverImagePreferInfo != null && mCoverImagePreferInfo?.filePath!!.length > 0 && fileExist(
                mCoverImagePreferInfo?.filePath
            )
        ) {
            // do not reload index if include cover image
            var findSameIndex = - 1
            for((curIndex, item) in temp.withIndex()) {
                if (mCoverImagePreferInfo?.filePath == item.filePath) {
                    findSameIndex = curIndex
                    break
                }
            }
            if (findSameIndex > - 1) {
                mLoadIndex = findSameIndex
                DefaultLogger.i(
                    "GalleryCarouseView2",
                    "updateImagePreferInfos mCoverImagePreferInfo = ${mCoverImagePreferInfo!!.filePath}   contains true  mLoadIndex = ${mLoadIndex}"
                )
            } else {
                DefaultLogger.i(
                    "GalleryCarouseView2",
                    "updateImagePreferInfos mCoverImagePreferInfo = ${mCoverImagePreferInfo!!.filePath}   contains false "
                )
                mImagePreferInfos.add(0, mCoverImagePreferInfo!!)
            }
        }
        val size = mImagePreferInfos.size
        //if include cover image, no need reload
        if (mLoadIndex >= 0 && mLoadIndex < size) {
            if (mSegmentView != null) {
                mSegmentIndex = mLoadIndex
            }
            startLoadIndex = mLoadIndex
        }
        // Active states are stopped first: stopAutoPlay removes message 101 and reports 3 unless
        // already stopped. State is then forced to -1 and reported, so the internal listener drops
        // pending message 100.
        val oldState = currentPlayState
        when (oldState) {
            1, 2, 3 -> {
                stopAutoPlay()
            }

            else -> {

            }
        }
        currentPlayState = -1
        deliverPlayStateChange(oldState, -1)
        // The displaying layer is recreated if clear() dropped it. The first frame is then bound
        // at startLoadIndex by handleFirstFrame, which posts the bind to the view's message queue.
        if (mDisplayingImage == null) {
            mDisplayingImage = createDisplayView()
        }
        mDisplayingImage?.let {
            if (indexOfChild(mDisplayingImage) == -1) {
                addView(mDisplayingImage)
            }
            mFrontIndex = startLoadIndex
            handleFirstFrame(it)
        }
        //这里需要根据config配置最小播放数加载
        if (mImagePreferInfos.size >= canStartCount) {
            if (mWillDisplayImage == null) {
                mWillDisplayImage = createDisplayView()
                mWillDisplayImage?.alpha = 0f
            }
            mWillDisplayImage?.let {
                mBackIndex = mFrontIndex + 1
                prefetchNextDisplay(it, true, loadStyle = 1)
            }
        } else {
            checkShowCoverImage()//when do not enough must show cover image
            if (mHandle.hasMessages(100))
                mHandle.removeMessages(100)
            if (mWillDisplayImage != null) {
                mWillDisplayImage?.clear()
                removeView(mWillDisplayImage)
                mWillDisplayImage = null
            }
        }
    }

    /**
     * Only stores the flag; it has no immediate effect and is read by onResume.
     */
    fun bindStart(isAutoPlay: Boolean) {
        bindStart = isAutoPlay
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * The spare is added before the displaying layer, so the displaying layer draws on top at
     * first. The internal listener is registered here; because registration inserts at the front,
     * listeners registered later are notified before it.
     */
    private fun initView() {
        mHashCode = hashCode()
        DefaultLogger.d("GalleryCarouseView2", "initView this = ${hashCode()}")
        mDisplayingImage = createDisplayView()
        mWillDisplayImage = createDisplayView()
        addView(mWillDisplayImage)
        addView(mDisplayingImage)
        mInnerPlayStateChangeListener = object : PlayStateChangeListener {
            override fun onPlayStateChange(oldState: Int, newState: Int, index: Int) {
                when (newState) {
                    // Stop drops a pending next step and tells CarouseViewManager to stop caching
                    // for this view's key.
                    3 -> {
                        DefaultLogger.d("GalleryCarouseView2", "currentPlayState STATE_STOP stop")
                        if (mHandle.hasMessages(100))
                            mHandle.removeMessages(100)
                        mHashCode?.let { CarouseViewManager.stopCache(it) }
                    }

                    // Clearing the flag here lets doAutoPlay's animatePlaying check, which runs
                    // after this delivery, start a fresh zoom.
                    1 -> {
                        animatePlaying = false
                        mHashCode?.let {currentViewId ->
                            CarouseViewManager.playCache(currentViewId, this@GalleryCarouseView)
                        }
                        DefaultLogger.d("GalleryCarouseView2", "startAutoPlay currentState STATE_PLAYING play")
                    }

                    -1 -> {
                        // Idle only removes a pending next step; it does not touch caching.
                        DefaultLogger.d("GalleryCarouseView2", "currentPlayState STATE_IDLE stop")
                        if (mHandle.hasMessages(100))
                            mHandle.removeMessages(100)
                    }
                    else -> {}
                }
            }
        }
        registerPlayStateChangeListener(mInnerPlayStateChangeListener!!)
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registers with the view tree's LifecycleOwner found at attach time. If there is none,
        // the lifecycle callbacks below never fire and playback depends on startSliderShow and
        // pauseSliderShow.
        findViewTreeLifecycleOwner()?.let { lifecycleOwner: LifecycleOwner ->
            lifecycleOwner.lifecycle?.addObserver(
                this
            )
        }
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removes the observer on detach, so a detached view stops reacting to its host. destroy
        // is not called here.
        findViewTreeLifecycleOwner()?.let { lifecycleOwner: LifecycleOwner ->
            lifecycleOwner.lifecycle?.removeObserver(
                this
            )
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        // Pausing goes through stopAutoPlay, so the state becomes 3 and pending step messages are
        // dropped.
        pause()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Restarts only when bindStart is set. startSliderShow also needs isVisibility, which
        // onStart has already set by this point.
        if (bindStart) startSliderShow()
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        isVisibility = true
    }

    override fun onStop(owner: LifecycleOwner) {
        // Visibility is cleared before stopping, so any startSliderShow call during the stop
        // delivery does nothing.
        isVisibility = false
        stop()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Host destruction clears the list, listeners, animations and messages through destroy.
        destroy()
    }

    fun setLoadIndex(index: Int) {
        // Takes effect only at the next updateMedias, and only if the index lies inside the new
        // list.
        this.mLoadIndex = index
    }

    /**
     * 注册播放状态监听器
     */
    fun registerPlayStateChangeListener(listener: PlayStateChangeListener) {
        // A listener already registered, by equality, is ignored; a new one goes to the front.
        if (!playStateChangeListeners.contains(listener)) {
            playStateChangeListeners.add(0, listener)
        }
    }

    fun startSliderShow() {
        // Does nothing before onStart or after onStop.
        if (isVisibility) startAutoPlay()
    }

    fun pauseSliderShow() {
        pause()
    }

    private fun pause() {
        // Both pause and pauseSliderShow end in stopAutoPlay.
        stopAutoPlay()
    }

    fun deliverPlayStateChange(oldState: Int, newState: Int) {
        // Reports the raw mFrontIndex, not realIndex, to every listener.
        for (listener in playStateChangeListeners) {
            listener.onPlayStateChange(oldState, newState, mFrontIndex)
        }
    }

    /**
     * 设置轮播裁剪类型
     * @param cropType 裁剪区域
     */
    fun setImageCropType(cropType: ImageCropBBox) {
        // Only binds made after this call use the new crop box.
        mImageCropBBox = cropType
    }

    /**
     * 设置轮播封面
     */
    fun setCover(coverImagePreferInfo: ImagePreferInfo?): Boolean {
        // A null cover, an empty path or a missing file leaves everything unchanged and returns
        // true. Otherwise the result comes from handleValidCover.
        if (coverImagePreferInfo == null || coverImagePreferInfo.filePath.isNullOrEmpty() || !fileExist(
                coverImagePreferInfo.filePath
            )
        ) {
            DefaultLogger.d("GalleryCarouseView2", "coverImagePreferInfo is null or file not exist return")
            return true
        }
        return handleValidCover(coverImagePreferInfo)
    }

    /**
     * 清理数据源
     * 1.清理顶图mWillDisplayImage
     * 2.清理数据ImagePreferInfos
     */
    fun clearMediaInfos() {
        // Drops a pending next step, clears and detaches the spare layer but keeps its reference,
        // then empties the list. The displaying layer and play state are left unchanged.
        if (mHandle.hasMessages(100))
            mHandle.removeMessages(100)
        if (mWillDisplayImage != null) {
            mWillDisplayImage?.clear()
            removeView(mWillDisplayImage)
        }
        mImagePreferInfos.clear()
    }

    /**
     * 处理完全清理时
     * 界面清理，释放资源
     */
    fun clear() {
        // Detaches and drops both slide layers; the cover layer and the list stay. updateMedias
        // and doLoopNextPlay recreate the layers when they need them.
        if (mDisplayingImage != null) {
            removeView(mDisplayingImage)
            mDisplayingImage = null
        }
        if (mWillDisplayImage != null) {
            removeView(mWillDisplayImage)
            mWillDisplayImage = null
        }
    }

    /**
     * Fades the segment overlay from 0 to 1 over TRANSITION_DURATION when the current cover's path
     * matches the segment path.
     */
    fun checkShowSegment() {
        mCoverImagePreferInfo?.let {
            if (it.filePath == mSegmentPath && mSegmentView != null) {
                ViewAnimStream.create().with(mSegmentView)
                    .alpha(ALPHA_ORIGIN, ALPHA_TARGET)
                    .duration(TRANSITION_DURATION).interpolator(LinearInterpolator())
                    .start()
            }
        }
    }

    fun fileExist(filePath: String?): Boolean {
        // A null or empty path returns false without touching the file system.
        return if (filePath.isNullOrEmpty()) false else File(filePath).exists()
    }

    public fun getMediaInfos(): MutableList<ImagePreferInfo> {
        // Returns the live list, so changes by the caller affect the slideshow directly.
        return mImagePreferInfos
    }

    /**
     * First prunes missing files from the list in place. For a first animation it needs more than
     * one item, an index different from mFrontIndex, and an index inside the list; otherwise it
     * returns null. In the other mode, an index past the end resets mFrontIndex to 0 and returns
     * the first item; for example, index 3 with 3 items gives item 0. Null comes back only for an
     * empty list.
     */
    fun findAvailableImagePreferInfo(index: Int, isFirstAniInfo: Boolean): ImagePreferInfo? {
        mImagePreferInfos.removeIf {
            it.filePath.isNullOrEmpty() || !fileExist(it.filePath)
        }
        DefaultLogger.d("GalleryCarouseView2", "findAvailableImagePreferInfo remove null and not exist after size =${mImagePreferInfos.size}")
        return if (isFirstAniInfo) {
            if (mImagePreferInfos.size > 1 && index != mFrontIndex && index < mImagePreferInfos.size) {
                mImagePreferInfos[index]
            } else null
        } else {
            if (mImagePreferInfos.isNotEmpty()) {
                if (index < mImagePreferInfos.size) {
                    mImagePreferInfos[index]
                } else {
                    mFrontIndex = 0
                    mImagePreferInfos[mFrontIndex]
                }
            } else {
                null
            }
        }
    }

    /**
     * The parameter shadows the field of the same name. The bind is posted, and its success hides
     * the cover, so the cover stays up until the first slide is ready.
     */
    fun handleFirstFrame(mDisplayingImage: CarouseImageView2) {
        findAvailableImagePreferInfo(mFrontIndex, false)?.let {
            mDisplayingImage.post {
                mDisplayingImage.bindImage(
                    true,
                    it,
                    mImageCropBBox,
                    1,
                    {
                        DefaultLogger.d("GalleryCarouseView2", "handleFirstFrame  bindImage successBlock")
                        hideCoverImage()
                    }, null,
                    imagePreLoadListener
                )
            }
        }
    }

    /**
     * Runs one loop step. With fewer than canStartCount images, it leaves the cover and segment
     * showing. With a ready displaying layer, it starts the zoom and cross-fade, then replaces the
     * spare layer with a fresh prefetch. Otherwise it retries through message 102.
     */
    fun doLoopNextPlay()
    {
        val size: Int = mImagePreferInfos.size
        if (size < canStartCount) {
            DefaultLogger.d(
                "GalleryCarouseView2",
                "mMediaInfos size less then " + canStartCount + " can not doLoopNextPlay"
            )
            checkShowCoverImage()
            checkShowSegment()
            return
        }
        if (mDisplayingImage != null) {
            // Only a layer whose image is ready is animated; otherwise the else branch schedules a
            // retry.
            if (mDisplayingImage!!.inValid) {//交换前后图的动画添加
                // Returns while the previous zoom still runs, so two zooms never overlap on one
                // layer.
                if (animatePlaying) {
                    DefaultLogger.d("GalleryCarouseView2", "doLoopNextPlay animatePlaying == true no looper")
                    return
                }
                hideCoverImage()

                //显示的同时做消息回调
                showNextListener?.invoke(mDisplayingImage!!.mBitmap, realIndex(), mDisplayingImage!!.mUri)
                // Remaining fade time at alpha speed. Alpha 0.4 gives (1 - 0.4) / (1/300) = 180
                // ms; alpha 1 gives 0, leaving an opaque layer as it is.
                val stillLeastDuration: Long = ((ALPHA_TARGET - mDisplayingImage!!.alpha * 1.0) / SPEED_ALPHA).toLong()
                mAlphaCorrectionViewAnimStream?.cancel()
                mAlphaCorrectionViewAnimStream = ViewAnimStream.create()
                mAlphaCorrectionViewAnimStream?.with(mDisplayingImage)
                    ?.alpha(ALPHA_TARGET)
                    ?.duration(stillLeastDuration)?.interpolator(LinearInterpolator())
                    ?.start()
                // Old streams are cancelled before animatePlaying is set, because their cancel
                // callbacks clear the flag.
                mWillViewAnimStream?.cancel()
                mViewAnimStream?.cancel()
                mViewAnimStream = ViewAnimStream.create()
                if (mViewAnimStream != null) {
                    DefaultLogger.d("GalleryCarouseView2", "doLoopNextPlay set animatePlaying == true")
                    animatePlaying = true //动画开启标记
                    val displayingImage = mDisplayingImage!!
                    val scaleX = mDisplayingImage!!.scaleX
                    // The branch depends on the current scale. Below SCALE_MID_TARGET (about
                    // 1.0909), the layer zooms to that point at SPEED_SCALE and then cross-fades.
                    // Example: scale 1.0 needs 0.0909 / (0.1/3300) = 3000 ms, and scale 1.05 needs
                    // about 1350 ms.
                    if (scaleX < SCALE_MID_TARGET) {
                        // 缩放到拐点的剩余时间 (SCALE_MID_TARGET - scaleX) / SPEED_SCALE
                        val accelerationDuration = ((SCALE_MID_TARGET - scaleX) / SPEED_SCALE).toLong()
                        // The segment overlay gets the same duration, so its zoom follows the
                        // slide's.
                        handleSegment(accelerationDuration)
                        mViewAnimStream!!.with(mDisplayingImage)
                            .scale(SCALE_MID_TARGET).duration(accelerationDuration)
                            .interpolator(LinearInterpolator())
                            .onAnimationEnd { _: Any?, _: Any? ->
                                if (mWillDisplayImage != null && mWillDisplayImage!!.inValid) {
                                    //当底面的正在播放但已经播放一定距离后，且设置好第二张图并且发现有效时候，图片入场再直接触发loop
                                    checkHideSegment(TRANSITION_DURATION)
                                    // At the midpoint, if the spare is ready: the segment hides,
                                    // the listener is told, and over 300 ms the spare fades 0 to 1
                                    // and zooms to SCALE_MID_FIRST_TARGET while the displaying
                                    // layer zooms to 1.1. mWillDisplayImage is read when the mid
                                    // zoom ends, so it is the view the prefetch block below
                                    // created.
                                    startAlphaAnimationListener?.invoke(
                                        TRANSITION_DURATION,
                                        displayingImage.result,
                                        mWillDisplayImage?.result
                                    )
                                    mWillViewAnimStream = ViewAnimStream.create()
                                    mWillViewAnimStream!!.with(mWillDisplayImage)
                                        .alpha(ALPHA_ORIGIN, ALPHA_TARGET)
                                        .duration(TRANSITION_DURATION).interpolator(LinearInterpolator())
                                        .onAnimationEnd { _: Any?, _: Any? ->
                                            mSegmentView?.alpha = 0f
                                            // After the fade-in, the segment is reset to
                                            // transparent and unscaled, ready for its next match.
                                            mSegmentView?.scaleX = 1f
                                        }
                                        .onAnimationCancel { animator: Any?, map: Any? ->
                                            DefaultLogger.d(
                                                "GalleryCarouseView2",
                                                "doLoopNextPlay mid alpha = 1 mWillDisplayImage onAnimationCancel == false"
                                            )
                                            // A cancelled fade clears the flag so the next step is
                                            // not blocked.
                                            animatePlaying = false
                                        }
                                        .with(mWillDisplayImage)
                                        .scale(SCALE_MID_FIRST_TARGET)
                                        .duration(TRANSITION_DURATION)
                                        .interpolator(
                                            LinearInterpolator()
                                        ).onAnimationEnd { _: Any?, _: Any? ->
                                            animatePlaying = false
                                        }.onAnimationCancel { animator: Any?, map: Any? ->
                                            animatePlaying = false
                                        }.with(displayingImage)
                                        .scale(SCALE_FINAL_TARGET)
                                        .duration(TRANSITION_DURATION)
                                        .interpolator(
                                            LinearInterpolator()
                                        ).onAnimationEnd { _: Any?, _: Any? ->
                                            DefaultLogger.d(
                                                "GalleryCarouseView2",
                                                "doLoopNextPlay mid scale target imageView onAnimationEnd == false"
                                            )
                                            // Only the end of the outgoing layer's zoom schedules
                                            // the next step; the incoming layer's end only clears
                                            // the flag.
                                            animatePlaying = false
                                            sendNextPlayMsg()
                                        }.onAnimationCancel { animator: Any?, map: Any? ->
                                            DefaultLogger.d(
                                                "GalleryCarouseView2",
                                                "doLoopNextPlay mid scale target imageView onAnimationCancel == false"
                                            )
                                            animatePlaying = false
                                        }.start()
                                }else{
                                    // If the spare is not ready at the midpoint, the displaying
                                    // layer finishes its zoom to 1.1 over 300 ms with no
                                    // cross-fade, then the next step is scheduled.
                                    mViewAnimStream = ViewAnimStream.create()
                                    mViewAnimStream!!.with(displayingImage)
                                        .scale(SCALE_FINAL_TARGET)
                                        .duration(TRANSITION_DURATION)
                                        .interpolator(LinearInterpolator())
                                        .onAnimationEnd { _: Any?, _: Any? ->
                                            mSegmentView?.alpha = 0f
                                            mSegmentView?.scaleX = 1f
                                            animatePlaying = false
                                            DefaultLogger.d("GalleryCarouseView2","doLoopNextPlay mid scale target imageView onAnimationEnd == false")
                                            sendNextPlayMsg()
                                        }.onAnimationCancel { animator: Any?, map: Any? ->
                                            DefaultLogger.d("GalleryCarouseView2","doLoopNextPlay mid scale target imageView onAnimationCancel == false")
                                            animatePlaying = false
                                        }.start()
                                }
                            }.onAnimationCancel { _: Any?, _: Any? ->
                                DefaultLogger.d("GalleryCarouseView2","doLoopNextPlay mid scale mid target imageView onAnimationCancel == false")
                                // A cancelled mid zoom clears the flag but sends no message, so
                                // the loop waits until something else posts a step.
                                animatePlaying = false
                            }.start()
                    } else if (scaleX < SCALE_FINAL_TARGET) {
                        // 缩放剩余时间与按透明度速度计算的时间取较大值
                        val accelerationAlphaDuration = ((SCALE_FINAL_TARGET - scaleX) / SPEED_SCALE).toLong()
                        val accelerationDuration = ((SCALE_FINAL_TARGET - scaleX) / SPEED_ALPHA).toLong()
                        val moreLongDuration = accelerationAlphaDuration.coerceAtLeast(accelerationDuration)
                        handleSegment(moreLongDuration)
                        // A ready spare fades to 1 and zooms to SCALE_MID_FIRST_TARGET over the
                        // same duration as the outgoing layer's final zoom.
                        if (mWillDisplayImage != null && mWillDisplayImage!!.inValid) {
                            //当底面的正在播放但已经播放一定距离后，且设置好第二张图并且发现有效时候，图片入场再直接触发loop
                            mWillViewAnimStream = ViewAnimStream.create()
                            checkHideSegment(moreLongDuration)
                            startAlphaAnimationListener?.invoke(
                                moreLongDuration,
                                mDisplayingImage!!.result,
                                mWillDisplayImage!!.result
                            )
                            mWillViewAnimStream!!.with(mWillDisplayImage)
                                .alpha(ALPHA_TARGET)
                                .duration(moreLongDuration)
                                .interpolator(LinearInterpolator())
                                .onAnimationEnd { _: Any?, _: Any? ->
                                    DefaultLogger.d(
                                        "GalleryCarouseView2",
                                        "doLoopNextPlay final mWillDisplayImage alpha target onAnimationEnd animatePlaying = false"
                                    )
                                }.onAnimationCancel { animator: Any?, map: Any? ->
                                DefaultLogger.d(
                                    "GalleryCarouseView2",
                                    "doLoopNextPlay final mWillDisplayImage alpha target onAnimationCancel animatePlaying = false"
                                )
                                animatePlaying = false
                            }.with(mWillDisplayImage).scale(SCALE_MID_FIRST_TARGET).duration(moreLongDuration)
                                .interpolator(
                                    LinearInterpolator()
                                ).onAnimationEnd { _: Any?, _: Any? ->
                                animatePlaying = false
                            }.onAnimationCancel { animator: Any?, map: Any? ->
                                animatePlaying = false
                            }.start()
                        }
                        // When the outgoing zoom ends, whatever is left of the incoming stream is
                        // cancelled and the next step is scheduled.
                        mViewAnimStream!!.with(mDisplayingImage).scale(SCALE_FINAL_TARGET)
                            .duration(moreLongDuration).interpolator(LinearInterpolator())
                            .onAnimationEnd { _: Any?, _: Any? ->
                                mWillViewAnimStream?.cancel()
                                animatePlaying = false
                                DefaultLogger.d(
                                    "GalleryCarouseView2",
                                    "doLoopNextPlay final imageView scale target onAnimationEnd animatePlaying = false"
                                )
                                sendNextPlayMsg()
                            }
                            .onAnimationCancel { animator: Any?, map: Any? ->
                                DefaultLogger.d(
                                    "GalleryCarouseView2",
                                    "doLoopNextPlay final imageView scale target onAnimationCancel animatePlaying = false"
                                )
                                animatePlaying = false
                            }
                            .start()
                    } else {
                        // At or above 1.1 there is nothing left to zoom, so the next step is
                        // requested at once.
                        DefaultLogger.d(
                            "GalleryCarouseView2",
                            "doLoopNextPlay else not invalid animatePlaying = false"
                        )
                        animatePlaying = false
                        sendNextPlayMsg()
                    }
                }
                // After the animations start, the old spare is cleared and detached and a new view
                // is prefetched with mLoadStyle at mFrontIndex + 1. Attached last, the new view
                // draws above the displaying layer. This happens only with more than one image.
                if (mWillDisplayImage != null) { //保证图层顺序一致
                    mWillDisplayImage!!.clear()
                    removeView(mWillDisplayImage)
                    if (mImagePreferInfos.size > 1) {
                        mBackIndex = mFrontIndex + 1
                        mWillDisplayImage = createDisplayView()
                        prefetchNextDisplay(mWillDisplayImage!!, false, loadStyle = mLoadStyle)
                    }
                } else if (mImagePreferInfos.size > 1) {
                    mBackIndex = mFrontIndex + 1
                    mWillDisplayImage = createDisplayView()
                    prefetchNextDisplay(mWillDisplayImage!!, false, mLoadStyle)
                }
            } else {
                // The path is logged only when mFrontIndex is inside the list; the retry is
                // scheduled either way.
                if (mFrontIndex < mImagePreferInfos.size) {
                    val imagePreferInfo = mImagePreferInfos[mFrontIndex]
                    DefaultLogger.d(
                        "GalleryCarouseView2",
                        "doLoopNextPlay prefetch failed do wait time for loop failed uri =" + imagePreferInfo?.filePath
                    )
                }
                DefaultLogger.d(
                    "GalleryCarouseView2",
                    "doLoopNextPlay prefetch failed do wait time for loop failed index =$mFrontIndex"
                )
                sendLoopMsg()
            }
        }
    }

    /**
     * Fades the segment to transparent over the given time unless it already is, cancelling any
     * running view animation first.
     */
    fun checkHideSegment(moreLongDuration: Long) {
        if (mSegmentView?.alpha != ALPHA_ORIGIN) {
            mSegmentView?.animation?.cancel()
            ViewAnimStream.create().with(mSegmentView).alpha(ALPHA_ORIGIN)
                .duration(moreLongDuration).start()
        }
    }

    fun handleSegment(duration: Long) {
        // When the displayed slide is at the segment's position, the overlay zooms from its
        // current scale to 1.1 over the slide's duration and fades in over TRANSITION_DURATION if
        // not opaque. Otherwise it hides over TRANSITION_DURATION.
        if (realIndex() == mSegmentIndex && mSegmentView != null) {
            ViewAnimStream.create().with(mSegmentView)
                .scale(mSegmentView!!.scaleX, SCALE_FINAL_TARGET).duration(duration)
                .interpolator(LinearInterpolator()).start()
            if (mSegmentView?.alpha != ALPHA_TARGET) {
                ViewAnimStream.create().with(mSegmentView)
                    .alpha(ALPHA_TARGET).duration(TRANSITION_DURATION)
                    .interpolator(LinearInterpolator()).start()
            }
        } else {
            checkHideSegment(TRANSITION_DURATION)
        }
    }

    fun sendLoopMsg() {
        // Retries after 200 ms. Unlike sendNextPlayMsg, it does not remove an earlier pending 102
        // first.
        mHandle.sendEmptyMessageDelayed(
            102, 200L
        )
    }

    /**
     * Swaps references only; the child order in the layout does not change. The old displaying
     * layer becomes the spare and is set to alpha 0 unless it already was, so it cannot show over
     * the new one. The front counter then takes the back counter.
     */
    fun doBackToFrontChange() {
        //顶面图换图层到底部
        val floor = mDisplayingImage
        mDisplayingImage = mWillDisplayImage
        mWillDisplayImage = floor
        if (floor?.alpha != 0f) {
            mWillDisplayImage?.alpha = 0f
        }
        // The reset happens before the copy, so the later mFrontIndex + 1 in the prefetch cannot
        // overflow Int.
        if (mBackIndex >= Int.MAX_VALUE - 1) mBackIndex = 0 //计数防止越界
        mFrontIndex = mBackIndex
    }

    fun hideCoverImage() {
        // Hides the cover through Folme only if it is currently visible.
        if (mCoverDisplayImage != null && mCoverDisplayImage!!.getVisibility() == VISIBLE) {
            Folme.useAt(mCoverDisplayImage!!).visible().hide()
        }
    }

    fun stopAutoPlay() {
        // Drops a pending start retry, then moves to state 3. The internal listener removes
        // message 100 during that delivery, but only if the state was not already 3.
        if (mHandle.hasMessages(101))
            mHandle.removeMessages(101)
        stop()
    }

    fun startAutoPlay() {
        // Checks in order: a non-empty list, BuildUtil.isMiuiLiteV2() false, and at least
        // canStartCount images (otherwise the cover is shown). With both layers ready it plays
        // now; otherwise it replaces any pending 101 with one due in 200 ms.
        DefaultLogger.d("GalleryCarouseView2", "startAutoPlay this = ${hashCode()}")
        if (mImagePreferInfos.isEmpty()) {
            DefaultLogger.d("GalleryCarouseView2", "mMediaInfos isEmpty can not play")
            return
        }
        if (BuildUtil.isMiuiLiteV2()) {
            DefaultLogger.d("GalleryCarouseView2", "Lite not support carouse")
            return
        }
        if (mImagePreferInfos.size < canStartCount) {
            checkShowCoverImage()
            DefaultLogger.d("GalleryCarouseView2", "mMediaInfos size less then ${canStartCount} can not play")
            return
        }
        if (mDisplayingImage != null && mDisplayingImage!!.inValid && mWillDisplayImage != null && mWillDisplayImage!!.inValid) {
            doAutoPlay()
        } else {
            if (mHandle.hasMessages(101))
                mHandle.removeMessages(101)
            mHandle.sendEmptyMessageDelayed(
                101,
                200L
            )
        }
    }

    fun doAutoPlay() {
        // Refuses to go from state 1 to 1. Any other state becomes 1 and is reported first; the
        // internal listener's reset of animatePlaying runs before the check below.
        when (currentPlayState) {
            1 -> {
                DefaultLogger.e(
                    "GalleryCarouseView2",
                    "currentPlayState = $currentPlayState can not from playing -> playing"
                )
                return
            }

            else -> {
                val oldState = currentPlayState
                currentPlayState = 1
                deliverPlayStateChange(oldState, 1)
                // With too few images the state still becomes 1, but only the zoom is cancelled
                // and no step is scheduled.
                if (mImagePreferInfos.size < canStartCount) {
                    animatePlaying = false
                    mViewAnimStream?.cancel()
                } else {
                    // A pending next step is dropped because this call starts a zoom itself.
                    if (mHandle.hasMessages(100))
                        mHandle.removeMessages(100)
                    if (animatePlaying) {
                        DefaultLogger.d("GalleryCarouseView2", "doAutoPlay animatePlaying == true return")
                        return
                    }
                    // Any earlier alpha correction stops, even when the displaying layer turns out
                    // not to be ready.
                    mAlphaCorrectionViewAnimStream?.cancel()
                    //显示的同时做消息回调
                    if (mDisplayingImage != null) {
                        // Uses the same three scale branches as doLoopNextPlay. Here the spare is
                        // brought to front before fading in, and the segment hides over
                        // TRANSITION_DURATION - 30 = 270 ms at the midpoint.
                        if(mDisplayingImage!!.inValid) {
                            hideCoverImage()
                            showNextListener?.invoke(
                                mDisplayingImage!!.mBitmap,
                                realIndex(),
                                mDisplayingImage!!.mUri
                            )
                            mViewAnimStream = ViewAnimStream.create()
                            if (mViewAnimStream != null) {
                                animatePlaying = true
                                DefaultLogger.d("GalleryCarouseView2", "doAutoPlay set animatePlaying = true")
                                //中途开启时间校正值
                                val stillLeastDuration: Long =
                                    ((ALPHA_TARGET - mDisplayingImage!!.alpha * 1.0) / SPEED_ALPHA).toLong()

                                // Fades the displaying layer the rest of the way to opaque, timed
                                // as in doLoopNextPlay.
                                mAlphaCorrectionViewAnimStream?.cancel()
                                mAlphaCorrectionViewAnimStream = ViewAnimStream.create()
                                mAlphaCorrectionViewAnimStream?.with(mDisplayingImage)
                                    ?.alpha(ALPHA_TARGET)?.duration(stillLeastDuration)
                                    ?.interpolator(LinearInterpolator())
                                    ?.start()
                                val displayingImage = mDisplayingImage!!
                                val scaleX = mDisplayingImage!!.scaleX
                                if (scaleX < SCALE_MID_TARGET) {
                                    // 缩放到拐点的剩余时间 (SCALE_MID_TARGET - scaleX) / SPEED_SCALE
                                    val accelerationDuration = ((SCALE_MID_TARGET - scaleX) / SPEED_SCALE).toLong()
                                    handleSegment(accelerationDuration)
                                    mViewAnimStream!!.with(mDisplayingImage)
                                        .scale(SCALE_MID_TARGET).duration(accelerationDuration)
                                        .interpolator(LinearInterpolator())
                                        .onAnimationEnd { _: Any?, _: Any? ->
                                            if(mImagePreferInfos.size < canStartCount){
                                                // The list may have shrunk during the mid zoom; if
                                                // it is now below canStartCount, the cover and
                                                // segment stay up and no step follows.
                                                checkShowCoverImage()
                                                checkShowSegment()
                                                return@onAnimationEnd
                                            }
                                            if (mWillDisplayImage != null && mWillDisplayImage!!.inValid) {
                                                //当底面的正在播放但已经播放一定距离后，且设置好第二张图并且发现有效时候，图片入场再直接触发loop
                                                checkHideSegment(TRANSITION_DURATION - 30)
                                                // The listener is told 300 ms even though the
                                                // segment hide above uses 270 ms.
                                                startAlphaAnimationListener?.invoke(
                                                    TRANSITION_DURATION,
                                                    displayingImage.result,
                                                    mWillDisplayImage?.result
                                                )
                                                // Raising the spare makes it fade in over the
                                                // displaying layer whatever the child order is after
                                                // earlier swaps.
                                                mWillDisplayImage!!.bringToFront()
                                                mWillViewAnimStream = ViewAnimStream.create()
                                                mWillViewAnimStream!!.with(mWillDisplayImage)
                                                    .alpha(ALPHA_ORIGIN, ALPHA_TARGET)
                                                    .duration(TRANSITION_DURATION)
                                                    .interpolator(LinearInterpolator())
                                                    .onAnimationEnd { _: Any?, _: Any? ->
                                                        mSegmentView?.alpha = 0f
                                                        mSegmentView?.scaleX = 1f
                                                    }
                                                    .onAnimationCancel { animator: Any?, map: Any? ->
                                                        animatePlaying = false
                                                        DefaultLogger.d(
                                                            "GalleryCarouseView2",
                                                            "doAutoPlay mid mWillDisplayImage alpha 1 onAnimationCancel  animatePlaying = false"
                                                        )
                                                    }
                                                    .with(mWillDisplayImage)
                                                    .scale(SCALE_MID_FIRST_TARGET)
                                                    .duration(TRANSITION_DURATION)
                                                    .interpolator(
                                                        LinearInterpolator()
                                                    ).onAnimationEnd { _: Any?, _: Any? ->
                                                        animatePlaying = false
                                                    }.onAnimationCancel { animator: Any?, map: Any? ->
                                                        animatePlaying = false
                                                        DefaultLogger.d(
                                                            "GalleryCarouseView2",
                                                            "doAutoPlay mid mWillDisplayImage scale before onAnimationCancel  animatePlaying = false"
                                                        )
                                                    }.with(displayingImage)
                                                    .scale(SCALE_FINAL_TARGET)
                                                    .duration(TRANSITION_DURATION)
                                                    .interpolator(
                                                        LinearInterpolator()
                                                    ).onAnimationEnd { _: Any?, _: Any? ->
                                                        DefaultLogger.d(
                                                            "GalleryCarouseView2",
                                                            "doAutoPlay mid mWillDisplayImage onAnimationEnd  animatePlaying = false"
                                                        )
                                                        animatePlaying = false
                                                        sendNextPlayMsg()
                                                    }.onAnimationCancel { animator: Any?, map: Any? ->
                                                        DefaultLogger.d(
                                                            "GalleryCarouseView2",
                                                            "doAutoPlay mid mWillDisplayImage onAnimationCancel  animatePlaying = false"
                                                        )
                                                        animatePlaying = false
                                                    }.start()
                                            } else {
                                                mViewAnimStream =
                                                    ViewAnimStream.create()
                                                mViewAnimStream!!.with(displayingImage)
                                                    .scale(SCALE_FINAL_TARGET)
                                                    .duration(TRANSITION_DURATION)
                                                    .interpolator(LinearInterpolator())
                                                    .onAnimationEnd { _: Any?, _: Any? ->
                                                        DefaultLogger.d(
                                                            "GalleryCarouseView2",
                                                            "doAutoPlay mid imageView onAnimationEnd  animatePlaying = false"
                                                        )
                                                        animatePlaying = false
                                                        sendNextPlayMsg()
                                                    }.onAnimationCancel { animator: Any?, map: Any? ->
                                                        DefaultLogger.d(
                                                            "GalleryCarouseView2",
                                                            "doAutoPlay mid imageView onAnimationCancel  animatePlaying = false"
                                                        )
                                                        animatePlaying = false
                                                    }.start()
                                            }
                                        }.onAnimationCancel { _: Any?, _: Any? ->
                                            animatePlaying = false
                                        }.start()
                                } else if (scaleX < SCALE_FINAL_TARGET) {
                                    animatePlaying = true

                                    // 缩放剩余时间与按透明度速度计算的时间取较大值
                                    val accelerationAlphaDuration = ((SCALE_FINAL_TARGET - scaleX) / SPEED_SCALE).toLong()
                                    // The second time here uses the remaining alpha, (1.1 - alpha)
                                    // / SPEED_ALPHA. Alpha 1 gives 0.1 × 300 = 30 ms, so scale
                                    // 1.095 yields max(165, 30) = 165 ms.
                                    val accelerationDuration = ((SCALE_FINAL_TARGET - mDisplayingImage!!.alpha) / SPEED_ALPHA).toLong()
                                    val duration = accelerationAlphaDuration.coerceAtLeast(accelerationDuration)
                                    handleSegment(duration)
                                    if (mWillDisplayImage != null && mWillDisplayImage!!.inValid) {
                                        //当底面的正在播放但已经播放一定距离后，且设置好第二张图并且发现有效时候，图片入场再直接触发loop
                                        mWillDisplayImage!!.bringToFront()
                                        mWillViewAnimStream = ViewAnimStream.create()
                                        checkHideSegment(duration)
                                        startAlphaAnimationListener?.invoke(
                                            duration,
                                            mDisplayingImage!!.result,
                                            mWillDisplayImage!!.result
                                        )
                                        mWillViewAnimStream!!.with(mWillDisplayImage)
                                            .alpha(ALPHA_TARGET).duration(duration)
                                            .interpolator(LinearInterpolator())
                                            .onAnimationEnd { _: Any?, _: Any? ->
                                                mSegmentView?.alpha = 0f
                                                // After the fade-in completes, the segment overlay
                                                // is reset to transparent and unscaled.
                                                mSegmentView?.scaleX = 1f
                                                DefaultLogger.d(
                                                    "GalleryCarouseView2",
                                                    "doAutoPlay final mWillDisplayImage onAnimationEnd  animatePlaying = false"
                                                )
                                                animatePlaying = false
                                            }.onAnimationCancel { _: Any?, _: Any? ->
                                                DefaultLogger.d(
                                                    "GalleryCarouseView2",
                                                    "doAutoPlay final mWillDisplayImage onAnimationCancel  animatePlaying = false"
                                                )
                                                animatePlaying = false
                                            }.with(mWillDisplayImage).scale(SCALE_MID_FIRST_TARGET)
                                            .duration(duration).interpolator(
                                                LinearInterpolator()
                                            ).onAnimationEnd { _: Any?, _: Any? ->
                                                animatePlaying = false
                                            }.onAnimationCancel { _: Any?, _: Any? ->
                                                animatePlaying = false
                                            }.start()
                                    }
                                    // When the outgoing zoom ends, the incoming stream is
                                    // cancelled and the next step is scheduled.
                                    mViewAnimStream!!.with(mDisplayingImage).scale(SCALE_FINAL_TARGET)
                                        .duration(duration).interpolator(LinearInterpolator())
                                        .onAnimationEnd { _: Any?, _: Any? ->
                                            DefaultLogger.d(
                                                "GalleryCarouseView2",
                                                "doAutoPlay final imageView onAnimationEnd  animatePlaying = false"
                                            )
                                            mWillViewAnimStream?.cancel()
                                            animatePlaying = false
                                            sendNextPlayMsg()
                                        }
                                        .onAnimationCancel { _: Any?, _: Any? ->
                                            DefaultLogger.d(
                                                "GalleryCarouseView2",
                                                "doAutoPlay final imageView onAnimationCancel  animatePlaying = false"
                                            )
                                            animatePlaying = false
                                        }
                                        .start()
                                } else {
                                    // Already at or above 1.1, so the next step is requested at
                                    // once.
                                    animatePlaying = false
                                    sendNextPlayMsg()
                                }
                            }
                        }else{
                            // The displaying layer is not ready: the state stays 1 and a retry is
                            // posted as message 102.
                            if (mFrontIndex < mImagePreferInfos.size) {
                                val imagePreferInfo = mImagePreferInfos[mFrontIndex]
                                DefaultLogger.d(
                                    "GalleryCarouseView2",
                                    "doLoopNextPlay prefetch failed do wait time for loop failed uri =" + imagePreferInfo?.filePath
                                )
                            }
                            DefaultLogger.d(
                                "GalleryCarouseView2",
                                "doLoopNextPlay prefetch failed do wait time for loop failed index =$mFrontIndex"
                            )
                            sendLoopMsg()
                        }
                    }
                }
            }
        }
    }

    fun sendNextPlayMsg() {
        // Removing first keeps at most one next-step message queued. The new one is posted with no
        // delay.
        mHandle.removeMessages(100)
        mHandle.obtainMessage(100).sendToTarget()
    }

    /**
     * Maps the back counter into the list; for example, 4 with 3 images gives 1. Returns -1 on an
     * empty list.
     */
    fun nextRealIndex() = if (mImagePreferInfos.size > 0) mBackIndex % mImagePreferInfos.size else -1

    /**
     * Maps the front counter into the list the same way; returns -1 on an empty list.
     */
    fun realIndex() = if (mImagePreferInfos.size > 0) mFrontIndex % mImagePreferInfos.size else -1

    fun createDisplayView(): CarouseImageView2 {
        // Each layer fills the parent and center-crops its image.
        return CarouseImageView2(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        }
    }

    fun setLoadStyle(loadStyle: Int) {
        // Only prefetches made later in doLoopNextPlay use it.
        this.mLoadStyle = loadStyle
    }

    private fun stop() {
        // Does nothing when already stopped, so listeners never hear a repeated stop.
        if (currentPlayState == 3) {
            DefaultLogger.d("GalleryCarouseView2", "state can not stop to sop")
            return
        }
        val oldState = currentPlayState
        currentPlayState = 3
        deliverPlayStateChange(oldState, 3)
    }

    private fun destroy() {
        // The idle state is reported while listeners are still registered; only then is the list
        // of listeners emptied. Cancelling the three streams triggers their cancel callbacks,
        // which clear animatePlaying. Layers and the cover stay attached.
        if (mImagePreferInfos.isNotEmpty()) mImagePreferInfos.clear()
        val oldState = currentPlayState
        currentPlayState = -1
        deliverPlayStateChange(oldState, -1)
        if (playStateChangeListeners.isNotEmpty()) playStateChangeListeners.clear()
        mAlphaCorrectionViewAnimStream?.cancel()
        mAlphaCorrectionViewAnimStream = null
        mViewAnimStream?.cancel()
        mViewAnimStream = null
        mWillViewAnimStream?.cancel()
        mWillViewAnimStream = null
        // View.getHandler is null when the view is not attached, hence the safe call; mHandle is
        // cleared separately.
        handler?.removeCallbacksAndMessages(null)
        mHandle.removeCallbacksAndMessages(null)
    }

    /**
     * Shared by every instance; canStartCount is a mutable var, so changing it affects all
     * carousels.
     */
    companion object {
        const val TRANSITION_DURATION = 300L
        const val ALLOWDEVIATIONTIME = 700L // 动画偏差时间
        val SCALE_DURATION = 3300L // 动画基本时间
        const val SCALE_MID_DURATION = 3000L // 动画拐点基本时间（变速）
        const val SCALE_FINAL_TARGET = 1.1f // 动画最大放大比例
        const val SCALE_ORIGIN = 1.0f  // 动画最开始状态的比例系数
        const val ALPHA_TARGET = 1f // 动画最大不透明度比例
        const val ALPHA_ORIGIN = 0f  // 动画最开始状态的不透明度比例

        /**
         * 1 / 300 ≈ 0.00333 alpha per millisecond, so a full fade takes 300 ms. It is a Double
         * because of the × 1.0.
         */
        @JvmField
        val SPEED_ALPHA =
            (ALPHA_TARGET - ALPHA_ORIGIN) / TRANSITION_DURATION * 1.0 // 动画中透明度播放速度系数基数
        /**
         * 0.1 / 3300 ≈ 0.0000303 scale per millisecond, so a full zoom from 1.0 to 1.1 takes 3300
         * ms.
         */
        @JvmField
        val SPEED_SCALE =
            (SCALE_FINAL_TARGET - SCALE_ORIGIN) / SCALE_DURATION.toFloat()  // 动画中缩放播放速度系数基数
        /**
         * 1 + 3000 × 0.1/3300 ≈ 1.0909, the scale reached 300 ms before the end, which leaves
         * exactly TRANSITION_DURATION for the cross-fade and final zoom.
         */
        @JvmField
        val SCALE_MID_TARGET = 1.0f + SCALE_MID_DURATION * SPEED_SCALE // 动画拐点放大比例（变速）
        /**
         * 1 + 300 × 0.1/3300 ≈ 1.0091, the scale an incoming layer reaches during its fade. The
         * next step continues from there: (1.0909 - 1.0091) / SPEED_SCALE ≈ 2700 ms to the
         * midpoint.
         */
        @JvmField
        val SCALE_MID_FIRST_TARGET = 1.0f + TRANSITION_DURATION * SPEED_SCALE // 动画拐点放大比例（首次放大）

        /**
         * The minimum list size for playback. Below it, the cover stays up and no step runs.
         */
        var canStartCount = 3
    }

    fun bindSegmentView(segmentView: RoundedImageView, index: Int, segmentPath: String) {
        // Takes effect when handleSegment or checkShowSegment next runs.
        mSegmentView = segmentView
        mSegmentIndex = index
        mSegmentPath = segmentPath
    }

    fun clearSegment() {
        // Clears the overlay's bitmap before dropping the reference, and sets the index back to -1
        // so handleSegment never matches.
        mSegmentView?.setImageBitmap(null)
        mSegmentView = null
        mSegmentPath = null
        mSegmentIndex = -1
    }

    fun setSlideShowNextListener(showNextListener: (bitmap: Bitmap?, index: Int, uri: String?) -> Unit) {
        // Replaces any earlier listener; only one is kept.
        this.showNextListener = showNextListener
    }

    fun setSlideImagePreLoadListener(imageLoadListener: (bitmap: Bitmap?) -> Any?) {
        // Affects only binds started after this call.
        this.imagePreLoadListener = imageLoadListener
    }

    fun setSlideStartAlphaAnimationListener(startAlphaAnimationListener: (oldTime: Long, old: Any?, new: Any?) -> Unit?) {
        // Replaces any earlier listener; only one is kept.
        this.startAlphaAnimationListener = startAlphaAnimationListener
    }

    /**
     * Returns null without a displaying layer. When that layer is shown, the size is a square of
     * its shorter side, capped per axis by screen width and height; for example, a 1080×1500 view
     * on a 1080×2400 screen gives 1080×1080. Otherwise both sides are the screen's shorter side.
     */
    fun getDisplaySize(): Size? {
        return (mDisplayingImage?.let { floor ->
            if (floor.isShown()) {
                val imageSize = Integer.min(floor.width, floor.height).toDouble()
                Size(
                    imageSize.coerceAtMost(BaseConfig.ScreenConfig.getScreenWidth().toDouble()).toInt(),
                    imageSize.coerceAtMost(BaseConfig.ScreenConfig.getScreenHeight().toDouble()).toInt()
                )
            } else {
                Size(
                    BaseConfig.ScreenConfig.getScreenWidth().coerceAtMost(BaseConfig.ScreenConfig.getScreenHeight()),
                    BaseConfig.ScreenConfig.getScreenWidth().coerceAtMost(BaseConfig.ScreenConfig.getScreenHeight())
                )
            }
        })
    }
}
