/*
 * Runs the editor screen for a custom photo widget: a horizontal, draggable photo strip, a text
 * box capped at 8 characters, and a depth switch that loads a cut-out of the photo's subject.
 * Picker results and text edits go into the view model. Its LiveData then drives the adapter, the
 * photo counter and the depth row, and each edit is pushed to mWidgetEditorPlugin as the current
 * EditorParam. mLoadingImageSegmentJob is shared by photo loading and the depth switch, and each
 * new request cancels the one before it. A window-insets animation callback keeps the text box
 * above the keyboard, either by moving the editor container or by scrolling mNestedScrollView.
 */
package com.miui.gallery.gallerywidget.custom.ui

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SpringItemTouchHelper
import com.miui.gallery.R
import com.miui.gallery.gallerywidget.common.GalleryWidgetUtils
import com.miui.gallery.gallerywidget.common.WidgetStatisticsHelper
import com.miui.gallery.gallerywidget.custom.viewmodel.CustomImageEditorViewModel
import com.miui.gallery.gallerywidget.ui.InterceptorLayout
import com.miui.gallery.gallerywidget.ui.editor.adapter.WidgetEditorPhotoAdapter
import com.miui.gallery.gallerywidget.ui.editor.decoration.WidgetEditorHorizentalSpaceItemDecoration
import com.miui.gallery.gallerywidget.ui.editor.entity.EditorParam
import com.miui.gallery.gallerywidget.ui.editor.entity.ImageEntity
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.ui.EditTextPreIme
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.ScreenUtils
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.anim.FolmeUtil
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.throttleClick
import com.miui.gallery.widget.recyclerview.SimpleRecyclerView
import com.miui.pickdrag.utils.Device
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import miuix.slidingwidget.widget.SlidingButton
import kotlin.math.abs

/**
 * Overrides the base editor's hooks to supply the options layout, the view wiring and the
 * reactions to current-image and edit-parameter changes.
 */
class CustomImageEditorFragment: CustomWidgetEditorFragment<CustomImageEditorViewModel>() {

    companion object {
        private const val TAG = "CustomImageEditorFragment"

        fun getInstance(): CustomImageEditorFragment {
            return CustomImageEditorFragment()
        }
    }

    /**
     * by viewModels() scopes the view model to this fragment, so it lives as long as the fragment
     * and not the activity.
     */
    override val mViewModel: CustomImageEditorViewModel by viewModels()

    /**
     * Each view below is found in mContentView on first use, so none may be read before the
     * content view exists. Lazy then keeps that first instance.
     */
    val mDofSwitchContainer by lazy {
        mContentView.findViewById<ConstraintLayout>(R.id.ll_dof_switch_container)
    }

    val mSbDof by lazy {
        mContentView.findViewById<SlidingButton>(R.id.sb_widget_editor_dof)
    }

    val mTvPhotoCount by lazy {
        mContentView.findViewById<TextView>(R.id.tv_widget_editor_photo_count)
    }

    val mPhotoListContainer by lazy {
        mContentView.findViewById<InterceptorLayout>(R.id.il_photo_list_container)
    }

    val mIvAddPhoto by lazy {
        mContentView.findViewById<ImageView>(R.id.iv_widget_editor_add_photo)
    }

    val mRvPhoto by lazy {
        mContentView.findViewById<SimpleRecyclerView>(R.id.rv_widget_editor_photo)
    }

    val mTvWidgetTextLength by lazy {
        mContentView.findViewById<TextView>(R.id.tv_widget_editor_text_length)
    }

    val mEtWidgetText by lazy {
        mContentView.findViewById<EditTextPreIme>(R.id.et_widget_editor_text)
    }

    val mIvRandomText by lazy {
        mContentView.findViewById<ImageView>(R.id.iv_random_text)
    }

    /**
     * The launcher is registered while the property is initialised, which AndroidX requires to
     * happen before the fragment is created. Only RESULT_OK with a non-null data intent reaches
     * the view model, so a cancelled pick changes nothing.
     */
    private val mPhotoPickerResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let { intent ->
                    mViewModel.loadImageEntityListDataFromPicker(intent)
                }
            }
        }
    val mWidgetPhotoAdapter: WidgetEditorPhotoAdapter by lazy {
        WidgetEditorPhotoAdapter(context, mRvPhoto).apply {
            setOnActionListener(PhotoActionListener(this@CustomImageEditorFragment))
            setItemSelectChangeListener { view, holder, position, isCurrentSelected ->
                if (isCurrentSelected) {
                    // The edit info is saved before the index moves, so it is stored under the
                    // photo that was shown and not under the newly selected one.
                    saveCurrentImageEditInfo()
                    mViewModel.updateCurrentSelectPhotoIndex(position)
                }
                // The selection flag is handed back unchanged as the lambda's result.
                isCurrentSelected
            }
        }
    }

    /**
     * Set true when the last scroll raised scrollY. onProgress reads it to skip the scroll-back
     * while the keyboard closes.
     */
    private var mIsScrollUp = false

    val mScrollChangeListener by lazy {
        View.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            mIsScrollUp = scrollY > oldScrollY
        }
    }

    /**
     * Installed for the length of a keyboard animation so the callback's own scrollBy calls do not
     * overwrite mIsScrollUp.
     */
    val mScrollChangeEmptyListener by lazy {
        View.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY -> }
    }

    override fun initCustomView() {
        mWidgetEditorPlugin.setEnable(true)
        // Tapping the bare content area closes the keyboard only in shortcut layout on a large
        // screen or pad.
        if (mLayoutMode == LayoutMode.SHORTCUT && (BaseBuildUtil.isLargeScreen() || BaseBuildUtil.isPad())) {
            mContentView.setOnClickListener {
                hideSoftInput()
            }
        }

        mRvPhoto.apply {
            val linearLayoutManager = LinearLayoutManager(context)
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            layoutManager = linearLayoutManager
            addItemDecoration(
                WidgetEditorHorizentalSpaceItemDecoration(
                    R.dimen.gallery_widget_editor_photo_item_decoration_start,
                    R.dimen.gallery_widget_editor_photo_item_decoration_end,
                    R.dimen.gallery_widget_editor_photo_item_decoration
                )
            )
            isAlwaysDisableSpring = true
            // Keep item clicks working while the list is still settling.
            isEnableItemClickWhileSettling = true
        }

        // The adapter's own callback drives the touch helper attached to the strip.
        SpringItemTouchHelper(mWidgetPhotoAdapter.callBack).attachToRecyclerView(mRvPhoto)
        mRvPhoto.adapter = mWidgetPhotoAdapter

        // Current edits are saved first, then the ids of photos already chosen go to the picker
        // under "pick_sha1". The result arrives in mPhotoPickerResultLauncher.
        mIvAddPhoto.throttleClick {
            // 记录当前image的编辑信息
            saveCurrentImageEditInfo()
            val intent = GalleryWidgetUtils.getPickGalleryIntent(it.context)
            val ids = mViewModel.getSelectedPicIdList()
            intent.putStringArrayListExtra(
                "pick_sha1",
                ids
            )
            mPhotoPickerResultLauncher.launch(intent)
        }

        FolmeUtil.setDefaultTouchAnim(mIvRandomText, null, true)

        mIvRandomText.throttleClick {
            // Launched in lifecycleScope, so the task is cancelled when the fragment's lifecycle
            // is destroyed.
            lifecycleScope.launch {
                randomTextTask()
            }
        }

        mTvWidgetTextLength.text = "0/8"
        // The cap of 8 must match the "/8" counter text. NoNewlineInputFilter applies after the
        // length limit.
        mEtWidgetText.filters = arrayOf<InputFilter>(
            InputFilter.LengthFilter(8),
            NoNewlineInputFilter()
        )

        mEtWidgetText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The text always reaches the view model, but the preview and counter are updated only
            // while no image is loading. For example, typing "abc" shows "3/8".
            override fun afterTextChanged(editable: Editable?) {
                val text = editable?.toString()
                mViewModel.onWidgetTextChanged(text)
                if (!isLoadingImage()) {
                    mWidgetEditorPlugin.updateEditorParam(mViewModel.getCurrentImageEditorParam())
                    mTvWidgetTextLength.text =
                        "${editable?.length ?: 0}/8"
                }
            }
        })

        mEtWidgetText.setOnFocusChangeListener { v, hasFocus ->
            // 失去焦点时统计
            if (!hasFocus) {
                // Empty text counts as 0. The count is sent only when focus is lost, which
                // hideSoftInput also causes through clearFocus.
                val length = if (TextUtils.isEmpty(mEtWidgetText.text)) 0 else mEtWidgetText.text?.length
                WidgetStatisticsHelper.statisticsWidgetEditorEditText(length.toString(), mViewModel.widgetSize)
            }
        }

        // A tap on the whole row is forwarded to the switch's performClick, so it goes through the
        // same checked-change path as a tap on the switch.
        mDofSwitchContainer.setOnClickListener {
            mSbDof.performClick()
        }

        // Besides applying the change, reports the new state, the photo count (0 while the list is
        // null) and the widget size.
        mSbDof.setOnPerformCheckedChangeListener { _, isChecked ->
            onCurrentImageDofEnableChange(isChecked)
            WidgetStatisticsHelper.statisticsWidgetEditorIsDof(
                isChecked.toString(),
                mViewModel.imageEntityDataList.value?.size ?: 0,
                mViewModel.widgetSize
            )
        }

        // Any touch on the scroll view closes the keyboard. Returning false lets the scroll view
        // still handle the touch.
        mNestedScrollView.setOnTouchListener { v, event ->
            hideSoftInput()
            false
        }

        // Dispatch mode 0 is DISPATCH_MODE_STOP, so the animation is not passed on to child views.
        mNestedScrollView.setWindowInsetsAnimationCallback(object : WindowInsetsAnimation.Callback(0) {

            // imeHeight is the keyboard inset minus bottomSpacing, as of the last frame. It stays
            // positive after the keyboard has opened, so onPrepare captures a new baseline only
            // once it has dropped to zero or below.
            private var imeHeight: Int = 0
            // dy is the offset written to the container's translation.
            private var dy: Float = 0f
            // isTranslationY stays true while this animation may still move the container instead
            // of scrolling.
            private var isTranslationY: Boolean = true

            private var originScrollY: Int = 0
            private var originEtBottomHeight: Int = 0
            private var bottomSpacing: Int = 0
            private var originTranslationY = 0f

            override fun onPrepare(animation: WindowInsetsAnimation) {
                super.onPrepare(animation)
                // The baseline is captured only when the keyboard counts as closed. A closing
                // animation therefore keeps the values taken when the keyboard opened.
                if (imeHeight <= 0) {
                    originScrollY = mNestedScrollView.scrollY
                    // This is the visible space below the text box. For example, height 1000, box
                    // bottom 1200 and scrollY 300 give 100.
                    originEtBottomHeight = mNestedScrollView.height - mEtWidgetText.bottom + mNestedScrollView.scrollY
                    // This is the part of the keyboard inset already covered by space below the
                    // editor, so only the real overlap counts. The order of branches matters:
                    // floating is tested before gesture nav. For example, in floating mode a 2400
                    // screen and a 1600 container give 400 minus the nav bar height.
                    bottomSpacing =
                        when {
                            mLayoutMode == LayoutMode.FLOATING -> {
                                (ScreenUtils.getCurScreenHeight() - mEditorContainer.height) / 2 - (Device.getNavBarHeight(
                                    mActivity
                                ))
                            }
                            Device.isFullScreenGestureNav(context) -> {
                                0
                            }
                            BaseBuildUtil.isLargeScreen() -> {
                                ScreenUtils.getCurScreenHeight() - mEditorContainer.bottom
                            }
                            needAdaptiveWindowInsets() -> {
                                0
                            }
                            else -> {
                                Device.getNavBarHeight(mActivity)
                            }
                        }
                    isTranslationY = true
                    originTranslationY = mEditorContainer.translationY
                    DefaultLogger.w(
                        TAG,
                        "onPrepare -- originScrollY[$originScrollY], originEtBottomHeight[$originEtBottomHeight], " +
                                "bottomSpacing[$bottomSpacing], originTranslationY[$originTranslationY]"
                    )
                }
            }

            override fun onStart(
                animation: WindowInsetsAnimation,
                bounds: WindowInsetsAnimation.Bounds
            ): WindowInsetsAnimation.Bounds {
                // Animation-driven scrolling must not change mIsScrollUp.
                mNestedScrollView.setOnScrollChangeListener(mScrollChangeEmptyListener)
                return super.onStart(animation, bounds)
            }

            override fun onProgress(
                insets: WindowInsets,
                runningAnimations: MutableList<WindowInsetsAnimation>
            ): WindowInsets {
                imeHeight = insets.getInsets(WindowInsets.Type.ime()).bottom - bottomSpacing
                val etBottomHeight =
                    mNestedScrollView.height - mEtWidgetText.bottom + mNestedScrollView.scrollY
                DefaultLogger.d(TAG, "输入法高度：%s, 输入框底部 %s", imeHeight, etBottomHeight)
                when {
                    // The first branch is taken while translation is still allowed and the view
                    // has scrolled past the text box's top minus its top margin. In that case the
                    // container is moved instead of scrolled. For example, imeHeight 700 and
                    // etBottomHeight 200 give dy 500 and translationY -500.
                    isTranslationY &&
                            (mNestedScrollView.scrollY > (mEtWidgetText.top - ((mEtWidgetText.layoutParams as? ViewGroup.MarginLayoutParams)
                                ?.topMargin ?: 0))
                                    ) -> {
                        dy = (imeHeight - etBottomHeight).toFloat()
                        DefaultLogger.w(
                            TAG,
                            "current translationY：%s, dy: %s",
                            mEditorContainer.translationY,
                            dy
                        )
                        // Translation stops once a positive offset plus dy would fall below the
                        // translation captured at onPrepare.
                        if (mEditorContainer.translationY > 0 && (mEditorContainer.translationY + dy) < originTranslationY) {
                            DefaultLogger.w(
                                TAG,
                                "translationY end"
                            )
                            isTranslationY = false
                        }
                        if (isTranslationY) {
                            // A negative dy that would push the translation below zero is clamped
                            // to 0, which puts the container back at 0 and ends translation for
                            // this animation.
                            if (dy < 0 && (mEditorContainer.translationY + dy) < 0) {
                                dy = 0f
                                isTranslationY = false
                            }
                            // The translation is set to -dy outright, not added to the current
                            // value.
                            mEditorContainer.translationY = -dy
                            DefaultLogger.w(
                                TAG,
                                "move -- translationY：%s, dy: %s",
                                mEditorContainer.translationY,
                                dy
                            )
                        }
                    }
                    // When the keyboard covers the box, the view scrolls by the overlap. For
                    // example, imeHeight 600 and etBottomHeight 250 scroll by 350.
                    imeHeight > etBottomHeight -> {
                        val scrollUp = imeHeight - etBottomHeight
                        mNestedScrollView.scrollBy(0, scrollUp)
                        DefaultLogger.w(
                            TAG,
                            "imeHeight > etBottomHeight：%s",
                            scrollUp
                        )
                    }
                    // When there is more room below the box than at the baseline, the view scrolls
                    // by imeHeight minus etBottomHeight. This is skipped after a scroll that
                    // raised scrollY. For example, imeHeight 0 and etBottomHeight 300 against a
                    // baseline of 100 give scrollBy -300.
                    etBottomHeight > originEtBottomHeight -> {
                        val scrollDown = imeHeight - etBottomHeight
                        if (!mIsScrollUp) {
                            mNestedScrollView.scrollBy(0, scrollDown)
                            DefaultLogger.w(
                                TAG,
                                "etBottomHeight > originEtBottomHeight：%s",
                                scrollDown
                            )
                        }
                    }
                }
                // The insets are returned unchanged, so they are not consumed here.
                return insets
            }

            override fun onEnd(animation: WindowInsetsAnimation) {
                // Scroll tracking is restored and dy and the flag are reset for the next
                // animation. The baseline values are kept until imeHeight drops to zero or below.
                mNestedScrollView.setOnScrollChangeListener(mScrollChangeListener)
                dy = 0f
                isTranslationY = true
                DefaultLogger.w(TAG, "onEnd")
                super.onEnd(animation)
            }

        })
    }

    override fun initCustomLiveDataObserver() {
        // The visibility change is posted to the view's queue, so it runs after the observer
        // returns.
        mViewModel.deviceSupportSegment.observe(this) { isSupport ->
            mDofSwitchContainer.post {
                mDofSwitchContainer.visibility = if (isSupport) View.VISIBLE else View.GONE
            }

        }

        // Each new list replaces the adapter's data in full. Editor mode is turned on only for
        // more than one photo, and the counter reads size over 12.
        mViewModel.imageEntityDataList.observe(this, Observer {
            mWidgetPhotoAdapter.apply {
                DefaultLogger.d(TAG, "set customWidgetPhotoList size = %s", it.size)
                setList(it)
                setEditorMode(it.size > 1)
                notifyDataSetChanged()
            }
            mTvPhotoCount.post {
                mTvPhotoCount.text = "${it.size}/12"
            }
        })

    }

    /**
     * Shared by loadImageEntity and the depth switch, so loading a new photo also drops any
     * subject load still running.
     */
    private var mLoadingImageSegmentJob: Job? = null

    /**
     * A null entity or an empty path only logs, and any running jobs are left as they are.
     */
    override fun loadImageEntity(imageEntity: ImageEntity?) {
        if (imageEntity == null) {
            DefaultLogger.e(TAG, "loadPicture fail => imageEntity is null")
            return
        }
        if (imageEntity.picPath.isNullOrEmpty()) {
            DefaultLogger.e(TAG, "loadPicture fail => picPath invalidate")
            return
        }

        DefaultLogger.d(TAG, "start loadImageEntity for pic[%s]", imageEntity.picPath)
        mLoadingImageSegmentJob?.cancel()
        mLoadingImageEntityJob?.cancel()

        mLoadingImageEntityJob = lifecycleScope.launch {
            loadImageEntityTask(imageEntity)
        }
    }

    /**
     * Does nothing unless the text box has focus. clearFocus also triggers the focus listener's
     * statistics.
     */
    fun hideSoftInput() {
        if (mEtWidgetText.hasFocus()) {
            mEtWidgetText.clearFocus()
            (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
                mEtWidgetText.windowToken, 0
            )
        }
    }

    override fun currentImageDataChanged(imageEntity: ImageEntity?) {
        mWidgetPhotoAdapter.setSelectedItem(imageEntity)
    }

    /**
     * setText fires the TextWatcher, so the view model receives this same text again.
     */
    override fun editParamChanged(editorParam: EditorParam) {
        mEtWidgetText.setText(editorParam.text)
        mSbDof.isChecked = editorParam.isDofEnable
    }

    /**
     * While the progress shows, the photo list container intercepts touches and the depth switch
     * and its row are disabled.
     */
    override fun imageLoadingProgressShow(isShow: Boolean) {
        mPhotoListContainer.setIntercept(isShow)
        mSbDof.isEnabled = !isShow
        mDofSwitchContainer.isClickable = !isShow
    }

    /**
     * The view model and preview are updated for both states. Only turning depth on goes on to
     * load a subject.
     */
    fun onCurrentImageDofEnableChange(dofEnable: Boolean) {
        mViewModel.onDofEnableChange(dofEnable)
        mWidgetEditorPlugin.updateEditorParam(mViewModel.getCurrentImageEditorParam())
        if (!dofEnable) {
            return
        }
        val imageEntity = mViewModel.currentImageData.value
        if (imageEntity == null) {
            DefaultLogger.d(TAG, "onCurrentImageDofEnableChange => skip load segment because current imageEntity is null")
            return
        }
        if (imageEntity.picPath.isNullOrEmpty()) {
            DefaultLogger.e(TAG, "onCurrentImageDofEnableChange => picPath invalidate")
            return
        }

        // Cancelling here means only the most recent toggle's result can reach the preview.
        mLoadingImageSegmentJob?.cancel()

        mLoadingImageSegmentJob = lifecycleScope.launch {
            var isNeedToastNotSupport = false
            // The loading dialog appears only when no cached subject exists. The same flag later
            // decides whether the dialog has to be dismissed.
            val hasSegmentCache = mViewModel.hasImageSegmentCache(imageEntity)
            val needProgressDelay = !hasSegmentCache
            val startTime = SystemClock.elapsedRealtime()
            if (!hasSegmentCache) {
                toggleLoadingDialogShow(true)
            }
            // The subject is loaded on the IO dispatcher. If the job is cancelled, await rethrows,
            // so the dialog it opened is dismissed before the cancellation is passed on.
            val async =
                async(Dispatchers.IO) {
                    loadSegmentTask(imageEntity)
                }
            val segmentBitmap = try {
                async.await()
            } catch (e: CancellationException) {
                if (needProgressDelay) {
                    toggleLoadingDialogShow(false)
                }
                throw e
            }
            // The result is applied only if the current image still equals the one requested.
            // Otherwise the bitmap is dropped, but the dialog is still dismissed.
            if (imageEntity == mViewModel.currentImageData.value) {
                mWidgetEditorPlugin.setDofBitmap(segmentBitmap)
                // Marked here, on the main thread, so a photo picked meanwhile is not marked instead.
                if (segmentBitmap == null) {
                    isNeedToastNotSupport = mViewModel.needToastImageSegmentNotSupported(imageEntity.picPath)
                    toastDofUnsupportedTask()
                } else {
                    updateDofPreviewTask()
                }
            }
            // The dialog stays up for at least 500 ms. For example, a 120 ms load dismisses it
            // after another 380 ms, while a 700 ms load gives -200 and dismisses it at once. Any
            // toast follows the dismissal.
            if (needProgressDelay) {
                val renderTime =
                    500L - abs(SystemClock.elapsedRealtime() - startTime)
                if (renderTime > 0) {
                    // The delayed post goes to the main handler and is not tied to this coroutine,
                    // so cancelling the job does not cancel it.
                    ThreadManager.getMainHandler().postDelayed({
                        toggleLoadingDialogShow(false)
                        if (isNeedToastNotSupport) {
                            toastDofUnSupported()
                        }
                    }, renderTime)
                } else {
                    toggleLoadingDialogShow(false)
                    if (isNeedToastNotSupport) {
                        toastDofUnSupported()
                    }
                }
            } else {
                if (isNeedToastNotSupport) {
                    toastDofUnSupported()
                }
            }
        }
    }

    /**
     * Does nothing once the fragment has no context. The text comes from that context, and the
     * toast is shown on mActivity.
     */
    fun toastDofUnSupported() {
        context?.run {
            ToastUtils.makeText(
                mActivity,
                getString(R.string.widget_editor_pic_segment_not_support_tip)
            )
        }
    }

    /**
     * Gives the base editor the layout for this widget's options area.
     */
    override fun getOptionsLayoutResId(): Int {
        return R.layout.layout_custom_widget_image_options
    }

    /** The random text button: the next random text goes into the text box. */
    private suspend fun randomTextTask() = fillNextRandomWidgetText()

    /** The current photo's subject, cut out for the depth layer (null: none). */
    private suspend fun loadSegmentTask(imageEntity: ImageEntity): Bitmap? = loadSegmentBitmap(imageEntity)

    /** No subject was found: the photo is marked as one that depth does not support. */
    private fun toastDofUnsupportedTask() = disablePhotoDof()

    /** The subject was found: the photo is marked as one that depth supports. */
    private fun updateDofPreviewTask() = enablePhotoDof()

    /** Loads the photo (and, with depth on, its subject) into the editor. */
    private suspend fun CoroutineScope.loadImageEntityTask(imageEntity: ImageEntity) =
        loadImageEntityTask(imageEntity, this@CustomImageEditorFragment)

    /** A photo without a subject while depth is on: it is marked unsupported and the toast shows. */
    internal fun notifySegmentNotSupported(imageEntity: ImageEntity) = imageEntity.markDofUnsupported(this)

    /** The loaded photo supports depth. */
    internal fun updateEditorFromEntity(imageEntity: ImageEntity) = imageEntity.markDofSupported()
}
