/*
 * Shows the waiting screen while an AI image is being made: three vertical image strips that
 * scroll without end, a mask that slides back and forth, a wait message, and dialogs for exiting
 * or re-creating. onViewInflated binds and sizes the views, then starts four coroutines, each
 * given this fragment, and hands the arguments to the view model. The strips, text views,
 * startScroll, fillRecycleData and showConfirmRecreateImageDialog are public so that code outside
 * the class can drive them. All delayed work goes through one main-thread handler, and onDestroy
 * clears it.
 */
package com.miui.gallery.ai.fragment

import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.R
import com.miui.gallery.ai.bean.AiUploadBaseImageInfo
import com.miui.gallery.ai.ext.dp2px
import com.miui.gallery.ai.utils.AiGalleryUtil
import com.miui.gallery.ai.utils.RequestUtils
import com.miui.gallery.ai.viewmodel.AiImageProgressViewModel
import com.miui.gallery.glide.load.model.TrainSetModel
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.ui.pictures.PictureViewMode
import com.miui.gallery.util.MiscUtil
import com.miui.gallery.util.ScreenUtils
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter
import com.miui.gallery.util.glide.BindImageHelper
import kotlinx.coroutines.launch
import miuix.appcompat.app.AlertDialog

class AiImageProgressFragment : AiBaseThemeFragment() {

    /**
     * Built once by showConfirmRecreateImageDialog and reused, so its title keeps the image name
     * from when it was first built.
     */
    private var mConfirmDialog: AlertDialog? = null
    var mExitDialog: AlertDialog? = null
    val mViewModel by viewModels<AiImageProgressViewModel>()
    private lateinit var mLoadingContainer: View
    lateinit var mWaitMsgView: TextView
    private lateinit var mMaskContainer: View
    lateinit var mLineContainer1: RecyclerView
    lateinit var mLineContainer2: RecyclerView
    lateinit var mLineContainer3: RecyclerView
    private var mMaskAnim: ValueAnimator? = null

    lateinit var mImageProgressTitle: TextView
    lateinit var mImageProgressTip: TextView
    private val mMainHandler by lazy { Handler(Looper.getMainLooper()) }

    companion object {
        /**
         * One full cycle of the mask animation: out to the mask width and back, 5 seconds each
         * way.
         */
        private const val TRANSLATION_DURATION = 10000L
        private const val SCROLL_TO_FIRST_POSITION = 0
        /**
         * Equals Integer.MAX_VALUE - 1, the last valid index, because MyAdapter reports
         * Integer.MAX_VALUE items once it has data.
         */
        private const val SCROLL_TO_LAST_POSITION = 2147483646
        /**
         * Milliseconds per dp for the smooth scroll; divided by density in startScroll.
         */
        private const val SCROLL_SPEED_NORMAL = 25f
        /**
         * Delay before the smooth scroll starts, which gives a jump posted earlier time to finish.
         */
        private const val SCROLL_STOP_DURATION = 500L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fitNavigationBar()
        // Registers the view model as a lifecycle observer so it gets this fragment's lifecycle
        // events.
        lifecycle.addObserver(mViewModel)
    }

    override fun onInflateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return LayoutInflater.from(activity)
            .inflate(R.layout.layout_ai_image_progress, container, false)
    }

    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        super.onViewInflated(view, savedInstanceState)
        // initView must run before initData so the lateinit views exist before any of the
        // coroutines can reach them.
        initView(view)
        initData()
        // Throws if the fragment was created without arguments.
        mViewModel.initData(arguments!!)
        // Posted so the mask has been measured; its width is 0 before layout.
        mMaskContainer.post {
            startMaskAnim()
        }
    }

    private fun startMaskAnim() {
        // Keyframes 0 → width → 0: with a 1080 px mask it slides right 1080 px and then back, over
        // and over.
        mMaskAnim = ValueAnimator.ofFloat(0f, mMaskContainer.width.toFloat(), 0f).apply {
            repeatCount = ValueAnimator.INFINITE
            duration = TRANSLATION_DURATION
            addUpdateListener {
                mMaskContainer.translationX = it.animatedValue as Float
            }
        }
        mMaskAnim!!.start()
    }

    override fun onStart() {
        super.onStart()
        // start() on an animator that is already running restarts it from the beginning; the first
        // time through it is still null, because the animator is created in a posted callback.
        mMaskAnim?.start()
    }

    override fun onStop() {
        super.onStop()
        mMaskAnim?.pause()
    }

    private fun initData() {
        // The four collectors run side by side as children of one coroutine, which is tied to this
        // fragment's lifecycle.
        lifecycleScope.launchWhenCreated {
            launch {
                launchImageProgressState(this@AiImageProgressFragment)
            }

            launch {
                launchLineData(this@AiImageProgressFragment)
            }

            launch {
                launchWaitMsg(this@AiImageProgressFragment)
            }

            launch {
                launchConfirmReCreate(this@AiImageProgressFragment)
            }
        }
    }

    fun showConfirmRecreateImageDialog() {
        val activity = activity ?: return
        // Reuses the cached dialog if there is one. It cannot be cancelled, so the user must pick
        // a button.
        val mConfirmDialog = this.mConfirmDialog ?: AlertDialog.Builder(activity, R.style.AIDialog).setTitle(
            getString(R.string.ai_recreate_image_dialog_title, mViewModel.getImageName())
        ).setMessage(R.string.ai_recreate_image_dialog_msg)
            .setNegativeButton(R.string.ai_recreate_image_cancel_text_btn) { _, _ ->
                mViewModel.cancelUpload()
                // The reselect step waits 100 ms after cancelUpload instead of running straight
                // after it.
                mMainHandler.postDelayed({mViewModel.reSelectPhoto(activity)}, 100)
            }
            .setPositiveButton(R.string.ai_recreate_image_confirm_text_btn) { _, _ ->
                mViewModel.confirmRecreate()
            }
            .setCancelable(false)
            .create().also {
                this.mConfirmDialog = it
            }
        // Stops repeated calls from showing the same dialog again.
        if (!mConfirmDialog.isShowing){
            mConfirmDialog.show()
        }
    }

    /**
     * 滑动到头或尾
     */
    fun startScroll(view: RecyclerView, scrollTop: Boolean) {
        // For an upward scroll, first jump to the far end, so the smooth scroll toward 0 has the
        // whole list to travel.
        if (scrollTop) {
            mMainHandler.post {
                view.scrollToPosition(SCROLL_TO_LAST_POSITION)
            }
        }
        mMainHandler.postDelayed({
            // If the fragment is detached or the strip has no layout manager, nothing happens.
            val curActivity = activity ?: return@postDelayed
            val layoutManager = view.layoutManager ?: return@postDelayed
            val smoothScroller = object : LinearSmoothScroller(curActivity) {
                override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                    // Returns milliseconds per pixel: at density 3 each pixel takes about 8.3 ms,
                    // which is 25 ms per dp and much slower than the default scroller.
                    return SCROLL_SPEED_NORMAL / displayMetrics.density
                }
            }
            smoothScroller.targetPosition = if (scrollTop) {
                SCROLL_TO_FIRST_POSITION
            } else {
                SCROLL_TO_LAST_POSITION
            }
            layoutManager.startSmoothScroll(smoothScroller)
        }, SCROLL_STOP_DURATION)
    }

    fun fillRecycleData(view: RecyclerView, list: List<AiUploadBaseImageInfo>) {
        val myAdapter = view.adapter
        // Only strips that use MyAdapter get data; any other adapter is left alone.
        if (myAdapter is MyAdapter) {
            myAdapter.setData(list)
        }
    }

    override fun onResume() {
        super.onResume()
        fitNavigationBar()
    }

    @SuppressLint("ResourceType")
    private fun initView(view: View) {
        // 处理沉浸逻辑
        val currentActionBar = getActionBar()
        if (currentActionBar != null) {
            currentActionBar.hide()
        }
        val contentView = view.findViewById<View>(R.id.content_container)
        mLoadingContainer = view.findViewById(R.id.loading_container)
        initBackView(view)
        contentView.setOnApplyWindowInsetsListener { v, insets ->
            val bottom = WindowInsetsCompat.toWindowInsetsCompat(insets).getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            insets
        }
        mWaitMsgView = view.findViewById(R.id.wait_msg)
        mMaskContainer = view.findViewById(R.id.progress_mask)
        mLineContainer1 = view.findViewById<RecyclerView>(R.id.line1)
        mLineContainer2 = view.findViewById<RecyclerView>(R.id.line2)
        mLineContainer3 = view.findViewById<RecyclerView>(R.id.line3)
        mImageProgressTitle = view.findViewById(R.id.image_progress_title)
        mImageProgressTip = view.findViewById(R.id.image_progress_tip)
        // Must come before initRecycleView, because MyAdapter takes its item size from the width
        // set here.
        resetLineViewSize()
        initRecycleView(mLineContainer1)
        initRecycleView(mLineContainer2)
        initRecycleView(mLineContainer3)
    }

    private fun initRecycleView(view: RecyclerView) {
        view.layoutManager = LinearLayoutManager(activity)
        // Items are square, with each side equal to the strip width set by resetLineViewSize.
        view.adapter = MyAdapter(view.layoutParams.width)
        view.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                itemView: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Leaves a 10 dp gap under each item.
                outRect.bottom = 10f.dp2px().toInt()
            }
        })
    }

    private fun resetLineViewSize() {
        val lineGap = 10f.dp2px()
        val screenWidth = ScreenUtils.getScreenWidth()
        val lineItemWH = 200f.dp2px()
        // The first strip's start margin is pulled back by half an item (−100 dp), so it is cut
        // off at the left edge.
        resetWH(mLineContainer1, lineItemWH.toInt(), - (lineItemWH / 2).toInt(), true)
        // screenWidth minus 520 dp; for example, 1080 px at density 3 gives 1080 − 60 − 900 − 600
        // = −480 px, a negative end margin that pushes the third strip past the right edge.
        val startMarginFor3 = (screenWidth - 2 * lineGap - 1.5f * lineItemWH - lineItemWH).toInt()
        resetWH(mLineContainer3, lineItemWH.toInt(), startMarginFor3, false)
        // A margin of 0 makes resetWH leave the second strip's margins as they are.
        resetWH(mLineContainer2, lineItemWH.toInt(), 0)
    }

    private fun resetWH(view: View, wh: Int, startMargin: Int, isStart: Boolean? = null) {
        val layoutParams = view.layoutParams
        layoutParams.width = wh
        // A margin of zero is never written. When isStart is null or false, the value becomes
        // marginEnd.
        if (startMargin != 0 && layoutParams is ViewGroup.MarginLayoutParams) {
            if (isStart == true) {
                layoutParams.marginStart = startMargin
            } else {
                layoutParams.marginEnd = startMargin
            }
        }
        // Assigning the params back triggers a new layout pass.
        view.layoutParams = layoutParams
    }

    private fun initBackView(view: View) {
        val activity = activity ?: return
        val backView = view.findViewById<View>(R.id.back)
        backView.setOnClickListener {
            // Goes through this class's finish(), so an exit dialog may appear while a file is
            // being processed.
            finish()
        }
        val layoutParams = backView.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            // The content is laid out under the status bar, so the back button is moved down by
            // the status bar height plus 8 dp.
            layoutParams.topMargin = 8f.dp2px().toInt() + MiscUtil.getStatusBarHeight(activity)
        }
        backView.layoutParams = layoutParams
    }

    fun fitNavigationBar() {
        val activity = this.activity ?: return
        val result = AiGalleryUtil.isFullScreenGestureNav(
            activity
        )
        //非全面屏手势导航时启动沉浸逻辑
        if (!result) {
            activity.window.apply {
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            }
            var flag = activity.window.decorView.systemUiVisibility
            // Keeps whatever visibility flags are already set and adds the fullscreen-layout and
            // stable flags.
            flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN.or(View.SYSTEM_UI_FLAG_LAYOUT_STABLE).or(flag)
            activity.window.decorView.systemUiVisibility = flag
            activity.window.setNavigationBarColor(Color.TRANSPARENT)
            activity.window.setStatusBarColor(Color.TRANSPARENT)
        }
    }

    /**
     * 处理 AI图片创建中退出逻辑
     */
    override fun finish() {
        // Builds and shows a new dialog on each call while the view model reports that it is busy;
        // the negative button has no listener, so it only closes the dialog.
        if (mViewModel.isDealingFile()) {
            mExitDialog = AlertDialog.Builder(activity!!, R.style.AIDialog)
                .setTitle(R.string.ai_cancel_image_title)
                .setMessage(R.string.ai_cancel_image_message)
                .setPositiveButton(R.string.ai_confirm_cancel_image_btn) { _, _ ->
                    mViewModel.cancelUpload()
                    // The activity closes 100 ms after cancelUpload is called.
                    mMainHandler.postDelayed({activity?.finish()}, 100)
                }
                .setNegativeButton(R.string.ai_continue_create_btn, null).show()
        } else {
            activity?.finish()
        }
    }

    override fun onDestroy() {
        super.onDetach()
        mMaskAnim?.apply {
            removeAllUpdateListeners()
            cancel()
        }
        mMaskAnim = null
        // Drops any delayed scroll, reselect or finish callbacks that are still pending, so none
        // of them runs after destroy.
        mMainHandler.removeCallbacksAndMessages(null)
    }

    inner class MyAdapter(private val itemWH: Int) : RecyclerView.Adapter<MyAdapter.Holder>() {

        private val _data = mutableListOf<AiUploadBaseImageInfo>()

        @SuppressLint("NotifyDataSetChanged")
        fun setData(list: List<AiUploadBaseImageInfo>) {
            // Replaces the contents rather than adding to them, and refreshes every item, whatever
            // changed.
            _data.clear()
            _data.addAll(list)
            notifyDataSetChanged()
        }

        inner class Holder(val mItemView: View) : RecyclerView.ViewHolder(mItemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            /**
             * Inflated with no parent; the layout params set next give the item its square size.
             */
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.ai_create_image_progress_img_item, null, false)
            itemView.layoutParams = RecyclerView.LayoutParams(itemWH, itemWH)
            return Holder(itemView)
        }

        override fun getItemCount(): Int {
            return if (_data.isEmpty()) {
                0
            } else {
                // Reporting Integer.MAX_VALUE items makes the strip look endless; an empty list
                // shows nothing.
                Integer.MAX_VALUE
            }
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // 填充预览图到ImageView
            val view = holder.mItemView
            if (view is ImageView) {
                // Wraps the position back onto the data: with 3 images, position 7 shows index 1.
                val realPosition = position % _data.size
                val baseImageInfo = _data[realPosition]
                /**
                 * 加载原始图像默认采用微缩图的大小加载
                 */
                if (baseImageInfo.filePath.isNullOrEmpty()) {
                    BindImageHelper.bindTrainSetImage(
                        TrainSetModel(
                            mViewModel.getTrainId(), baseImageInfo.sha256,
                            RequestUtils.getPictureDataInBase64,
                        ), view,
                        PictureViewMode.MICRO_THUMB.requestOptions.centerCrop()
                    )
                } else {
                    val imageCloudId = baseImageInfo.imageCloudId
                    val finalUrl = CloudUriAdapter.getDownloadUri(imageCloudId)
                    BindImageHelper.bindImage(
                        baseImageInfo.filePath,
                        finalUrl,
                        DownloadType.THUMBNAIL,
                        view,
                        PictureViewMode.MICRO_THUMB.requestOptions.centerCrop()
                    )
                }
            }
        }
    }
}
