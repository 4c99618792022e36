/*
 * Shows a card for photos taken on today's date in earlier years, in one of three states: a
 * sliding carousel, a smaller guide panel, or hidden. refreshData sets the date titles and submits
 * two background jobs. TodayOfYearJob's result returns through TodayOfYearHandler to onDataFinish,
 * which picks a state. updateState applies that state only when it or the photo list has changed.
 * QueryPreviousYearDataJob separately fills a path list that a click passes on. Refreshes come
 * from inflation, regaining window focus, media-table changes throttled to one per five seconds,
 * and a local on/off broadcast; observers are registered on attach and removed on detach.
 */
package com.miui.gallery.widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.card.scenario.DateUtils
import com.miui.gallery.card.scenario.TodayOfYearItemInfo
import com.miui.gallery.card.scenario.TodayOfYearUtils
import com.miui.gallery.card.scenario.TodayOfYearUtils.TodayOfYearInfo
import com.miui.gallery.card.ui.imageprefer.ImagePrefer
import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo
import com.miui.gallery.carouse.view.GalleryCarouseView
import com.miui.gallery.concurrent.Future
import com.miui.gallery.concurrent.FutureHandler
import com.miui.gallery.concurrent.ThreadPool
import com.miui.gallery.glide.GlideOptions
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.ui.featured.utils.FeaturedTrackUtils
import com.miui.gallery.util.DimensionUtils
import com.miui.gallery.util.FileUtil
import com.miui.gallery.util.GalleryTextBlurUtil
import com.miui.gallery.util.IntentUtil
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.glide.BindImageHelper
import com.miui.gallery.util.logger.DefaultLogger

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import miuix.animation.Folme

/**
 * The card owns its state, the last applied photo list and the path list for clicks; it is its own
 * click listener for both the carousel and the guide panel.
 */
class TodayOfYearCard(context: Context, attributeSet: AttributeSet?) : LinearLayout(context, attributeSet),
    View.OnClickListener {
    /**
     * Bound to the main looper, so the media observer's onChange, and the refreshData it calls,
     * run on the main thread.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())
    private var mMediaDataObserver: ContentObserver? = null
    private var mTodayOfYearHandler: TodayOfYearHandler? = null
    private var mSwitchReceiver: FunctionSwitchReceiver? = null

    private var mGuideView: View? = null
    private var mCarouselView: RoundedConstraintLayout? = null
    private var mYearTitle: BlendTextView? = null
    private var mDayTitle: BlendTextView? = null
    private var mIvCoverFull: ImageView? = null
    private var mIvCover1: ImageView? = null
    private var mIvCover2: ImageView? = null
    private var mIvCover3: ImageView? = null
    private var mGalleryCarouseView: GalleryCarouseView? = null

    /**
     * Makes initTitle run its font and blend setup once per card instance, however often NORMAL is
     * entered.
     */
    private var mHasInitTitle = false
    private var mCallback: OnTodayOfYearStateChangeCallback? = null
    /**
     * Starts as EMPTY, so a callback set before any query finishes is told EMPTY.
     */
    private var mState: State = State.EMPTY
    /**
     * The list last applied by updateState; checkUpdateState compares new results against it by
     * file path.
     */
    private val mItemInfoList = mutableListOf<TodayOfYearItemInfo>()
    /**
     * Written by QueryPreviousYearDataJob on a pool thread and read in onClick on the main thread;
     * both sides lock on the list itself.
     */
    private val mEmptyPathList = mutableListOf<String>()
    /**
     * Time of the last media change that caused a refresh; zero at first, so the first change
     * always refreshes.
     */
    private var mLastContentChangeTime: Long = 0
    /**
     * Left empty until initSwitchReceiver adds the action, which must happen before
     * registerDataObserver registers the receiver with it.
     */
    private val mWitchFilter = IntentFilter()

    /**
     * Path of the slide now on screen, updated by the carousel's next-slide listener and handed on
     * when the card is clicked.
     */
    private var mCurrentCarousePath: String = ""

    /**
     * Filled drawable shown when a guide thumbnail fails to load or has no source; -1 intrinsic
     * sizes mean it has no intrinsic size and takes the bounds of the ImageView.
     */
    private val mErrorBg = ShapeDrawable().apply {
        paint.apply {
            style = Paint.Style.FILL_AND_STROKE
            color = ResourceUtils.getColor(R.color.album_empty_cover_background)
            strokeWidth = DimensionUtils.getDimensionPixelSize(R.dimen.album_cover_stroke_size).toFloat()
        }
        intrinsicWidth = -1
        intrinsicHeight = -1
    }
    /**
     * No placeholder, so a cover stays blank while loading; autoClone lets later changes to these
     * options leave this shared instance unchanged.
     */
    private val mGuideRequestOptions =
        GlideOptions.microThumbOf().placeholder(null).error(mErrorBg).fallback(mErrorBg).autoClone()

    /**
     * Views must be looked up before the first refresh, because the query results are written into
     * them.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
        refreshData()
    }

    /**
     * Also creates the switch receiver; it must run before the view is attached, or
     * registerDataObserver finds no receiver to register.
     */
    fun initView() {
        mGuideView = findViewById(R.id.cl_today_of_year_guide)
        mCarouselView = findViewById(R.id.cl_carousel)
        mGalleryCarouseView = findViewById(R.id.carouse_view)
        mYearTitle = findViewById(R.id.btv_that_year_title)
        mDayTitle = findViewById(R.id.btv_date_of_year)
        mIvCoverFull = findViewById(R.id.iv_guide_cover_full)
        mIvCover1 = findViewById(R.id.iv_guide_cover1)
        mIvCover2 = findViewById(R.id.iv_guide_cover2)
        mIvCover3 = findViewById(R.id.iv_guide_cover3)

        // Applies Folme touch handling to the carousel and the guide panel, at scale 1f.
        Folme.useAt(mCarouselView).touch().setScale(1f).handleTouchOf(mCarouselView)
        Folme.useAt(mGuideView).touch().setScale(1f).handleTouchOf(mGuideView)

        mCarouselView?.setOnClickListener(this)
        mGuideView?.setOnClickListener(this)
        initSwitchReceiver()
    }

    fun initSwitchReceiver() {
        mSwitchReceiver = FunctionSwitchReceiver()
        mWitchFilter.addAction("com.miui.gallery.action.TODAY_OF_YEAR_FUNCTION")
    }

    /**
     * Moves the year title down by one of two dimension values, depending on the mode.
     */
    fun updateMargin(isNcMode: Boolean) {
        val layoutParams = mYearTitle?.layoutParams as ViewGroup.MarginLayoutParams
        if (isNcMode) {
            layoutParams.topMargin = ResourceUtils.getDimentionPixelsSize(R.dimen.assistant_today_of_year_carousel_title_margin_top_pad)
        } else {
            layoutParams.topMargin = ResourceUtils.getDimentionPixelsSize(R.dimen.assistant_today_of_year_carousel_title_margin_top)
        }
        mYearTitle?.layoutParams = layoutParams
    }

    /**
     * In this mode the carousel gets rounded corners of featured_card_radius; otherwise it gets
     * square corners. The title margin changes with it.
     */
    fun updateNCMode(isNcMode: Boolean) {
        DefaultLogger.d(TAG, "updateNCMode: $isNcMode")
        if (isNcMode) {
            mCarouselView?.setRadius(DimensionUtils.getDimensionPixelSize(R.dimen.featured_card_radius).toInt())
        } else {
            mCarouselView?.setRadius(0)
        }
        updateMargin(isNcMode)
    }

    fun startSliderShow() {
        mGalleryCarouseView?.startSliderShow()
    }

    fun pauseSliderShow() {
        mGalleryCarouseView?.pauseSliderShow()
    }

    /**
     * Runs only once, on the first switch into NORMAL. Locale matching uses exact Locale equality,
     * so e.g. en_US is not ENGLISH and gets the other text size and the default typeface.
     */
    fun initTitle() {
        DefaultLogger.d(TAG, "init title, mHasInitTitle=$mHasInitTitle")
        if (mHasInitTitle)
            return
        mHasInitTitle = true
        mYearTitle?.setDefaultColor(Color.WHITE)
        mYearTitle?.updateBlender(
            GalleryTextBlurUtil.DEFAULT_BLUR_RADIUS,
            GalleryTextBlurUtil.DEFAULT_BLEND_COLOR,
            GalleryTextBlurUtil.DEFAULT_BLEND_MODE
        )
        when (Locale.getDefault()) {
            Locale.SIMPLIFIED_CHINESE, Locale.ENGLISH -> {
                mYearTitle?.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ResourceUtils.getDimentionPixelsSize(R.dimen.assistant_today_of_year_carousel_title_text_size).toFloat()
                )
                mYearTitle?.setTypeface(
                    Typeface.createFromAsset(
                        resources.assets,
                        "fonts/MiSerifTextSC.ttf"
                    ), Typeface.BOLD
                )
            }
            Locale.TRADITIONAL_CHINESE -> {
                mYearTitle?.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ResourceUtils.getDimentionPixelsSize(R.dimen.assistant_today_of_year_carousel_title_text_size).toFloat()
                )
                mYearTitle?.setTypeface(
                    Typeface.createFromAsset(
                        resources.assets,
                        "fonts/MiSerifTextTC.ttf"
                    ), Typeface.BOLD
                )
            }
            else -> {
                // Other locales keep the view's typeface and only get a different text size.
                mYearTitle?.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ResourceUtils.getDimentionPixelsSize(R.dimen.assistant_today_of_year_carousel_title_text_size_other).toFloat()
                )
            }
        }
        // Unlike the year title, the day title keeps its text size and typeface and only gets
        // colour and blend settings.
        mDayTitle?.setDefaultColor(Color.WHITE)
        mDayTitle?.updateBlender(
            GalleryTextBlurUtil.DEFAULT_BLUR_RADIUS,
            GalleryTextBlurUtil.DEFAULT_BLEND_COLOR,
            GalleryTextBlurUtil.DEFAULT_BLEND_MODE
        )
    }

    /**
     * Writes the date as month/day digits for display and a localized month-day string for
     * accessibility.
     */
    fun refreshTitleString() {
        // 时间
        val currentTime = DateUtils.getCurrentTimeMillis()
        // One is added to DateUtils.getMonth's value before display, so a value of 0 prints as
        // month 1.
        val month = DateUtils.getMonth(currentTime) + 1
        val day = DateUtils.getDayOfMonth(currentTime)
        val timeStr = "${month}/${day}"
        mYearTitle?.text = resources.getString(R.string.today_of_year)
        mDayTitle?.text = timeStr
        mDayTitle?.contentDescription = DateUtils.getMonthDayLocale(currentTime)
    }

    /**
     * Called for every new slide: a light bitmap switches both titles to the dark blend colour so
     * they stay readable. Null or recycled bitmaps, or a hidden title, leave the blend unchanged.
     */
    fun refreshYearDayTextBlur(imageBmp: Bitmap?) {
        imageBmp?.run {
            if (!this.isRecycled && mDayTitle?.visibility == View.VISIBLE && mYearTitle?.visibility == View.VISIBLE) {
                val isLight = GalleryTextBlurUtil.isLight(this)
                mYearTitle?.updateBlender(
                    GalleryTextBlurUtil.DEFAULT_BLUR_RADIUS,
                    if (isLight) GalleryTextBlurUtil.DEFAULT_BLEND_COLOR_DARK else GalleryTextBlurUtil.DEFAULT_BLEND_COLOR,
                    GalleryTextBlurUtil.DEFAULT_BLEND_MODE
                )
                mDayTitle?.updateBlender(
                    GalleryTextBlurUtil.DEFAULT_BLUR_RADIUS,
                    if (isLight) GalleryTextBlurUtil.DEFAULT_BLEND_COLOR_DARK else GalleryTextBlurUtil.DEFAULT_BLEND_COLOR,
                    GalleryTextBlurUtil.DEFAULT_BLEND_MODE
                )
            }
        }
    }

    /**
     * Two jobs run in parallel: queryData drives the card's state, and queryPreviousYearData only
     * refreshes the paths used on click.
     */
    fun refreshData() {
        refreshTitleString()
        DefaultLogger.d(TAG, "refreshData")
        queryData(true)
        queryPreviousYearData()
    }

    fun getState(): State {
        return mState
    }

    /**
     * Regaining focus re-runs both queries, so the card catches up with changes made while the
     * window was covered.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            refreshData()
        }
    }

    /**
     * Reports the current state at once, so a late registrant does not wait for the next query.
     */
    fun setOnTodayOfYearStateChangeCallback(callback: OnTodayOfYearStateChangeCallback?) {
        mCallback = callback
        callback?.onStateChange(mState)
    }

    /**
     * The carousel plays while the page that holds the card is started and pauses when it stops.
     */
    fun setLifecycle(lifecycle: Lifecycle) {
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                // Only NORMAL shows the carousel; in GUIDE and EMPTY it is hidden and paused, so
                // it is not restarted.
                if (mState == State.NORMAL) {
                    startSliderShow()
                }
            }

            override fun onStop(owner: LifecycleOwner) {
                pauseSliderShow()
            }
        })
    }

    /**
     * Null info means the feature is off and hides the card. A today query with no items starts a
     * second query over a ten-day window, and its result comes back here with isToday false. That
     * result becomes GUIDE if it has items, EMPTY if not.
     */
    fun onDataFinish(info: TodayOfYearInfo?) {
        var state: State
        val itemInfoList = info?.itemInfo
        if (info == null) {
            state = State.EMPTY
            updateState(state, itemInfoList)
        } else {
            if (info.isToday) {
                if (itemInfoList == null || itemInfoList.isEmpty()) {
                    // 当天没数据则查询前后五天内是否有回忆
                    queryData(false)
                } else {
                    state = State.NORMAL
                    updateState(state, itemInfoList)
                }
            } else {
                if (itemInfoList == null || itemInfoList.isEmpty()) {
                    state = State.EMPTY
                    updateState(state, itemInfoList)
                } else {
                    state = State.GUIDE
                    updateState(state, itemInfoList)
                }
            }
        }
        DefaultLogger.w(TAG, "onDataFinish: state: $mState")
        // Fires after every result, even when updateState skipped the update because nothing
        // changed.
        mCallback?.onStateChange(mState)
    }

    /**
     * Same state as before: EMPTY never redraws. NORMAL redraws if the carousel holds no media.
     * Otherwise only a change in file paths triggers a redraw; a different state always does.
     */
    fun checkUpdateState(
        oldState: State,
        newState: State,
        newList: List<TodayOfYearItemInfo>?
    ): Boolean {
        if (oldState != newState) {
            return true
        }
        when (oldState) {
            State.EMPTY -> return false
            // Covers a carousel that was never filled or has lost its media while the state stayed
            // NORMAL.
            State.NORMAL -> if (mGalleryCarouseView?.getMediaInfos() == null || mGalleryCarouseView?.getMediaInfos()!!.isEmpty()) {
                return true
            }
            else -> {
            }
        }
        return !(isItemInfoListSame(newList, mItemInfoList))
    }

    /**
     * Positional comparison by filePath only: [a,b] vs [a,b] is the same, [a,b] vs [b,a] is not.
     * An empty or null list on either side counts as different, so such lists always trigger a
     * redraw.
     */
    fun isItemInfoListSame(
        newList: List<TodayOfYearItemInfo>?,
        oldList: List<TodayOfYearItemInfo>?
    ): Boolean {
        if (newList == null || newList.isEmpty()) {
            return false
        }
        if (oldList == null || oldList.isEmpty()) {
            return false
        }
        if (oldList.size != newList.size) {
            return false
        }
        repeat(newList.size) {
            if (oldList[it].filePath != newList[it].filePath) {
                return false
            }
        }
        return true
    }

    /**
     * Returns early when checkUpdateState finds nothing new; otherwise it records the new state
     * and list before changing views.
     */
    fun updateState(
        newState: State,
        info: List<TodayOfYearItemInfo>?
    ) {
        val updateFlag = checkUpdateState(mState, newState, info)
        DefaultLogger.fd(
            TAG, "checkUpdate: $updateFlag oldState: $mState, newState: " +
                    "$newState, old dataSize: ${mItemInfoList.size}, new dataSize: " +
                    "${info?.size}, carouse dataSize: ${mGalleryCarouseView?.getMediaInfos()?.size}"
        )
        if (!updateFlag) {
            return
        }
        mState = newState
        mItemInfoList.clear()
        info?.let {
            mItemInfoList.addAll(it)
        }
        if (newState == State.NORMAL) {
            mGuideView?.visibility = GONE
            mCarouselView?.visibility = View.VISIBLE
            // Title setup is deferred until the carousel is first shown.
            initTitle()
            // The carousel takes the photos as ImagePreferInfos (path, id, time and size of each).
            val imagePreferInfoList = ArrayList<ImagePreferInfo>(info?.size ?: 0)
            info?.forEach {
                imagePreferInfoList.add(ImagePreferInfo().apply {
                    this.filePath = it.filePath ?: ""
                    this.mediaId = it.id ?: 0
                    this.mixedTime = it.time ?: 0
                    this.fileSize = it.size ?: 0
                })
            }
            // Each new slide records its path for onClick and retints the titles to match the
            // image.
            mGalleryCarouseView?.setSlideShowNextListener { bitmap, index, path ->
                DefaultLogger.w(TAG, "slide index[$index]")
                mCurrentCarousePath = path.toString()
                refreshYearDayTextBlur(bitmap)
            }
            // 封面取第一张存在的图片
            val coverIndex = imagePreferInfoList.indexOfFirst { FileUtil.fileExist(it.filePath) }
            if (coverIndex > -1) {
                mGalleryCarouseView?.setCover(imagePreferInfoList[coverIndex])
            }
            DefaultLogger.fd(TAG, "state is normal, updateMedias size: ${imagePreferInfoList.size}")
            // With fewer than three photos the filter is skipped and every photo is shown in query
            // order.
            if (imagePreferInfoList.size >= 3) {
                // 调用排版筛选算法
                ImagePrefer(imagePreferInfoList, 1).filter({
                    // An empty or null filter result falls back to the unfiltered photos.
                    if (it == null || it.isEmpty()) {
                        mGalleryCarouseView?.updateMedias(ArrayList(imagePreferInfoList))
                    } else {
                        mGalleryCarouseView?.updateMedias(it.toMutableList())
                    }
                }, true)
            } else {
                mGalleryCarouseView?.updateMedias(ArrayList(imagePreferInfoList))
            }
        } else if (newState == State.EMPTY) {
            mGuideView?.visibility = GONE
            mCarouselView?.visibility = GONE
            mGalleryCarouseView?.pauseSliderShow()
        } else if (newState == State.GUIDE) {   // guide state
            mGuideView?.visibility = View.VISIBLE
            mCarouselView?.visibility = GONE
            mGalleryCarouseView?.pauseSliderShow()
            // GUIDE is only reached with a non-empty list from onDataFinish, so the first() call
            // below has an element; a null list leaves the guide panel as it was.
            if (info == null)
                return
            // With three or more items, the first three paths go to the three small covers and
            // later items are ignored; with fewer, only the first item fills one full-size cover.
            if (info.size >= 3) {
                mIvCoverFull?.visibility = GONE
                info.forEachIndexed { index, carouselItem ->
                    val path = carouselItem.filePath.toString()
                    if (index == 0 && !TextUtils.isEmpty(path)) {
                        mIvCover1?.let {
                            BindImageHelper.bindImage(
                                path,
                                DownloadType.THUMBNAIL,
                                it,
                                mGuideRequestOptions,
                                null
                            )
                        }
                    } else if (index == 1 && !TextUtils.isEmpty(path)) {
                        mIvCover2?.let {
                            BindImageHelper.bindImage(
                                path,
                                DownloadType.THUMBNAIL,
                                it,
                                mGuideRequestOptions,
                                null
                            )
                        }
                    } else if (index == 2 && !TextUtils.isEmpty(path)) {
                        mIvCover3?.let {
                            BindImageHelper.bindImage(
                                path,
                                DownloadType.THUMBNAIL,
                                it,
                                mGuideRequestOptions,
                                null
                            )
                        }
                    }
                }
            } else {
                mIvCoverFull?.visibility = View.VISIBLE
                val path = info.first().filePath.toString()
                DefaultLogger.d(TAG, "onDataFinish: path: $path index: full")
                if (!TextUtils.isEmpty(path)) {
                    mIvCoverFull?.let {
                        BindImageHelper.bindImage(
                            path,
                            DownloadType.THUMBNAIL,
                            it, mGuideRequestOptions, null
                        )
                    }
                }
            }
        }
    }

    /**
     * The handler is created once and reused by every query. Results are delivered to onDataFinish
     * via TodayOfYearHandler, which drops them if the card has been collected.
     */
    fun queryData(today: Boolean) {
        val job = TodayOfYearJob(today)
        if (mTodayOfYearHandler == null) {
            mTodayOfYearHandler = TodayOfYearHandler(this)
        }
        ThreadManager.getMiscPool().submit(job, mTodayOfYearHandler)
    }

    /**
     * Its result is not delivered to a handler; the job writes the path list itself.
     */
    fun queryPreviousYearData() {
        DefaultLogger.d(TAG, "queryPreviousYearData: ")
        ThreadManager.getMiscPool().submit(QueryPreviousYearDataJob(this))
    }

    /**
     * GUIDE and EMPTY show no carousel, so the current-slide path is reset before navigating. The
     * path list is copied under its lock, so the background job can rewrite it without changing
     * what is passed on.
     */
    override fun onClick(v: View?) {
        trackClick()
        if (mState == State.GUIDE || mState == State.EMPTY) {
            mCurrentCarousePath = ""
        }
        IntentUtil.goToThatYearToday(
            context,
            synchronized(mEmptyPathList) { ArrayList(mEmptyPathList) },
            mCurrentCarousePath
        )
    }

    /**
     * Observers live only while attached, so a detached card does not refresh itself.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        registerDataObserver()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unregisterDataObserver()
    }

    /**
     * The media observer is created once and reused across attach cycles; it watches URI_ALL and
     * its descendant URIs.
     */
    fun registerDataObserver() {
        if (mMediaDataObserver == null) {
            mMediaDataObserver = object : ContentObserver(mHandler) {
                override fun onChange(selfChange: Boolean) {
                    super.onChange(selfChange)
                    // Throttle: with a change at 0 s that refreshes, a change at 3 s is dropped,
                    // not deferred, and a change at 6 s refreshes again.
                    if (System.currentTimeMillis() - mLastContentChangeTime >= 5 * 1000L) {
                        refreshData()
                        mLastContentChangeTime = System.currentTimeMillis()
                    }
                }
            }
            context.contentResolver.registerContentObserver(
                GalleryContract.Media.URI_ALL, true, mMediaDataObserver!!
            )
        }
        // Registered again on every attach; the matching unregister in unregisterDataObserver runs
        // on detach.
        mSwitchReceiver?.let {
            LocalBroadcastManager.getInstance(context).registerReceiver(
                it, mWitchFilter
            )
        }
    }

    /**
     * The observer is cleared so the next attach builds and registers a new one.
     */
    fun unregisterDataObserver() {
        if (mMediaDataObserver != null) {
            context.contentResolver.unregisterContentObserver(mMediaDataObserver!!)
        }
        mMediaDataObserver = null
        mSwitchReceiver?.let {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(it)
        }
    }

    /**
     * No event is sent in EMPTY. album_status gets one label for NORMAL and another for GUIDE.
     */
    fun trackClick() {
        if (mState == State.EMPTY) {
            return
        }
        run {
            val eventMap: MutableMap<String, Any> = HashMap()
            eventMap.put("tip", "403.131.1.1.37851")
            eventMap.put("module_location", 0)
            eventMap.put(
                "album_status",
                if (mState == State.NORMAL) "正常"
                else "弱展示"
            )
            eventMap.put(
                "album_name",
                resources.getString(R.string.today_of_year)
            )
            eventMap.put("element_name", "点击影集封面")
            FeaturedTrackUtils.trackClick(eventMap)
        }

    }

    companion object {
        private const val TAG = "TodayOfYearCard"
    }

    /**
     * NORMAL shows the carousel, GUIDE shows the guide panel, EMPTY hides both.
     */
    enum class State {
        NORMAL,
        EMPTY,
        GUIDE
    }

    interface OnTodayOfYearStateChangeCallback {
        fun onStateChange(state: State)
    }

    /**
     * Any broadcast with this action re-runs both queries, so the card reflects the preference
     * that TodayOfYearJob reads.
     */
    inner class FunctionSwitchReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action ?: return
            if ("com.miui.gallery.action.TODAY_OF_YEAR_FUNCTION" == action) {
                refreshData()
            }
        }
    }

    /**
     * Holds the card only weakly, so a pending job does not keep a detached card in memory; if the
     * card is gone, the query still runs but the result is only logged.
     */
    class QueryPreviousYearDataJob(todayOfYearCard: TodayOfYearCard) :
        ThreadPool.Job<TodayOfYearInfo> {
        private val mRef: WeakReference<TodayOfYearCard>? = WeakReference(todayOfYearCard)

        override fun run(jc: ThreadPool.JobContext?): TodayOfYearInfo {
            val infoPreviousYear =
                TodayOfYearUtils.getTodayOfYearPreviousYear(GalleryApp.sGetAndroidContext(), 3)
            // A null item list leaves the previous paths in place; a non-null list, even an empty
            // one, replaces them.
            infoPreviousYear.itemInfo?.let { itemInfo ->
                DefaultLogger.w(TAG, "QueryPreviousYearDataJob size: ${itemInfo.size}")
                mRef?.get()?.mEmptyPathList?.let { list ->
                    synchronized(list) {
                        list.clear()
                        // A null filePath is stored as the text "null" by toString.
                        list.addAll(itemInfo.map { it.filePath.toString() })
                    }
                }
            }
            return infoPreviousYear
        }
    }

    /**
     * Returns null when the preference is off. Otherwise isToday picks the query: today's date
     * with 30 as its count argument, or a window from five days before to five days after today.
     */
    class TodayOfYearJob(private val isToday: Boolean) :
        ThreadPool.Job<TodayOfYearInfo?> {
        override fun run(jc: ThreadPool.JobContext): TodayOfYearInfo? {
            if (!GalleryPreferences.Assistant.isTodayOfYearFunctionOn()) {
                return null
            }
            var result: TodayOfYearInfo?
            if (isToday) {
                result = TodayOfYearUtils.getTodayOfYearInfoByToday(
                    GalleryApp.sGetAndroidContext(),
                    30
                )
            } else {
                val currentTime = DateUtils.getCurrentTimeMillis()
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = currentTime
                // Both ends are MM-dd strings in Locale.US, so digits do not depend on the device
                // locale. Example: today Jan 2 gives "12-28" to "01-07", a window that wraps the
                // year end.
                val sdf = SimpleDateFormat("MM-dd", Locale.US)
                calendar.add(Calendar.DAY_OF_YEAR, -5)
                val previousOneDay = sdf.format(calendar.time)
                calendar.timeInMillis = currentTime
                calendar.add(Calendar.DAY_OF_YEAR, 5)
                val nextDay = sdf.format(calendar.time)
                result = TodayOfYearUtils.getTodayOfYearInfoRange(
                    GalleryApp.sGetAndroidContext(),
                    previousOneDay,
                    nextDay,
                    3
                )
                if (!result.itemInfo.isNullOrEmpty()) {
                    result = TodayOfYearUtils.getTodayOfYearPreviousYear(
                        GalleryApp.sGetAndroidContext(),
                        3
                    )
                }
            }
            // Marks which query produced the result, so onDataFinish can tell a first pass from
            // the fallback.
            result.isToday = isToday
            return result
        }
    }

    /**
     * Holds the card weakly; cancelled futures and results that arrive after the card was
     * collected are dropped.
     */
    class TodayOfYearHandler(todayOfYearCard: TodayOfYearCard) :
        FutureHandler<TodayOfYearInfo?>() {
        private val mRef: WeakReference<TodayOfYearCard> = WeakReference(todayOfYearCard)

        override fun onPostExecute(result: Future<TodayOfYearInfo?>?) {
            val card = mRef.get()
            if (result == null || result.isCancelled || card == null) {
                return
            }
            card.onDataFinish(result.get())
        }
    }

}
