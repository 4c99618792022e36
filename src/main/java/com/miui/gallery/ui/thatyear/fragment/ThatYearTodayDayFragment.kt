/*
 * Shows one vertical page of records for the position it was created with. It builds rows from the
 * year map of a view model that it shares with its parent page fragment, then hands them to the
 * adapter. The view model comes from the parent's ViewModelProvider, and without that parent,
 * refresh does nothing. On creation, onViewInflated reads the position, initView wires up the
 * RecyclerView, adapter and layout manager, and initData refreshes once loading has finished; the
 * parent also calls refresh and onCurrentPageChange.
 */
package com.miui.gallery.ui.thatyear.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.R
import com.miui.gallery.ui.BaseFragment
import com.miui.gallery.ui.thatyear.ThatYearTodayViewModel
import com.miui.gallery.ui.thatyear.adapter.ThatTodayYearDayAdapter
import com.miui.gallery.ui.thatyear.bean.ThatYearDayMultiBean
import com.miui.gallery.ui.thatyear.bean.ThatYearDayMultiType
import com.miui.gallery.ui.thatyear.layoutmanager.ThatYearTodayDayLinearLayoutManager
import com.miui.gallery.ui.thatyear.view.ThatYearTodayDayParent
import com.miui.gallery.ui.thatyear.viewholder.ThatYearTodayDayEmptyViewHolder
import com.miui.gallery.util.logger.DefaultLogger

/**
 *
 * desc   : 当天的 fragment，用于显示一天一竖屏的数据内容
 */
class ThatYearTodayDayFragment : BaseFragment() {

    companion object {
        private const val TAG = "ThatYearTodayDayFrag"

        /**
         * 创建一个实例，将当天位置传入到 fragment 中
         */
        fun newInstance(position: Int): ThatYearTodayDayFragment {
            // 创建一个实例，将当天位置传入到 fragment 中
            val bundle = Bundle().apply {
                // The position is also stored in the arguments because onViewInflated reads it
                // back from there, which covers a fragment recreated without going through
                // newInstance.
                putInt("key_position", position)
            }
            val fragment = ThatYearTodayDayFragment()
            fragment.mPosition = position
            fragment.arguments = bundle
            return fragment
        }
    }

    private var mRootView: View? = null
    var mRecyclerView: RecyclerView? = null
    var mParentView: ThatYearTodayDayParent? = null
    /**
     * -1 means no position yet, and refresh returns early while it holds.
     */
    var mPosition = -1
    var mViewModel: ThatYearTodayViewModel? = null
    private var mThatYearTodayDayLinearLayoutManager: ThatYearTodayDayLinearLayoutManager? = null

    /**
     * The adapter is given the parent page fragment, or null if the parent is of another type, and
     * it is built on first access in initView.
     */
    private val mAdapter: ThatTodayYearDayAdapter by lazy {
        ThatTodayYearDayAdapter(getPageFragment())
    }

    override fun onInflateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater?.inflate(R.layout.fragment_that_year_today_day, container, false).also {
            mRootView = it
        }!!
    }

    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        super.onViewInflated(view, savedInstanceState)
        // 获取全局的 ViewPager 当前 position
        mPosition = arguments?.getInt("key_position") ?: 0
        DefaultLogger.w(TAG, "onViewInflated: position: $mPosition, monthDay: \$${getViewModel()?.getMonthDayByPosition(mPosition)}")

        initView(savedInstanceState)
        initData()
    }

    // 初始化控件UI数据
    private fun initView(savedInstanceState: Bundle?) {
        // 将 ThatYearTodayViewModel 设置到 ThatYearTodayDayParent 中
        (mRootView as? ThatYearTodayDayParent)?.setViewModel(mViewModel)

        mRecyclerView = mRootView?.findViewById(R.id.recycle_view_day)
        mParentView = mRootView?.findViewById(R.id.that_year_today_day_parent)
        mAdapter.setRecyclerView(mRecyclerView)
        mRecyclerView?.adapter = mAdapter

        // 自定义 layoutManager
        mThatYearTodayDayLinearLayoutManager =
            ThatYearTodayDayLinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        mRecyclerView?.layoutManager = mThatYearTodayDayLinearLayoutManager

        // 恢复状态时，临时允许纵向滚动以回到第一个 position，之后再禁止
        if (savedInstanceState != null) {
            // Vertical scrolling is switched on only around scrollToPosition(0), so a restored
            // page starts at its first row and is locked again afterwards.
            mThatYearTodayDayLinearLayoutManager?.setCanScrollVertically(true)
            mThatYearTodayDayLinearLayoutManager?.scrollToPosition(0)
            mThatYearTodayDayLinearLayoutManager?.setCanScrollVertically(false)
        }
    }

    // 刷新数据
    fun refresh() {
        DefaultLogger.d(TAG, "refresh: position: ${mPosition}, viewModel is null ${getViewModel() == null}, isLoading: ${getViewModel()?.isLoadingData}, hasEverLoadData: ${getViewModel()?.getHasEverLoadData()}")
        if (getViewModel() == null || mPosition == -1) return

        val data = mutableListOf<ThatYearDayMultiBean>()
        val map = getViewModel()?.getYearMap(mPosition)
        // 天的列表
        val dayOfYearList = map?.keys?.toList()
        // A null map and a map with no keys both end up as a single EMPTY row.
        if (dayOfYearList.isNullOrEmpty()) {
            // 数据为空，展示空界面
            data.add(ThatYearDayMultiBean(ThatYearDayMultiType.EMPTY))
        } else {
            // 遍历天的列表，将每一天的数据整理
            dayOfYearList.forEach { dayOfYear ->
                // 设置具体内容
                data.add(
                    ThatYearDayMultiBean(
                        ThatYearDayMultiType.CONTENT,
                        dayOfYear,
                        map?.get(dayOfYear)
                    )
                )
            }
            dayOfYearList.sortedWith { first, second -> first?.compareTo(second.toString()) ?: 0 }
        }
        // 再添加一个空 item（撑满全屏 item，用于配合切换整页操作）
        data.add(ThatYearDayMultiBean(ThatYearDayMultiType.STUB))

        // Example: a map with the days "15" and "16" gives CONTENT(15), CONTENT(16), STUB, in the
        // map's key order; an empty map gives EMPTY, STUB.
        mAdapter.setData(data)
        // The parent's background color is reset 20 ms after the data is handed over, not straight
        // away.
        mRecyclerView?.postDelayed({
            getPageFragment()?.setRootViewBackgroundColor(false)
        }, 20)
        // At least one row is always present here, so first() finds an element; for an empty page
        // it logs a null day and a null size.
        DefaultLogger.d(TAG, "refresh: data size: ${data.size}, year: ${data.first().dayOfYear}, item list size: ${data.first().list?.size}")
    }

    /**
     * 当前页变化时调用：空状态下显示或隐藏空视图，成为当前页时刷新时间位置
     */
    fun onCurrentPageChange(isCurrentPage: Boolean) {
        // The empty view holder is toggled only when the first row is EMPTY or the adapter has no
        // rows; if row 0 is not laid out yet, the cast yields null and nothing happens.
        if (isEmptyType()) {
            (mRecyclerView?.findViewHolderForLayoutPosition(0) as? ThatYearTodayDayEmptyViewHolder)
                ?.apply {
                    if (isCurrentPage) {
                        show()
                    } else {
                        setHide()
                    }
                }
        }
        if (isCurrentPage) {
            mParentView?.refreshTimePosition()
        }
    }

    // 初始化业务数据
    private fun initData() {
        DefaultLogger.d(TAG, "initData: position: $mPosition, ${getViewModel()?.isLoadingData}")
        // A null view model also compares unequal to false, so in that case no refresh runs here.
        if (getViewModel()?.isLoadingData == false) {
            refresh()
        }
        // While data is still loading, the adapter is empty, and that also counts as the empty
        // type here. The observer uses this fragment's view lifecycle as its lifecycle owner.
        if (isEmptyType() && getPageFragment() != null) {
            // 背景图 LiveData 监听
            getViewModel()?.emptyPathList?.observe(viewLifecycleOwner) { pathList ->
                (mRecyclerView?.findViewHolderForLayoutPosition(0) as? ThatYearTodayDayEmptyViewHolder)?.bindImage(pathList)
            }
        }
    }

    private fun isEmptyType(): Boolean {
        // No rows, as while data is still loading, also counts as empty.
        return if (mAdapter.getData().isEmpty()) {
            true
        } else {
            mAdapter.getData().first().type == ThatYearDayMultiType.EMPTY
        }
    }

    /**
     * 获取父 fragment
     */
    private fun getPageFragment(): ThatYearTodayPageFragment? {
        return if (parentFragment is ThatYearTodayPageFragment) {
            parentFragment as ThatYearTodayPageFragment
        } else {
            null
        }
    }

    // 获取 ThatYearTodayViewModel
    private fun getViewModel(): ThatYearTodayViewModel? {
        if (mViewModel != null) {
            return mViewModel
        }
        // Without a parent fragment, null is returned and nothing is cached, so a later call tries
        // again.
        parentFragment ?: return null
        if (parentFragment is ThatYearTodayPageFragment) {
            // The ViewModelProvider is keyed on the parent, so every day page under the same
            // parent gets the same view model instance.
            mViewModel = ViewModelProvider(parentFragment as ThatYearTodayPageFragment).get(
                ThatYearTodayViewModel::class.java
            )
        }
        return mViewModel
    }

    override fun getThemeRes(): Int {
        return R.style.GalleryTheme_ThatYearToday
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // All rows are rebound for the new configuration. adjustPosition is then posted so that it
        // runs after the relayout that this triggers.
        mAdapter.notifyDataSetChanged()

        // 当切换横竖屏时，调整 recyclerView 滑动的位置
        mRecyclerView?.post {
            mParentView?.adjustPosition()
        }
    }
}
