/*
 * Runs the shared part of a widget editor page: it picks a layout by window mode, adds the
 * subclass's options layout, and wires the photo list, font type, color and position lists, text
 * box, depth switch and lightness bar to the view model. Each control change goes to the view
 * model first, and its current edit parameters are then pushed into the WidgetEditorPlugin
 * installed in EditorView. View model observers are registered only after EditorView's first
 * layout. When the current photo changes, a coroutine loads its bitmap on IO and hands it to the
 * plugin only if that photo is still current. The intercept flag of the photo list container is
 * the loading state, and it holds back most parameter pushes until the load succeeds.
 */
package com.miui.gallery.gallerywidget.custom.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsAnimation
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SpringItemTouchHelper

import com.miui.gallery.R
import com.miui.gallery.gallerywidget.common.CustomWidgetUtil
import com.miui.gallery.gallerywidget.common.GalleryWidgetUtils
import com.miui.gallery.gallerywidget.common.IWidgetProviderConfig
import com.miui.gallery.gallerywidget.common.WidgetStatisticsHelper
import com.miui.gallery.gallerywidget.custom.view.WidgetFontColorHSLSeekBar
import com.miui.gallery.gallerywidget.custom.viewmodel.CustomWidgetEditorViewModel
import com.miui.gallery.gallerywidget.ui.InterceptorLayout
import com.miui.gallery.gallerywidget.ui.editor.WidgetEditorPlugin
import com.miui.gallery.gallerywidget.ui.editor.adapter.CustomWidgetFontColorAdapter
import com.miui.gallery.gallerywidget.ui.editor.adapter.CustomWidgetFontTypeAdapter
import com.miui.gallery.gallerywidget.ui.editor.adapter.CustomWidgetTextPositionAdapter
import com.miui.gallery.gallerywidget.ui.editor.adapter.WidgetEditorPhotoAdapter
import com.miui.gallery.gallerywidget.ui.editor.contract.IWidgetEditorContract
import com.miui.gallery.gallerywidget.ui.editor.decoration.WidgetEditorHorizentalSpaceItemDecoration
import com.miui.gallery.gallerywidget.ui.editor.entity.EditorParam
import com.miui.gallery.gallerywidget.ui.editor.entity.ImageEntity
import com.miui.gallery.gallerywidget.ui.obsoletes.EditorView
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.ui.BaseFragment
import com.miui.gallery.ui.EditTextPreIme
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.ConvertUtils
import com.miui.gallery.util.LinearMotorHelper
import com.miui.gallery.util.MiscUtil
import com.miui.gallery.util.ScreenUtils
import com.miui.gallery.util.SystemUiUtil
import com.miui.gallery.util.throttleClick
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.anim.FolmeUtil
import com.miui.gallery.widget.RoundedImageView
import com.miui.gallery.widget.recyclerview.SimpleRecyclerView
import com.miui.pickdrag.utils.Device

import java.util.concurrent.CopyOnWriteArrayList

import kotlin.coroutines.resume

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import miuix.androidbasewidget.widget.ProgressBar
import miuix.appcompat.app.AppCompatActivity
import miuix.appcompat.app.ProgressDialog
import miuix.core.util.MiuiBlurUtils
import miuix.core.widget.NestedScrollView
import miuix.internal.util.AttributeResolver
import miuix.internal.util.LiteUtils
import miuix.slidingwidget.widget.SlidingButton
import miuix.theme.token.BlurToken
import miuix.view.MiuiBlurUiHelper

/**
 * Subclasses supply the view model, the options layout and initCustomView. They may override the
 * open hooks, which run after the shared work for the same event.
 */
abstract class CustomWidgetEditorFragment<VM : CustomWidgetEditorViewModel> : BaseFragment() {

    /**
     * Set by the scroll listener to true when the last scroll event moved content up (scrollY
     * grew). The keyboard animation reads it so it does not scroll back against the user.
     */
    private var mIsScrollUp = false
    /**
     * Created in initView. The adapter callbacks and observers all push parameters through it, so
     * none of them may run before onInflateView.
     */
    internal lateinit var mWidgetEditorPlugin: WidgetEditorPlugin

    /**
     * Assigned in onInflateView. Every lazy view field below resolves against it on first access,
     * so reading any of them before inflation throws.
     */
    internal lateinit var mContentView: View
    /**
     * Replaced on each loadImageEntity call, and the previous job is cancelled first, so at most
     * one photo load runs from here at a time.
     */
    internal var mLoadingImageEntityJob: Job? = null
    /**
     * Cancelled when a new photo starts loading or when depth is switched on again, so a stale
     * segment bitmap cannot start a second dialog.
     */
    private var mLoadingImageSegmentJob: Job? = null

    /**
     * Each view field is looked up once with findViewById on first use, and the reference is then
     * kept for the fragment's lifetime.
     */
    internal val mEditorContainer: View by lazy { // 总容器
        mContentView.findViewById(R.id.cl_widget_editor_container)
    }
    internal val mNestedScrollView: NestedScrollView by lazy {
        mContentView.findViewById(R.id.layout_editor_params)
    }
    private val mPhotoListContainer: InterceptorLayout by lazy {
        mContentView.findViewById(R.id.il_photo_list_container)
    }
    private val mEditorViewContainer: InterceptorLayout by lazy {
        mContentView.findViewById(R.id.il_widget_editor_view_container)
    }
    private val mDofSwitchContainer: ConstraintLayout by lazy {
        mContentView.findViewById(R.id.ll_dof_switch_container)
    }
    internal val mEditorView: EditorView by lazy {
        mContentView.findViewById(R.id.widget_editor_view)
    }
    private val mSbDof: SlidingButton by lazy {
        mContentView.findViewById(R.id.sb_widget_editor_dof)
    }
    private val mTvPhotoCount: TextView by lazy {
        mContentView.findViewById(R.id.tv_widget_editor_photo_count)
    }
    private val mIvAddPhoto: ImageView by lazy {
        mContentView.findViewById(R.id.iv_widget_editor_add_photo)
    }
    private val mIvRandomText: ImageView by lazy {
        mContentView.findViewById(R.id.iv_random_text)
    }
    private val mSeekFontColorLightness: WidgetFontColorHSLSeekBar by lazy {
        mContentView.findViewById(R.id.seek_widget_font_color_hsl_lightness)
    }
    private val mBtnSave: Button by lazy {
        mContentView.findViewById(R.id.btn_widget_editor_save)
    }
    private val mBtnContainer: View by lazy {
        mContentView.findViewById(R.id.ll_save_btn_container)
    }
    private val mTvWidgetTextLength: TextView by lazy {
        mContentView.findViewById(R.id.tv_widget_editor_text_length)
    }
    private val mEtWidgetText: EditTextPreIme by lazy {
        mContentView.findViewById(R.id.et_widget_editor_text)
    }
    private val mRvPhoto: SimpleRecyclerView by lazy {
        mContentView.findViewById(R.id.rv_widget_editor_photo)
    }
    private val mPbImageLoading: ProgressBar by lazy {
        mContentView.findViewById(R.id.widget_editor_image_loading)
    }

    private val mIvEditorImageHolder: RoundedImageView by lazy {
        mContentView.findViewById(R.id.iv_widget_editor_image_holder)
    }
    private val mEditorParamBottomHolder: View by lazy {
        mContentView.findViewById(R.id.v_bottom_holder)
    }
    private val mRvFontType: SimpleRecyclerView by lazy {
        mContentView.findViewById(R.id.rv_widget_editor_font_type)
    }
    /**
     * Holds one color per WidgetFontColorEnum entry, in enum order, so an index here equals the
     * enum index the adapter reports. The lightness bar overwrites an entry with its adjusted
     * color, and the same list object is the color adapter's data.
     */
    internal val fontColorList: MutableList<Int> by lazy {
        IWidgetEditorContract.WidgetFontColorEnum.values().map { it.fontColor }.toMutableList()
    }
    private val mRvFontColor: SimpleRecyclerView by lazy {
        mContentView.findViewById(R.id.rv_widget_editor_font_color)
    }
    private val mRvTextPosition: SimpleRecyclerView by lazy {
        mContentView.findViewById(R.id.rv_widget_editor_text_position)
    }

    /**
     * Records the chosen font in the view model. While a photo is loading the push is skipped, and
     * onLoadPictureSuccess later pushes the whole current parameter set, so the change is not
     * lost.
     */
    internal val mWidgetFontTypeAdapter: CustomWidgetFontTypeAdapter by lazy {
        CustomWidgetFontTypeAdapter(context) { widgetFont ->
            DefaultLogger.d(TAG,"widgetFont => $widgetFont, widgetSize = ${mViewModel.widgetSize}")
            mViewModel.onFontTypeChange(widgetFont)
            if (!isLoadingImage()) {
                mWidgetEditorPlugin.updateEditorParam(mViewModel.currentImageEditorParam)
            }
        }
    }

    /**
     * Follows the same pattern as the font type adapter: the view model always takes the change,
     * and the plugin takes it only when no photo is loading.
     */
    internal val mWidgetTextPositionAdapter: CustomWidgetTextPositionAdapter by lazy {
        CustomWidgetTextPositionAdapter(context) { textPosition ->
            DefaultLogger.d(TAG,"textPosition => $textPosition")
            mViewModel.onTextPositionChange(textPosition)
            if (!isLoadingImage()) {
                mWidgetEditorPlugin.updateEditorParam(mViewModel.currentImageEditorParam)
            }
        }
    }

    /**
     * The callback's position is the enum index of the tapped swatch. After the parameter update,
     * the lightness bar is given that swatch's color and its HSL lightness, so the bar starts
     * where the swatch already is.
     */
    internal val mWidgetFontColorAdapter: CustomWidgetFontColorAdapter by lazy {
        CustomWidgetFontColorAdapter(
            context
        ) { color, position ->
            DefaultLogger.d(TAG,"textColor => $color")
            mViewModel.onFontColorChange(position)
            if (!isLoadingImage()) {
                mWidgetEditorPlugin.updateEditorParam(mViewModel.currentImageEditorParam)
            }
            val hslLightnessByColor = CustomWidgetUtil.getHSLLightnessByColor(color)
            DefaultLogger.d(TAG,"color =  $color   hslLightness = $hslLightnessByColor ")
            // Passes the position too, so the bar is tied to the same index that onProgressChanged
            // later reads from currentImageEditorParam.
            mSeekFontColorLightness.setPrimaryColorAndLightness(
                color,
                hslLightnessByColor,
                position
            )
        }
    }

    /**
     * Registered in onCreate, because the Activity Result API requires registration before the
     * fragment reaches STARTED.
     */
    private lateinit var mPhotoPickerResultLauncher: ActivityResultLauncher<Intent>
    abstract val mViewModel: VM
    /**
     * Loader deferreds are added from the IO coroutine and remove themselves in completion
     * callbacks, while cancelLoadingJob iterates on the main thread. A copy-on-write list iterates
     * over a snapshot, so removal during forEach cannot throw ConcurrentModificationException.
     */
    private val mGlideLoadingDeferredList: MutableList<Deferred<Bitmap?>> = CopyOnWriteArrayList()

    /**
     * Drag and other item actions go to WidgetPhotoActionListener. The select-change listener
     * returns the action flag unchanged.
     */
    private val mWidgetPhotoAdapter: WidgetEditorPhotoAdapter by lazy {
        WidgetEditorPhotoAdapter(context, mRvPhoto).apply {
            setOnActionListener(WidgetPhotoActionListener(this@CustomWidgetEditorFragment))
            setItemSelectChangeListener { viewHolder, changePayload, position, action ->
                if (action) {
                    // The crop must be saved before the index moves, because
                    // saveCurrentImageEditInfo writes to whichever photo the view model considers
                    // current. Reversing the order would store the old crop on the newly tapped
                    // photo.
                    saveCurrentImageEditInfo()
                    mViewModel.updateCurrentSelectPhotoIndex(position)
                }
                action
            }
        }
    }

    /**
     * Any scroll while the text box has focus drops the focus and hides the keyboard. During a
     * keyboard animation this listener is swapped for the empty one, so the animation's own
     * scrollBy calls do not close the keyboard they are making room for.
     */
    private val mScrollChangeListener: View.OnScrollChangeListener by lazy {
        View.OnScrollChangeListener { nestedScrollView, scrollX, scrollY, oldScrollX, oldScrollY ->
            mIsScrollUp = scrollY > oldScrollY
            if (mEtWidgetText.hasFocus()) {
                mEtWidgetText.clearFocus()
                (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
                    mEtWidgetText.windowToken, 0
                )
            }
        }
    }

    // 空监听
    private val mScrollChangeEmptyListener by lazy {
        // Installed in onStart of the insets animation, so the scroll view keeps a listener but
        // ignores its own programmatic scrolls.
        View.OnScrollChangeListener { nestedScrollView, scrollX, scrollY, oldScrollX, oldScrollY -> }
    }

    /**
     * Starts the view model observers once EditorView has been laid out, so the first
     * currentImageData delivery reaches a sized editor view and a started plugin.
     */
    private val mEditorLayoutChangeListener: View.OnLayoutChangeListener by lazy {
        View.OnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            mEditorView.removeOnLayoutChangeListener(this.mEditorLayoutChangeListener)
            initLiveDataObserver()
            initCustomLiveDataObserver()
        }
    }

    /**
     * Not cancellable, so back or an outside tap cannot hide it. Only toggleLoadingDialogShow
     * dismisses it.
     */
    private val mLoadingDialog: ProgressDialog by lazy {
        ProgressDialog(mActivity).apply {
            setMessage(getString(R.string.loading_dots))
            setCancelable(false)
        }
    }

    /**
     * Shown by saveAll and dismissed only when saveFinishFlag fires, so the user cannot act while
     * the parameters are being saved.
     */
    private val mSavingDialog: ProgressDialog by lazy {
        ProgressDialog(mActivity).apply {
            setMessage(getString(R.string.photo_editor_saving))
            setCancelable(false)
        }
    }

    companion object {
        private const val TAG = "CustomWidgetEditorFragment"

        /**
         * The bound may be null. It is stored as a parcelable argument under
         * "miuiWidgetScreenBound", and the returned instance is a CustomImageEditorFragment.
         */
        fun getInstance(bound: Rect?): CustomWidgetEditorFragment<*> {
            val fragment = CustomImageEditorFragment()
            val bundle = Bundle()
            bundle.putParcelable("miuiWidgetScreenBound", bound)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = mActivity.intent
        // The view model parses the activity's intent before any view exists, so widgetRect,
        // widgetSize and fromStatus are ready when onInflateView and initView read them.
        mViewModel.parseArguments(args)

        mPhotoPickerResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            val data = result.data
            // Only an OK result that carries data loads picked photos. A cancelled pick or a
            // result without data leaves the list as it was.
            if (data != null && result.resultCode == Activity.RESULT_OK) {
                mViewModel.loadImageEntityListDataFromPicker(data)
            }
        }
    }

    /**
     * The layout depends on floating mode. The content view is inflated unattached and returned to
     * the caller, while the options layout is attached straight into
     * widget_editor_options_container.
     */
    override fun onInflateView(inflater: LayoutInflater, v: ViewGroup, savedInstanceState: Bundle?): View {
        val layoutId = if (isInFloatingMode()) {
            R.layout.fragment_custom_widget_editor_float
        } else {
            R.layout.fragment_custom_widget_editor
        }
        mContentView = inflater.inflate(layoutId, v, false)
        // The page's own options (photos and depth, or album and title) go into the options panel.
        inflater.inflate(getOptionsLayoutResId(), mContentView.findViewById(R.id.widget_editor_options_container), true)
        // The shared setup runs before initCustomView, so a subclass can rely on the plugin, the
        // adapters and the lazy views already being configured.
        initView()
        initCustomView()

        return mContentView
    }

    override fun onStop() {
        super.onStop()
        // Leaving the page stores the visible crop in the view model, so a later save or resume
        // works from the latest frame.
        saveCurrentImageEditInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the pending loader deferreds and the photo load. The segment job is left to
        // lifecycleScope, which is cancelled when the lifecycle is destroyed.
        cancelLoadingJob()
    }

    /**
     * mGlideLoadingDeferredList is only appended to in loadImageEntityTask, and finished entries
     * remove themselves. This is the one place it is emptied.
     */
    private fun cancelLoadingJob() {
        // Cancelling a deferred fires its completion handler, which removes it from the list.
        // Iterating a copy-on-write snapshot makes that removal harmless here.
        mGlideLoadingDeferredList.forEach {
            it.cancel()
        }
        mGlideLoadingDeferredList.clear()

        // Cancelling the load job also cancels its suspended continuation, whose
        // invokeOnCancellation cancels the loader deferred it is waiting on.
        mLoadingImageEntityJob?.cancel()
    }

    /**
     * 修改背景的宽高和位置参数
     */
    private fun setShortcutLayout() {
        val bound = mViewModel.widgetRect
        // Without a widget rect there is nothing to place the editor beside, so the default layout
        // stays.
        if (null == bound) return
        DefaultLogger.i(TAG, "setShortcutLayout -- widgetRect: $bound")
        // A tap on empty content clears the text focus and hides the keyboard, the same way a
        // scroll does.
        mContentView.setOnClickListener {
            if (mEtWidgetText.hasFocus()) {
                mEtWidgetText.clearFocus()
                (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
                    mEtWidgetText.windowToken, 0
                )
            }
        }
        // 强制隐藏一次系统栏
        SystemUiUtil.hideSystemBars(mActivity.window.decorView, mActivity.isInMultiWindowMode)
        val screenWidth = ScreenUtils.getCurDisplayFullScreenWidth(mActivity)
        val screenHeight = ScreenUtils.getCurScreenHeight()
        DefaultLogger.i(TAG, "setShortcutLayout -- screenWidth[$screenWidth], screenHeight[$screenHeight]")
        mEditorContainer.setBackgroundResource(R.drawable.bg_widget_editor_split_root)
        // Assumes the container's parent is a FrameLayout; any other parent type throws
        // ClassCastException here. The width is fixed at 354dp.
        val layoutParams = (mEditorContainer.layoutParams as FrameLayout.LayoutParams).apply {
            width = ConvertUtils.dp2px(354)
            // The height is 778dp when the screen is taller than that, and otherwise fills the
            // parent. The pad vertical placement below only applies in the fixed-height case.
            height = ConvertUtils.dp2px(778).let {
                if (screenHeight > it) it else ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
        DefaultLogger.i(TAG, "setShortcutLayout -- rootWidth[${layoutParams.width}], rootHeight[${layoutParams.height}]")

        // 尝试将主容器定位在桌面控件的旁边
        val isRTL = ScreenUtils.isRtl(mActivity)
        val margin16dp = ConvertUtils.dp2px(16)
        // Checks whether the editor fits to the right of the widget with a 16dp gap. For example,
        // screenWidth 2560, bound 200..600, width 708 and gap 32 gives 2560-600-32 = 1928 > 708,
        // so the editor goes right with a start margin of 200+400+32 = 632. That puts it 16dp
        // after the widget's right edge. Start and end swap under RTL.
        if (screenWidth - bound.right - margin16dp > layoutParams.width) { // 判断右侧空间是否足够
            layoutParams.gravity = if (isRTL) GravityCompat.END else GravityCompat.START
            val bottomSpacing = bound.left + bound.width() + margin16dp
            if (isRTL) {
                layoutParams.marginEnd = bottomSpacing
            } else {
                layoutParams.marginStart = bottomSpacing
            }
            DefaultLogger.i(TAG, "setShortcutLayout -- at right: isRTL[$isRTL], margin[$bottomSpacing]")
        } else { // 在左侧展示
            layoutParams.gravity = if (isRTL) GravityCompat.START else GravityCompat.END
            // Places the editor to the left, with its far edge 16dp before the widget's left edge.
            // For bound 2000..2400 on 2560, the spacing is 2560-2000+32 = 592, so the editor spans
            // from 1260 to 1968.
            var bottomSpacing = screenWidth - bound.left + margin16dp
            // When even that does not fit, the spacing becomes screenWidth - bound.left - 16dp,
            // since bound.width() minus bound.right is -bound.left. The editor then ends 16dp past
            // the widget's left edge instead.
            if (layoutParams.width + bottomSpacing > screenWidth) {
                bottomSpacing = screenWidth - bound.right + bound.width() - margin16dp
            }
            if (isRTL) {
                layoutParams.marginStart = bottomSpacing
            } else {
                layoutParams.marginEnd = bottomSpacing
            }
            DefaultLogger.i(TAG, "setShortcutLayout -- at left: isRTL[$isRTL], margin[$bottomSpacing]")
            // After the margin, the room left is screenWidth - bottomSpacing. If that is still
            // narrower than the editor, the margin is dropped and the editor sits against the
            // screen's end edge.
            if (screenWidth - bottomSpacing < layoutParams.width) {
                // marginEnd/marginStart 设置后，[screenWidth - bottomSpacing] 得到的就是编辑器窗口的宽度，一旦小于 [layoutParams.width] 说明空间不足可能会遮挡编辑器
                if (isRTL) {
                    layoutParams.marginStart = 0
                } else {
                    layoutParams.marginEnd = 0
                }
                DefaultLogger.i(TAG, "setShortcutLayout -- at left: but not enough, move to right edges")
            }
        }
        // 仅平板且高度未占满时设置上下定位，否则直接占满
        if (BaseBuildUtil.isPad() && layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT && screenHeight > layoutParams.height) {
            val topSpacing = bound.top
            // When the space above the widget is smaller than the space below it, the editor's top
            // aligns with the widget's top. If that would push the editor past the screen bottom,
            // the top margin falls back to the status bar height.
            if (topSpacing < screenHeight - bound.bottom) { // bottom 空间足够
                layoutParams.gravity = layoutParams.gravity or Gravity.TOP
                layoutParams.topMargin = if (topSpacing + layoutParams.height > screenHeight) { // 上方定位导致底部遮挡
                    MiscUtil.getStatusBarHeight(mActivity)
                } else {
                    topSpacing
                }
                DefaultLogger.i(TAG, "setShortcutLayout -- at top: topMargin[${layoutParams.topMargin}]")
            } else { // 底部空间不足，在底部定位
                layoutParams.gravity = layoutParams.gravity or Gravity.BOTTOM
                val realNavBarHeight = Device.getNavBarHeight(mActivity)
                // In the bottom-aligned case, the editor's bottom lines up with the widget's
                // bottom, measured from the screen bottom plus the navigation bar. If the editor
                // would then run off the top, only the navigation bar height is kept as margin.
                val bottomSpacing = screenHeight - bound.bottom + realNavBarHeight
                layoutParams.bottomMargin = if (layoutParams.height + bottomSpacing > screenHeight) {
                    // 定位导致顶部被遮挡
                    realNavBarHeight
                } else {
                    bottomSpacing
                }
                DefaultLogger.i(TAG,"setShortcutLayout -- at bottom: navBarHeight[$realNavBarHeight], bottomSpacing[$bottomSpacing]")
            }
        } else { // 直接占满
            // In full-height placement, the status bar and navigation bar heights are kept clear
            // as top and bottom margins.
            layoutParams.topMargin = MiscUtil.getStatusBarHeight(mActivity)
            layoutParams.bottomMargin = Device.getNavBarHeight(mActivity)
            DefaultLogger.i(
                TAG,
                "setShortcutLayout -- match parent: topMargin[${layoutParams.topMargin}], bottomMargin[${layoutParams.bottomMargin}]"
            )
        }
        mEditorContainer.layoutParams = layoutParams
        // The shortcut editor view height uses the same dimension that getCropScale divides by on
        // large screens and pads, so the crop scale matches the view's actual size.
        mEditorView.layoutParams = mEditorView.layoutParams.apply {
            height = resources.getDimensionPixelSize(R.dimen.gallery_widget_editor_view_shortcut_height)
        }

        // Assumes vs_widget_editor_bar sits in a ConstraintLayout; its top margin becomes 12dp in
        // the shortcut layout.
        mContentView.findViewById<ConstraintLayout>(R.id.vs_widget_editor_bar).apply btnLayout@{
            this@btnLayout.layoutParams = (this@btnLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
                topMargin = ConvertUtils.dp2px(12)
            }
        }
    }

    /**
     * 初始化非ViewModel的成员和View
     */
    private fun initView() {
        // 初始化编辑器状态样式
        if (isInFloatingMode()) {
            // In a floating window the save action moves into the action bar. The close button
            // branch below is for split and full screen only.
            setFloatingLayout()
        } else {
            mContentView.findViewById<ImageView>(R.id.iv_widget_editor_split_close).apply {
                setOnClickListener {
                    // Records the back statistic with the launch source and widget size before the
                    // page finishes.
                    WidgetStatisticsHelper.statisticsWidgetEditorBack(mViewModel.fromStatus, mViewModel.widgetSize)
                    finish()
                }
                // A widget rect on a large screen or pad gives the half-screen layout beside the
                // widget. Every other case pads the top by the status bar height so content starts
                // below it.
                if (mViewModel.widgetRect != null) {
                    if (BaseBuildUtil.isLargeScreen() || BaseBuildUtil.isPad()) {
                        // 设置半屏
                        this.setImageResource(R.drawable.top_floating_window_actionbar_back)
                        setShortcutLayout()
                    } else {
                        mEditorContainer.setPadding(0, MiscUtil.getStatusBarHeight(mActivity), 0, 0)
                    }
                } else {
                    mEditorContainer.setPadding(0, MiscUtil.getStatusBarHeight(mActivity), 0, 0)
                    // A pad launched without a widget rect gets a 350dp editor view instead of the
                    // layout's height.
                    if (BaseBuildUtil.isPad()) {
                        mEditorView.layoutParams = mEditorView.layoutParams.apply {
                            height = ConvertUtils.dp2px(350)
                        }
                    }
                }
            }
        }

        // 设置 Save 按钮背景模糊
        val updateBlurParamListener = object : MiuiBlurUiHelper.BlurStateCallback {
            // Blur colors come from two theme colors. The blend mode follows isLightTheme, which
            // is assumed light when the attribute is unset.
            override fun onCreateBlurParams(helper: MiuiBlurUiHelper) {
                val isLightTheme = AttributeResolver.resolveBoolean(context, R.attr.isLightTheme, true)
                val blurColors = intArrayOf(
                    mActivity.getColor(R.color.gallery_widget_editor_btn_blur_color_1),
                    mActivity.getColor(R.color.gallery_widget_editor_btn_blur_color_2)
                )
                helper.setBlurParams(
                    blurColors,
                    if (isLightTheme) BlurToken.BlendMode.Light.DEFAULT else BlurToken.BlendMode.Dark.DEFAULT,
                    20
                )
            }

            override fun onBlurApplyStateChanged(isApplied: Boolean) = Unit
            override fun onBlurEnableStateChanged(isEnabled: Boolean) = Unit

        }

        // The helper is always created, but blur is only enabled when the device supports the
        // effect and the lite strategy is off. Otherwise the container keeps its layout
        // background.
        val helper = MiuiBlurUiHelper(mActivity, mBtnContainer, false, updateBlurParamListener)
        mBtnContainer.apply {
            if (!MiuiBlurUtils.isEffectEnable(mActivity) || LiteUtils.isCommonLiteStrategy()) {
                return@apply
            }
            if (BaseBuildUtil.isLargeScreen() || BaseBuildUtil.isPad()) {
                this.setBackgroundResource(R.drawable.bg_widget_editor_split_btn_trans)
            } else {
                this.background = ColorDrawable(Color.TRANSPARENT)
            }
            helper.setSupportBlur(true)
            helper.setEnableBlur(true)
            helper.applyBlur(true)
        }

        // The plugin is sized for the widget and scaled by getCropScale. Every crop move is
        // reported to the view model through onEditCropChanged.
        mWidgetEditorPlugin = WidgetEditorPlugin(
            context,
            mViewModel.widgetSize,
            getCropScale()
        ).apply { setCropChangedListener { mViewModel.onEditCropChanged() } }
        // Install and start come before the layout listener is added, so observers registered on
        // first layout always find a running plugin.
        mEditorView.install(mWidgetEditorPlugin)
        mWidgetEditorPlugin.start()
        mEditorView.addOnLayoutChangeListener(mEditorLayoutChangeListener)
        // 图片列表初始化
        mRvPhoto.apply {
            // The photo strip scrolls horizontally with spring disabled. SpringItemTouchHelper
            // attaches the adapter's callback, so items can be dragged.
            val picLayoutManager = LinearLayoutManager(context).apply { orientation = LinearLayoutManager.HORIZONTAL }
            layoutManager = picLayoutManager
            val picItemDecoration = WidgetEditorHorizentalSpaceItemDecoration(
                R.dimen.gallery_widget_editor_photo_item_decoration_start,
                R.dimen.gallery_widget_editor_photo_item_decoration_end,
                R.dimen.gallery_widget_editor_photo_item_decoration
            )
            addItemDecoration(picItemDecoration)
            setAlwaysDisableSpring(true)
            setEnableItemClickWhileSettling(true)
            SpringItemTouchHelper(mWidgetPhotoAdapter.callBack).attachToRecyclerView(this)
            adapter = mWidgetPhotoAdapter
        }
        // 字体列表初始化
        mRvFontType.apply {
            val fontLayoutManager =
                LinearLayoutManager(context).apply { orientation = LinearLayoutManager.HORIZONTAL }
            layoutManager = fontLayoutManager
            val fontItemDecoration = WidgetEditorHorizentalSpaceItemDecoration(
                R.dimen.gallery_widget_editor_font_type_item_decoration_start_end,
                R.dimen.gallery_widget_editor_font_type_item_decoration
            )
            addItemDecoration(fontItemDecoration)
            adapter = mWidgetFontTypeAdapter
        }
        // 颜色列表初始化
        mRvFontColor.apply {
            // The colors use one horizontal row in a floating window or on a large screen without
            // a widget rect. Otherwise they use a seven-column grid with nested scrolling off, so
            // the grid expands inside the NestedScrollView instead of scrolling on its own.
            if (isInFloatingMode() || (BaseBuildUtil.isLargeScreen() && mViewModel.widgetRect == null)) {
                val colorLayoutManager =
                    LinearLayoutManager(context).apply { orientation = LinearLayoutManager.HORIZONTAL }
                layoutManager = colorLayoutManager
                val colorItemDecoration = WidgetEditorHorizentalSpaceItemDecoration(
                    R.dimen.gallery_widget_editor_font_color_item_decoration_start_end_float,
                    R.dimen.gallery_widget_editor_font_color_item_decoration_float
                )
                addItemDecoration(colorItemDecoration)
            } else {
                setAlwaysDisableSpring(true)
                isNestedScrollingEnabled = false
                layoutManager = GridLayoutManager(context, 7)
                layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                    marginStart =
                        resources.getDimensionPixelSize(R.dimen.gallery_widget_editor_font_color_item_decoration_start_end)
                    marginEnd =
                        resources.getDimensionPixelSize(R.dimen.gallery_widget_editor_font_color_item_decoration_start_end)
                }
            }
            // 设置数据
            mWidgetFontColorAdapter.dataList = fontColorList
            // The adapter shares the fontColorList instance, so the lightness bar's writes to that
            // list show after notifyItemChanged without resetting the data.
            adapter = mWidgetFontColorAdapter
        }
        // 排列位置列表初始化
        mRvTextPosition.apply {
            val positionLayoutManager =
                LinearLayoutManager(context).apply { orientation = LinearLayoutManager.HORIZONTAL }
            layoutManager = positionLayoutManager
            val positionItemDecoration = WidgetEditorHorizentalSpaceItemDecoration(
                R.dimen.gallery_widget_editor_text_position_item_decoration_start_end,
                R.dimen.gallery_widget_editor_text_position_item_decoration
            )
            addItemDecoration(positionItemDecoration)
            adapter = mWidgetTextPositionAdapter
        }
        // ***************************************************************
        /**
         * [mIvAddPhoto] 添加图片
         */
        mIvAddPhoto.throttleClick {
            // The crop is saved first because the picker result reloads the photo list. The
            // current selection goes to the picker under "pick_sha1".
            saveCurrentImageEditInfo()
            val intent = GalleryWidgetUtils.getPickGalleryIntent(this.context).apply {
                putStringArrayListExtra("pick_sha1", mViewModel.getSelectedPicIdList())
            }
            mPhotoPickerResultLauncher.launch(intent)
        }

        // ***************************************************************

        /**
         * [mIvRandomText] 随机文字
         */
        mIvRandomText.apply {
            FolmeUtil.setDefaultTouchAnim(this, null, true)
            this.throttleClick {
                // loadRandomText suspends, so it runs in lifecycleScope and is cancelled with the
                // fragment.
                lifecycleScope.launch { mViewModel.loadRandomText(context) }
            }
        }

        // ***************************************************************

        /**
         * [mIvEditorImageHolder] 无法编辑时的占位图
         */
        mIvEditorImageHolder.throttleClick {
        }

        // ***************************************************************
        /**
         * [mBtnSave] 保存按钮
         */
        mBtnSave.throttleClick {
            // The bottom button and the floating action bar button both save through saveAll.
            saveAll()
        }
        // ***************************************************************
        /**
         * [mEtWidgetText] 自定义文字编辑框
         */
        mTvWidgetTextLength.text = "0/8"
        // The 8-character limit matches the "n/8" counter set just above and in afterTextChanged.
        mEtWidgetText.apply {
            filters = arrayOf(
                InputFilter.LengthFilter(8),
                NewlineInputFilter()
            )
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(s: Editable?) {
                    // The view model always receives the text, including null. The preview and the
                    // counter update only while no photo is loading.
                    s?.toString().let {
                        mViewModel.onWidgetTextChanged(it)
                        if (!isLoadingImage()) {
                            mWidgetEditorPlugin.updateEditorParam(mViewModel.currentImageEditorParam)
                            mTvWidgetTextLength.text = (if (s != null) "${s.length}/8" else "0/8")
                        }
                    }
                }
            })
            setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    // Text length is reported only when focus leaves the box. Empty or null text
                    // counts as 0.
                    val length = if (TextUtils.isEmpty(this.text)) {
                        0
                    } else {
                        this.text?.length
                    }
                    WidgetStatisticsHelper.statisticsWidgetEditorEditText(
                        length.toString(),
                        mViewModel.widgetSize
                    )
                }
            }
        }
        // ***************************************************************
        /**
         * [mDofSwitchContainer] dof 按钮
         */
        mDofSwitchContainer.setOnClickListener {
            // Tapping anywhere on the row clicks the sliding button itself, so the row and the
            // button share one toggle path.
            mSbDof.performClick()
        }
        mSbDof.apply {
            // The checked state drives the depth update, and the statistic is sent with the number
            // of photos, or 0 when the list has no value yet.
            setOnPerformCheckedChangeListener { _, isChecked ->
                onCurrentImageDofEnableChange(isChecked)
                WidgetStatisticsHelper.statisticsWidgetEditorIsDof(
                    isChecked.toString(),
                    mViewModel.imageEntityDataList.value?.size ?: 0,
                    mViewModel.widgetSize
                )
            }
        }
        // ***************************************************************
        /**
         * [mSeekFontColorLightness] 字体亮度调节
         */
        mSeekFontColorLightness.apply {
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                var oldPosition = 0
                // The color index comes from the current parameters, defaulting to 0 when there
                // are none. A haptic tick plays on every fifth step, but not on the first callback
                // after the selected swatch changes. For example, progress 35 with the same swatch
                // buzzes, while 37 does not.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    val position = mViewModel.currentImageEditorParam?.fontColorEnumValue ?: 0
                    if (progress % 5 == 0 && oldPosition == position) {
                        // 进行震动反馈
                        LinearMotorHelper.performHapticFeedback(
                            mSeekFontColorLightness,
                            LinearMotorHelper.HAPTIC_MESH_LIGHT
                        )
                    }
                    oldPosition = position
                    // Lightness is progress divided by the bar's max, so progress 40 of 100 gives
                    // 0.4.
                    val newHSLLightness = progress.toFloat() / mSeekFontColorLightness.max
                    val newColor =
                        CustomWidgetUtil.getColorByHSLLightness(
                            IWidgetEditorContract.WidgetFontColorEnum.values()[position].fontColor,
                            newHSLLightness
                        )
                    // 这里可以根据 lightness 的值来修改颜色
                    fontColorList[position] = newColor
                    mWidgetFontColorAdapter.notifyItemChanged(position) // 使用 notifyItemChanged 优化
                    // Unlike the list callbacks, this push is not held back while a photo is
                    // loading. With no current parameters, only the swatch changes.
                    mViewModel.currentImageEditorParam?.apply {
                        this.fontColorHSLLightness = newHSLLightness
                        mWidgetEditorPlugin.updateEditorParam(this)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

                override fun onStopTrackingTouch(seekBar: SeekBar) = Unit

            })
        }

        // 键盘弹出时窗口不做调整，由下方的动画回调自行处理
        mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        // DISPATCH_MODE_STOP keeps the animation from reaching child views. This callback alone
        // moves content for the keyboard, because the window is set to adjust nothing.
        mNestedScrollView.setWindowInsetsAnimationCallback(object : WindowInsetsAnimation.Callback(WindowInsetsAnimation.Callback.DISPATCH_MODE_STOP) {
            // Holds per-animation state. The origin values are captured in onPrepare before the
            // keyboard shows, dy is the current shortfall, and isTranslationY decides whether the
            // container is moved or the scroll view is scrolled.
            private var originScrollY = 0
            private var originEtBottomHeight = 0
            var bottomSpacing: Int = 0
            var imeHeight: Int = 0
            var dy = 0f
            var isTranslationY = true
            var originTranslationY = 0f
            override fun onProgress(
                insets: WindowInsets,
                runningAnimations: MutableList<WindowInsetsAnimation>
            ): WindowInsets {
                val insetsBottom = insets.getInsets(WindowInsets.Type.systemBars()).bottom
                // The keyboard inset minus the fixed bottomSpacing captured in onPrepare gives how
                // far the keyboard reaches into the editor's own area.
                imeHeight = insets.getInsets(WindowInsets.Type.ime()).bottom - bottomSpacing
                // The room between the text box's bottom and the scroll view's visible bottom. For
                // example, height 800, box bottom 1000 and scrollY 300 gives 800-1000+300 = 100.
                val etBottomHeight = mNestedScrollView.height - mEtWidgetText.bottom + mNestedScrollView.scrollY
                DefaultLogger.d(TAG, "输入法高度：%s, 输入框底部 %s", imeHeight, etBottomHeight)
                // When the scroll view is already scrolled past the box's top, scrolling further
                // would hide it. The whole container is translated up by the shortfall instead:
                // keyboard 500 with room 100 gives dy 400 and translationY -400.
                if (isTranslationY && mNestedScrollView.scrollY > (mEtWidgetText.top - ((mEtWidgetText.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0))) {
                    dy = imeHeight.toFloat() - etBottomHeight
                    DefaultLogger.w(TAG, "current translationY：%s, dy: %s", mEditorContainer.translationY, dy)
                    // 下移后低于 originTranslationY 时停止平移
                    if (mEditorContainer.translationY > 0f && (mEditorContainer.translationY + dy) < originTranslationY) {
                        DefaultLogger.w(TAG, "translationY end")
                        isTranslationY = false
                    }
                    if (isTranslationY) {
                        // A negative dy that would push the container below 0 is clamped to 0, and
                        // translation ends for this animation.
                        if (dy < 0f && (mEditorContainer.translationY + dy) < 0f) {
                            dy = 0f
                            isTranslationY = false
                        }
                        mEditorContainer.translationY = -dy
                        DefaultLogger.w(
                            TAG, "move -- translationY：%s, dy: %s",
                            mEditorContainer.translationY, dy
                        )
                    }
                } else if (imeHeight > etBottomHeight) {
                    val move = imeHeight - etBottomHeight
                    mNestedScrollView.scrollBy(0, move)
                    DefaultLogger.w(TAG, "imeHeight > etBottomHeight：%s", move)
                } else if (etBottomHeight > originEtBottomHeight) {
                    val move = imeHeight - etBottomHeight
                    if (!mIsScrollUp) {
                        mNestedScrollView.scrollBy(0, move)
                        DefaultLogger.w(TAG, "etBottomHeight > originEtBottomHeight：%s", move)
                    }
                }
                return insets
            }

            override fun onPrepare(animation: WindowInsetsAnimation) {
                super.onPrepare(animation)
                // imeHeight still holds the last progress value, so these baselines are captured
                // only when the keyboard is not already showing. A second animation mid-show keeps
                // the first baselines.
                if (imeHeight <= 0) {
                    originScrollY = mNestedScrollView.scrollY
                    originEtBottomHeight = mNestedScrollView.height - mEtWidgetText.bottom + mNestedScrollView.scrollY
                    // 此时还未弹出键盘，获取和键盘无关的固定的距离
                    bottomSpacing = if (isInFloatingMode()) {
                        (ScreenUtils.getCurScreenHeight() - mEditorContainer.height) / 2 - Device.getNavBarHeight(
                            mActivity
                        )
                    } else if (Device.isFullScreenGestureNav(context)) {
                        0
                    } else if (BaseBuildUtil.isLargeScreen()) {
                        ScreenUtils.getCurScreenHeight() - mEditorContainer.bottom
                    } else {
                        Device.getNavBarHeight(mActivity)
                    }
                    isTranslationY = true
                    originTranslationY = mEditorContainer.translationY
                    DefaultLogger.w(
                        TAG,
                        "onPrepare -- originScrollY[$originScrollY], originEtBottomHeight[$originEtBottomHeight], bottomSpacing[$bottomSpacing], originTranslationY[$originTranslationY]"
                    )
                }
            }

            override fun onStart(
                animation: WindowInsetsAnimation,
                bounds: WindowInsetsAnimation.Bounds
            ): WindowInsetsAnimation.Bounds {
                // Mutes the scroll listener, so this callback's own scrollBy calls do not clear
                // focus and close the keyboard.
                mNestedScrollView.setOnScrollChangeListener(mScrollChangeEmptyListener)
                return super.onStart(animation, bounds)
            }

            override fun onEnd(animation: WindowInsetsAnimation) {
                // Puts the dismissing scroll listener in place and resets the per-animation flags,
                // so the next animation starts fresh.
                mNestedScrollView.setOnScrollChangeListener(mScrollChangeListener)
                dy = 0f
                isTranslationY = true
                DefaultLogger.w(TAG, "onEnd")
                super.onEnd(animation)
            }
        })
        // ***************************************************************
        /**
         * item点击时统计
         */
        // 字体类型
        mWidgetFontTypeAdapter.setOnItemClickListener { position ->
            WidgetStatisticsHelper.statisticsWidgetEditorSelectFont(
                mWidgetFontTypeAdapter.getItemData(position),
                mViewModel.widgetSize
            )
        }
        // 字体位置
        mWidgetTextPositionAdapter.setOnItemClickListener { position ->
            WidgetStatisticsHelper.statisticsWidgetEditorSelectLayout(
                mWidgetTextPositionAdapter.getItemData(position),
                mViewModel.widgetSize
            )
        }
    }

    /**
     * Whether the depth switch is visible is sent as the depth flag, along with the photo count,
     * or 0 when the list has no value.
     */
    private fun statisticsComplete() {
        WidgetStatisticsHelper.statisticsWidgetEditorComplete(
            mSbDof.visibility == View.VISIBLE,
            mViewModel.widgetSize,
            mViewModel.imageEntityDataList.value?.size ?: 0,
            mViewModel.fromStatus,
            mViewModel.imageEntityDataList.value
        )
    }

    /**
     * 悬浮窗面板显示状态
     * @return true 表示悬浮窗显示
     */
    private fun isInFloatingMode(): Boolean {
        // Casts to the miuix AppCompatActivity, so the host activity must be one. The result
        // drives the layout choice, the color list form and the crop scale.
        return mActivity != null && (mActivity as AppCompatActivity).isInFloatingWindowMode
    }

    /**
     * 悬浮窗模式下在 ActionBar 末端放置保存按钮
     */
    private fun setFloatingLayout() {
        (mActivity as AppCompatActivity).appCompatActionBar?.apply {
            // The done icon in the action bar end view calls saveAll, replacing the bottom save
            // button that is hidden below. The icon is forced LTR.
            endView = ImageView(mActivity).apply {
                setBackgroundResource(R.drawable.top_floating_window_actionbar_done)
                layoutDirection = View.LAYOUT_DIRECTION_LTR
                throttleClick {
                    saveAll()
                }
            }
        }
        mBtnContainer.visibility = View.GONE
        mEditorParamBottomHolder.layoutParams = mEditorParamBottomHolder.layoutParams.apply {
            this.height = ConvertUtils.dp2px(33)
        }
        (mActivity as? AppCompatActivity)?.setOnFloatingWindowCallback { true }
    }

    /**
     * Toggle the display when the original image is loaded before the full editing is initialized.
     *
     * @param isLoading True means show, false means gone.
     */
    internal fun toggleImageLoadingProgressShow(isLoading: Boolean) {
        // Both containers intercept touches while loading, and the depth controls are disabled.
        // isLoadingImage reads this same photo list flag, so this method sets the loading state
        // used everywhere else.
        mPbImageLoading.visibility = if (isLoading) View.VISIBLE else View.GONE
        mPhotoListContainer.isIntercept = isLoading
        mSbDof.isEnabled = !isLoading
        mDofSwitchContainer.isClickable = !isLoading
        mEditorViewContainer.isIntercept = isLoading
        imageLoadingProgressShow(isLoading)
    }

    /** The page's own views (its options panel, [getOptionsLayoutResId]), after the shared ones. */
    protected abstract fun initCustomView()

    /** The page's own observers of its view model, after the shared ones. */
    protected open fun initCustomLiveDataObserver() = Unit

    /** The current photo changed (after the shared reload and selection). */
    protected open fun currentImageDataChanged(imageEntity: ImageEntity?) = Unit

    /** The current photo's edit parameters changed. */
    internal open fun editParamChanged(editorParam: EditorParam) = Unit

    /** The photo's loading progress shows or hides. */
    protected open fun imageLoadingProgressShow(show: Boolean) = Unit

    /** The layout of the page's options panel. */
    protected abstract fun getOptionsLayoutResId(): Int

    /**
     * How the editor is laid out: a floating window, beside the widget on a large screen or pad
     * (the launch carried the widget's rect), or the full screen.
     */
    internal val mLayoutMode: LayoutMode by lazy {
        // Computed once on first access, so a later change to the window mode does not switch it.
        // Floating is checked first and wins even when a widget rect is present.
        if (isInFloatingMode()) {
            LayoutMode.FLOATING
        } else if (mViewModel.widgetRect != null && (BaseBuildUtil.isLargeScreen() || BaseBuildUtil.isPad())) {
            LayoutMode.SHORTCUT
        } else {
            LayoutMode.FULL_SCREEN
        }
    }

    /**
     * True when the window shows no navigation bar below the editor, so the keyboard's inset
     * starts at the screen's bottom and nothing is taken off it.
     */
    internal fun needAdaptiveWindowInsets(): Boolean {
        // Before the view is attached there are no root insets, and the result is false.
        val insets = mEditorContainer.rootWindowInsets ?: return false
        return insets.getInsets(WindowInsets.Type.navigationBars()).bottom == 0
    }

    private fun initLiveDataObserver() {
        // Observers use the fragment's lifecycle. Visibility is posted so it applies after the
        // current layout pass.
        mViewModel.deviceSupportSegment.observe(this) {
            mDofSwitchContainer.post {
                mDofSwitchContainer.visibility = if (it == true) View.VISIBLE else View.GONE
            }
        }

        mViewModel.imageEntityDataList.observe(this) {
            mWidgetPhotoAdapter.apply {
                DefaultLogger.d(TAG,"set customWidgetPhotoList size = %s", it.size)
                // The adapter gets the whole list. Editor mode turns on only with more than one
                // photo, and the counter shows the count out of 12.
                setList(it)
                setEditorMode(it.size > 1)
                notifyDataSetChanged()
            }
            mTvPhotoCount.post { mTvPhotoCount.text = "${it.size}/12" }
        }

        mViewModel.isLoadedInitData.observe(this) {
            // The depth flag here is the switch's visibility at the moment the initial data
            // arrives.
            WidgetStatisticsHelper.statisticsWidgetEditorInit(
                mSbDof.visibility == View.VISIBLE, // dof开关
                mViewModel.widgetSize,
                mViewModel.imageEntityDataList.value?.size ?: 0, // 图片数量
                mViewModel.fromStatus,
                mViewModel.imageEntityDataList.value
            )
        }

        mViewModel.isAddedImage.observe(this) {
            WidgetStatisticsHelper.statisticsWidgetEditorAddPhoto(
                mViewModel.fromStatus,
                mViewModel.imageEntityDataList.value?.size ?: 0,
                mViewModel.widgetSize
            )
        }

        mViewModel.currentImageData.observe(this) {
            // Loads the bitmap, moves the strip selection, and then calls the subclass hook, in
            // that order.
            loadImageEntity(it)
            mWidgetPhotoAdapter.setSelectedItem(it)
            currentImageDataChanged(it)
        }

        mViewModel.saveFinishFlag.observe(this) {
            // The saving dialog shown by saveAll is dismissed here.
            toggleSavingDialogShow(false)

            // A pre-edit launch also returns the widget tag and preview path, so the caller can
            // identify the widget being previewed.
            val intent = Intent().apply {
                putExtra("extra_pick_finish_remove_task", true)
                if (mViewModel.issPreEdit) {
                    putExtra("widgetTag", mViewModel.preEditWidgetTag)
                    putExtra("gallery_app_widget_preview_path", mViewModel.preEditWidgetPreviewPath)
                }
            }
            mActivity.setResult(Activity.RESULT_OK, intent)
            statisticsComplete()
            finish()
        }
    }

    /**
     * Toggles whether to enable dof.
     *
     * @param isChecked True enable, false disable.
     */
    private fun onCurrentImageDofEnableChange(isChecked: Boolean) {
        // The depth flag is applied and pushed at once, whatever the loading state. Only switching
        // it on goes on to fetch a segment bitmap.
        mViewModel.onDofEnableChange(isChecked)
        mWidgetEditorPlugin.updateEditorParam(mViewModel.currentImageEditorParam)

        if (!isChecked) {
            return
        }
        val imageEntity = mViewModel.currentImageData.value ?: let {
            DefaultLogger.d(TAG,"onCurrentImageDofEnableChange => skip load segment because current imageEntity is null")
            return
        }
        val picPath = imageEntity.picPath
        if (picPath.isNullOrEmpty()) {
            DefaultLogger.e(TAG, "onCurrentImageDofEnableChange => picPath invalidate")
            return
        }

        mLoadingImageSegmentJob?.cancel()
        // Check if already loaded and cached, if so, do not show progress
        mLoadingImageSegmentJob = lifecycleScope.launch {
            // A cached segment skips the dialog, so a quick toggle does not flash it.
            val skipSegmentTaskLoadingProgress = mViewModel.hasImageSegmentCache(imageEntity)
            if (!skipSegmentTaskLoadingProgress) {
                toggleLoadingDialogShow(true)
            }
            // The segment work runs on IO, and await resumes on lifecycleScope's main dispatcher.
            val bitmap = async(Dispatchers.IO) {
                mViewModel.loadImageSegmentTask(mActivity, imageEntity)
            }.await()
            // The user may switch photos during the load, so the result is applied only if the
            // same entity is still current.
            if (imageEntity == mViewModel.currentImageData.value) {
                mWidgetEditorPlugin.setDofBitmap(bitmap)
                // A null bitmap shows a toast only when the view model says this path should get
                // one. Otherwise the null is passed to the plugin silently.
                if (null == bitmap && mViewModel.needToastImageSegmentNotSupported(imageEntity.picPath)) {
                    withContext(Dispatchers.Main) {
                        toastDofUnSupported()
                    }
                } else {
                    withContext(Dispatchers.Main) {
                    }
                }
            }
            // Dismisses only a dialog this job opened.
            if (!skipSegmentTaskLoadingProgress) {
                toggleLoadingDialogShow(false)
            }
        }
    }

    protected open fun loadImageEntity(imageEntity: ImageEntity?) {
        // A null entity or empty path returns without touching the loading progress or the
        // previous bitmap.
        if (null == imageEntity) {
            DefaultLogger.e(TAG, "loadPicture fail => imageEntity is null")
            return
        }
        if (imageEntity.picPath.isNullOrEmpty()) {
            DefaultLogger.e(TAG, "loadPicture fail => picPath invalidate")
            return
        }
        DefaultLogger.d(TAG, "start loadImageEntity for pic[%s]", imageEntity.picPath)

        // Cancels any segment load and the previous photo load, so a result for the old photo
        // cannot start new work.
        mLoadingImageSegmentJob?.cancel()
        mLoadingImageEntityJob?.cancel()
        mLoadingImageEntityJob = lifecycleScope.launch {
            loadImageEntityTask(imageEntity)
        }
    }

    internal fun onLoadPictureFailed() {
        ToastUtils.makeText(mActivity, R.string.widget_editor_load_fail)
    }

    internal fun saveCurrentImageEditInfo() {
        // Crop info that CustomWidgetUtil rejects is not stored, so the view model keeps its
        // previous value. It is called before a photo switch, the picker, onStop and saving.
        if (!CustomWidgetUtil.isCropInfoValidate(mWidgetEditorPlugin.geImageCropInfo())) {
            return
        }
        mViewModel.updateCurrentImageEntityCropInfo(mWidgetEditorPlugin.geImageCropInfo())
    }

    private fun saveAll() {
        // The crop is stored before the dialog appears and before saveEditorParams starts, so the
        // save includes the visible frame.
        saveCurrentImageEditInfo()
        toggleSavingDialogShow(true)
        mViewModel.saveEditorParams(1.0f)
    }

    internal fun toggleLoadingDialogShow(isShow: Boolean) {
        if (isShow) {
            mLoadingDialog.show()
        } else {
            mLoadingDialog.dismiss()
        }
    }

    private fun toggleSavingDialogShow(isShow: Boolean) {
        if (isShow) {
            mSavingDialog.show()
        } else {
            mSavingDialog.dismiss()
        }
    }

    internal fun isLoadingImage(): Boolean {
        // The photo list container's intercept flag, set by toggleImageLoadingProgressShow, is the
        // loading state.
        return mPhotoListContainer.isIntercept
    }

    internal fun hideAllLoadingDialog() {
        // Clears both the inline progress and the blocking dialog in one call.
        toggleImageLoadingProgressShow(false)
        toggleLoadingDialogShow(false)
    }

    private fun statisticsDeletePhoto() {
        WidgetStatisticsHelper.statisticsWidgetEditorDeletePhoto(
            mViewModel.imageEntityDataList.value?.size ?: 0,
            mViewModel.widgetSize
        )
    }

    private fun toastDofUnSupported() {
        // The toast appears only while the fragment has a context.
        context?.let {
            ToastUtils.makeText(
                mActivity,
                it.getString(R.string.widget_editor_pic_segment_not_support_tip)
            )
        }
    }

    /**
     * Records the back statistic only; leaving the page is up to the caller.
     */
    fun onBackPressed() {
        DefaultLogger.d(TAG, " fragment onBackPressed")
        WidgetStatisticsHelper.statisticsWidgetEditorBack(mViewModel.fromStatus, mViewModel.widgetSize)
    }

    /**
     * Picks the crop scale from the window mode, the device and the widget size. A floating window
     * on a pad, or a 2x2 widget, gives 1.0; otherwise it is the floating height over the normal
     * height, so 300 px over 400 px gives 0.75.
     */
    private fun getCropScale(): Float {
        if (isInFloatingMode()) {
            if (BaseBuildUtil.isPad() || mViewModel.widgetSize == IWidgetProviderConfig.WidgetSize.SIZE_2_2) {
                return 1.0f
            } else {
                return (resources.getDimensionPixelSize(R.dimen.gallery_widget_editor_view_floating_height)
                    .toFloat() / resources.getDimensionPixelSize(R.dimen.gallery_widget_editor_view_height))
            }
        } else {
            // On a pad only the 2x3 size scales, by the shortcut height over the floating height.
            // A large screen that is not a pad divides the shortcut height by the normal height,
            // and any other case returns 1.0.
            if (BaseBuildUtil.isLargeScreen() || BaseBuildUtil.isPad()) {
                return if (BaseBuildUtil.isPad()) {
                    if (mViewModel.widgetSize != IWidgetProviderConfig.WidgetSize.SIZE_2_3) {
                        1.0f
                    } else {
                        resources.getDimensionPixelSize(R.dimen.gallery_widget_editor_view_shortcut_height)
                            .toFloat() / resources.getDimensionPixelSize(R.dimen.gallery_widget_editor_view_floating_height)
                    }
                } else {
                    resources.getDimensionPixelSize(R.dimen.gallery_widget_editor_view_shortcut_height)
                        .toFloat() / resources.getDimensionPixelSize(R.dimen.gallery_widget_editor_view_height)
                }
            } else {
                return 1.0f
            }
        }
    }

    /**
     * 加载图片
     */
    private suspend fun loadImageEntityTask(imageEntity: ImageEntity) = withContext(Dispatchers.IO) {
        // Runs on IO. The view model may copy the image first, and a cached signature is passed to
        // the loader.
        mViewModel.checkAndCopyImageIfNeeded(imageEntity)
        val glideSignature = mViewModel.getGlideSignatureCache(imageEntity.picPath)
        val tempGlideLargeThumbBitmap =
            suspendCancellableCoroutine<Bitmap?> { continuation ->
                val deferred =
                    EditorBitmapLoader.load(
                        mActivity,
                        imageEntity.picPath,
                        glideSignature,
                        BitmapCallback.Type.LARGE_THUMB
                    ) {
                        // Ignores a callback that arrives after the continuation was cancelled or
                        // resumed, so it is never resumed twice.
                        if (continuation.isCompleted) return@load
                        continuation.resume(it)
                    }
                // Each loader deferred is tracked while pending and removes itself when done, so
                // cancelLoadingJob can cancel whatever is still running.
                mGlideLoadingDeferredList.add(deferred)
                deferred.invokeOnCompletion { mGlideLoadingDeferredList.remove(deferred) }
                continuation.invokeOnCancellation {
                    deferred.cancel()
                }
            } ?: run {
                // 大图为空直接显示原图
                DefaultLogger.d(TAG, "DoubleCrop load large image bitmap fail, need string origin image.")
                // Runs only when the large thumbnail comes back null; it retries with the origin
                // picture the same way.
                suspendCancellableCoroutine<Bitmap?> { continuation ->
                    val deferred =
                        EditorBitmapLoader.load(
                            mActivity,
                            imageEntity.picPath,
                            glideSignature,
                            BitmapCallback.Type.ORIGIN_PIC
                        ) {
                            if (continuation.isCompleted) return@load
                            continuation.resume(it)
                        }
                    mGlideLoadingDeferredList.add(deferred)
                    deferred.invokeOnCompletion { mGlideLoadingDeferredList.remove(deferred) }
                    continuation.invokeOnCancellation {
                        deferred.cancel()
                    }
                }
            }
        // Nothing is applied if the user switched photos during the load. The plugin gets the
        // bitmap even when it is null.
        if (imageEntity == mViewModel.currentImageData.value) {
            mWidgetEditorPlugin.setGlideBitmap(tempGlideLargeThumbBitmap)
            mWidgetEditorPlugin.geImageCropInfo()?.let {
                DefaultLogger.d(TAG, "Do editor crop task")
                CustomWidgetUtil.editorCropTask(
                    mActivity,
                    mViewModel.widgetSize,
                    it,
                    mWidgetEditorPlugin.getCurrentCropScaleTemp()
                )
            }
            // Success handling also needs a non-empty path and a match rate. Without a match rate,
            // a loaded bitmap triggers neither the success nor the failure path.
            if (tempGlideLargeThumbBitmap != null) {
                if (!imageEntity.picPath.isNullOrEmpty() && imageEntity.matchRate != null) {
                    withContext(Dispatchers.Main) { onLoadPictureSuccess() }
                }
            } else {
                withContext(Dispatchers.Main) { onLoadPictureFailed() }
            }
        }
    }

    /**
     * 加载图片成功后UI处理
     */
    private fun onLoadPictureSuccess() {
        // 如果用户手动移动了裁剪框，则不再重置. 裁剪框位置将保留并使用原图比例即可
        if (!mViewModel.hasUserEditCrop()) {
            // Crop is reset to the default size only if the user has not moved it, so a manual
            // crop survives reloads.
            mWidgetEditorPlugin.setCropResetSize()
        }
        // Pushes the full current parameters, so changes the controls made while the photo was
        // loading reach the plugin here.
        mWidgetEditorPlugin.updateEditorParam(mViewModel.currentImageEditorParam)
    }
}
