/*
 * Shows a grid of the view model's AI images and a button that starts rebuilding them.
 * onViewInflated runs initData first, which measures the grid gap and starts collectors for the
 * image list and the global finish flag. It then runs initView, which wires the button and sets up
 * a four-column grid whose header-like item types fill a whole row. If arguments are present, it
 * schedules a loading dialog after a short delay and asks the view model to load. The dialog is
 * cancelled or dismissed when the first non-empty list arrives, and again in onDestroy.
 */
package com.miui.gallery.ai.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.R
import com.miui.gallery.ai.adapter.AiImageManagerAdapter
import com.miui.gallery.ai.ext.dp2px
import com.miui.gallery.ai.utils.AiGlobalHelper
import com.miui.gallery.ai.utils.AiLoadingDialogManager
import com.miui.gallery.ai.utils.AiToastUtils
import com.miui.gallery.ai.utils.ViewUtils
import com.miui.gallery.ai.viewmodel.AiImageManagerViewModel
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.util.ScreenUtils
import com.xiaomi.verificationsdk.internal.NetWorkUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import miuix.animation.Folme
import miuix.appcompat.app.ProgressDialog
import java.util.HashMap

class AiImageManagerFragment : AiBaseThemeFragment() {

    /**
     * Shared with the adapter, which is built from this same instance, so both see the same data.
     */
    private val mViewModel: AiImageManagerViewModel by viewModels()

    private val mAdapter by lazy {
        AiImageManagerAdapter(mViewModel)
    }

    private lateinit var mRecreateAi: View
    private lateinit var mRecycleView: RecyclerView
    private var mLoadingDialog: ProgressDialog? = null
    /**
     * Holds the pending delayed show of the loading dialog, so that data arriving first can stop
     * the dialog from ever appearing.
     */
    private var showDialogJob: Job? = null


    /**
     * Starts at 12dp but is replaced by calSpaceValue, which initData runs before initView builds
     * the item decoration.
     */
    private var mItemSpaceValue = dp2px(12f).toInt()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            // The dialog is created here only when an activity exists, yet onViewInflated
            // dereferences it with !!, so it relies on this having run.
            mLoadingDialog = AiLoadingDialogManager.getLoadingDialog(it)
        }
    }

    companion object {
        private const val SPAN_COUNT = 4
    }

    private fun initData() {
        calSpaceValue()
        lifecycleScope.launchWhenCreated {
            launch {
                //图片数据更新
                mViewModel.useImageList
                    .flowWithLifecycle(lifecycle)
                    .distinctUntilChanged()
                    .collectLatest {
                        // Null or empty lists are ignored, so the loading dialog stays up until
                        // real data arrives.
                        if (!it.isNullOrEmpty()) {
                            withContext(Dispatchers.Main) {
                                mAdapter.setData(it)
                                // Cancelling first stops a still-pending delayed show from opening
                                // the dialog after the grid is already filled.
                                showDialogJob?.cancel()
                                mLoadingDialog?.dismiss()
                            }
                        }
                    }
            }
            launch {
                AiGlobalHelper.finishFlow
                    .flowWithLifecycle(lifecycle, Lifecycle.State.CREATED)
                    .distinctUntilChanged()
                    .collectLatest {
                        if (it) {
                            // The flag is global, so it is reset before finishing; otherwise any
                            // later collector would see true and close its screen at once.
                            AiGlobalHelper.resetFinishState()
                            activity?.finish()
                        }
                    }
            }
        }
    }

    private fun calSpaceValue() {
        // Splits the width left after four photos into five equal gaps, the two edges plus three
        // between cells. For example, 1080 px wide with 240 px photos gives (1080 - 960) / 5 = 24
        // px.
        mItemSpaceValue = (ScreenUtils.getScreenWidth() - (resources.getDimensionPixelSize(
            R.dimen.ai_image_manage_photo_wh
        ) * SPAN_COUNT)) / (SPAN_COUNT + 1)
    }

    private fun initView(view: View) {
        mRecreateAi = view.findViewById(R.id.next_step)
        val touchStyle = Folme.useAt(mRecreateAi).touch()
        touchStyle.handleTouchOf(mRecreateAi)
        ViewUtils.fitButtonMarginBottom(mRecreateAi)
        mRecreateAi.setOnClickListener {
            activity?.let {
                val params = HashMap<String, Any>()
                params["tip"] = "403.112.1.1.31410"
                params["element_name"] = "更新形象"
                params["ai_image_name"] = mViewModel.getAiImageName()
                TrackController.trackClick(params)
                if (NetWorkUtils.isNetworkAvalible(it)) {
                    // The rebuild mode depends only on whether the second adapter item has view
                    // type 6.
                    val isRecreateTypeOnlyRebuild: Boolean =
                        mAdapter.itemCount > 1 && mAdapter.getItemViewType(1) == 6
                    mViewModel.readyUpdateAiImage(it, isRecreateTypeOnlyRebuild)
                } else {
                    AiToastUtils.makeText(it, R.string.ai_no_net_toast)
                }
            }
        }
        mRecycleView = view.findViewById(R.id.grid)
        mRecycleView.adapter = mAdapter
        val layoutManager = GridLayoutManager(activity, SPAN_COUNT).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // these item types take a full row
                    return when (mAdapter.getItemViewType(position)) {
                        0,
                        5,
                        6 -> SPAN_COUNT
                        else -> 1
                    }
                }
            }
        }
        mRecycleView.layoutManager = layoutManager

        mRecycleView.addItemDecoration(
            EvenItemDecoration(
                mItemSpaceValue,
                SPAN_COUNT
            )
        )
    }

    /**
     * @param space 间距
     * @param column 列数
     */
    private inner class EvenItemDecoration(
        private val space: Int, private val column: Int
    ) : RecyclerView.ItemDecoration() {

        /**
         * @param outRect 间距大小
         * @param parent RecyclerView
         */
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView,
            state: RecyclerView.State
        ) {
            //读取每个元素在adapter中位置
            val position = parent.getChildAdapterPosition(view)
            //index值等于元素位置减去前面界别占用位置数（索引值从0开始）
            if (mAdapter.getItemViewType(position) == 1
                || mAdapter.getItemViewType(position) == 4
            ) {
                // Only cell types 1 and 4 get offsets, counted from one item before them. With
                // space 24 and 4 columns, spaceResult is 30, so columns 0 to 3 get left/right of
                // 24/6, 18/12, 12/18 and 6/24. Each cell loses 30 px, and neighbouring gaps add up
                // to 24.
                val index = position - 1
                //使用index值，leftRage，rightRage来设置间距
                //1.计算每列分摊的空白大小，（间距乘以列数+1，再除以列数）
                val spaceResult = space * (column + 1) / column
                //2.设置leftMag
                outRect.left = space * ((index % column) + 1) - ((index % column) * spaceResult)
                //3.设置rightMag，可依据leftMag推算
                outRect.right = ((index % column) + 1) * spaceResult - space * ((index % column) + 1)
                //添加顶部的空白
                if (index >= column) outRect.top = space
            }
        }
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return LayoutInflater.from(activity).inflate(R.layout.fragment_ai_image_manager, container, false)
    }

    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        super.onViewInflated(view, savedInstanceState)
        val actionBar = getActionBar()
        actionBar?.hide()
        initData()
        initView(view)
        arguments?.let {
            // The dialog is only scheduled when it is not already showing, and it is checked again
            // after the delay because it may have been shown meanwhile.
            if (!mLoadingDialog!!.isShowing) {
                showDialogJob = lifecycleScope.launch(Dispatchers.Main) {
                    // The 400 ms wait keeps the dialog from flashing when loading finishes
                    // quickly.
                    delay(400)
                    if (!mLoadingDialog!!.isShowing) {
                        mLoadingDialog!!.show()
                    }
                }
            }
            // Loading starts only when arguments are present; without them, no dialog and no load
            // happen.
            mViewModel.initData(it)
        }
        view.post {
            // Posted so the title is set after the current layout pass, when the view is attached.
            getActionBar()?.title = getString(R.string.ai_image_manager_title)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Makes sure a pending show cannot fire and an open dialog is closed once the fragment
        // goes away.
        showDialogJob?.cancel()
        mLoadingDialog?.dismiss()
    }

    override fun actionBarIsResizable(): Boolean = false
}
