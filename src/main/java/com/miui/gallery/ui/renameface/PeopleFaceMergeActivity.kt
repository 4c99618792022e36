/*
 * Shows a bottom sheet with a grid of people albums, where the user picks one to merge into. A
 * spinner dialog covers the screen until data arrives. onCreate builds the sheet, wires its
 * buttons, sets up the grid and observers, and only then asks the view model to load from the
 * intent. After that, the view model drives the screen through three LiveData streams: the item
 * list fills the adapter and reveals the sheet, the selected position highlights a cell and
 * enables the merge button, and a true merge state sets RESULT_OK. Dismissing the sheet in any way
 * finishes the activity.
 */
package com.miui.gallery.ui.renameface

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GalleryGridLayoutManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.miui.gallery.R
import com.miui.gallery.activity.BaseActivity
import com.miui.gallery.glide.GlideOptions
import com.miui.gallery.glide.load.model.GalleryModel
import com.miui.gallery.glide.util.FaceRegionRectF
import com.miui.gallery.model.DisplayFolderItem
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.BaseScreenUtil
import com.miui.gallery.util.BuildUtil
import com.miui.gallery.util.ConvertUtils
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.ScreenUtils
import com.miui.gallery.util.throttleClick
import com.miui.gallery.util.anim.FolmeUtil

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import miuix.appcompat.app.ProgressDialog
import miuix.bottomsheet.BottomSheetModal

class PeopleFaceMergeActivity : BaseActivity() {
    companion object

    inner class MyAdapter(val viewModel: PeopleFaceMergeViewModel) :
        RecyclerView.Adapter<MyAdapter.BasePeopleViewHolder>() {

        inner class BasePeopleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Both views are cast without null checks, so the item layout must contain ImageView
             * face and TextView name.
             */
            var mIcon = itemView.findViewById<View>(R.id.face) as ImageView
            var mName = itemView.findViewById<View>(R.id.name) as TextView
            /**
             * Stays -1 until the first bind. The click listener reads it, so a click before
             * binding reports -1.
             */
            var mPosition = -1

            fun bindData(position: Int, item: DisplayFolderItem) {
                mPosition = position
                itemView.tag = position
                mName.text = item.name
                // Items with an empty or null name still get the fallback string as their content
                // description, so accessibility services have something to read.
                if (!TextUtils.isEmpty(item.name)) {
                    itemView.contentDescription = item.name
                } else {
                    itemView.contentDescription = ResourceUtils.getString(R.string.no_people_name)
                }
                // The face crop is used only for face items with a valid region. All other items
                // load the plain micro thumbnail, with the default cover as placeholder, error and
                // fallback image.
                if (item is FaceDisplayFolderItem && FaceRegionRectF.isValidRegion(item.mFacePosRelative)) {
                    val rectF = item.mFacePosRelative
                    // The rotation is written back into the item's own rect and flagged. A later
                    // rebind of the same item therefore reuses the rotated values and does not
                    // rotate them twice.
                    if (!rectF.isRotated) {
                        val rects = FaceRegionRectF.rotate(
                            rectF.left, rectF.top, rectF.right, rectF.bottom, item.orientation
                        )
                        rectF.left = rects[0]
                        rectF.top = rects[1]
                        rectF.right = rects[2]
                        rectF.bottom = rects[3]
                        rectF.isRotated = true
                    }
                    Glide.with(mIcon)
                        .asBitmap()
                        .load(GalleryModel.of(item.thumbnailPath))
                        .apply(GlideOptions.peopleFaceOf(rectF))
                        .into(mIcon)
                } else {
                    Glide.with(mIcon)
                        .asBitmap()
                        .load(GalleryModel.of(item.thumbnailPath))
                        .apply(
                            GlideOptions.microThumbOf()
                                .placeholder(R.drawable.image_default_cover)
                                .error(R.drawable.image_default_cover)
                                .fallback(R.drawable.image_default_cover)
                                .lock()
                        )
                        .into(mIcon)
                }
            }

            init {
                // The holder reports only its last bound position. The view model decides the
                // selection, which comes back through selectPosition.
                itemView.setOnClickListener { v: View? -> viewModel.onClickPosition(mPosition) }
                FolmeUtil.setDefaultTouchAnim(itemView, null, true)
            }
        }

        /**
         * The adapter keeps its own list, so later changes to the caller's list do not affect what
         * is displayed.
         */
        val mData: MutableList<DisplayFolderItem> = ArrayList()
        override fun onCreateViewHolder(parent: ViewGroup, i: Int): BasePeopleViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.people_merge_page_item, parent, false)
            return BasePeopleViewHolder(view)
        }

        override fun getItemCount(): Int {
            return mData.size
        }

        override fun onBindViewHolder(holder: BasePeopleViewHolder, position: Int) {
            holder.bindData(position, mData[position])
        }

        /**
         * Replaces the whole list and redraws every cell. There is no per-item diff.
         */
        fun updateData(data: List<DisplayFolderItem>) {
            mData.clear()
            mData.addAll(data)
            notifyDataSetChanged()
        }
    }

    /**
     * Obtained through viewModels, so the same instance survives configuration changes.
     */
    val mViewModel by viewModels<PeopleFaceMergeViewModel>()
    lateinit var mDataAdapter: MyAdapter
    lateinit var mSheetModel: BottomSheetModal
    lateinit var mTitleContainer: View
    lateinit var mContainer: View
    lateinit var mMergeBtn: Button
    lateinit var mCancelImage: ImageView
    lateinit var mDataView: RecyclerView
    lateinit var mergeTitle: TextView
    lateinit var mItemDecoration: PeopleFaceMergeItemDecoration
    var mLoadingDialog: ProgressDialog? = null
    /**
     * Set by the sheet's mode listener. It is read when insets are applied.
     */
    var isFloatingView = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Let the window extend into the display cutout area
        window?.attributes?.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        // The spinner is shown first. The sheet itself is only shown by the displayFolderItem
        // observer once data arrives.
        showLoadingDialog()
        mSheetModel = BottomSheetModal(this@PeopleFaceMergeActivity)
        // The marker key is written in onSaveInstanceState. Its presence means the activity was
        // recreated, so the sheet reappears without animation; hideLoadingDialog later turns
        // animation back on.
        if (savedInstanceState != null && savedInstanceState.containsKey(PeopleFaceMergeActivity::class.java.simpleName)) {
            mSheetModel.setShowAndDismissWithAnimation(false)
        }
        mSheetModel.setContentView(R.layout.people_face_merge_new)
        mMergeBtn = mSheetModel.rootView.requireViewById(R.id.merge)
        mergeTitle = mSheetModel.rootView.requireViewById(R.id.text)
        mSheetModel.behavior.also {
            it.state = 3
            it.isForceFullHeight = false
            it.modeConfig = 0
            it.isDraggable = true
            // Skipping the half-expanded and collapsed states leaves the sheet either fully shown
            // or dismissed.
            it.isSkipHalfExpanded = true
            it.isSkipCollapsed = true
            // Mode 1 is treated as floating. Each mode change reinstalls the insets listener.
            it.setOnModeChangeListener { newMode, _ ->
                isFloatingView = newMode == 1
                setWindowInsets()
            }
        }
        // The cancel button, back press and a successful merge all dismiss the sheet, so each of
        // them ends the activity here.
        mSheetModel.setOnDismissListener {
            finish()
        }
        mTitleContainer = mSheetModel.rootView.requireViewById(R.id.title)
        configTitleContainer(mTitleContainer)
        mContainer = mSheetModel.rootView.requireViewById(R.id.container)
        mMergeBtn.throttleClick {
            mViewModel.ensureMergePeople(this@PeopleFaceMergeActivity)
        }
        mCancelImage = mSheetModel.rootView.requireViewById(R.id.cancel)
        mCancelImage.setOnClickListener {
            mSheetModel.dismiss()
        }
        mDataView = mSheetModel.rootView.requireViewById(R.id.grid)
        // Must run before initObserver, because the observers use mDataAdapter and
        // mItemDecoration, which would otherwise be uninitialised lateinit properties.
        configRecycleView()
        initObserver()
        // Called after the observers are registered.
        mViewModel.initData(this@PeopleFaceMergeActivity, intent)
        mMergeBtn.text = getString(R.string.merge_pet_people_album_button_title)
        mergeTitle.text = getString(R.string.merge_album)
    }

    /**
     * Only takes effect on API 35 and above, and is only called from the mode change listener.
     * When gesture navigation is not full screen, it sets the merge button's bottom margin to 24dp
     * plus the navigation bar's bottom inset. For example, at density 3 with a 48px bar: 72 + 48 =
     * 120px.
     */
    private fun setWindowInsets() {
        val rootView = mMergeBtn
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { listener, insets ->
            if (!BaseScreenUtil.isFullScreenGestureNav(this@PeopleFaceMergeActivity)) {
                val layoutParam = listener.getLayoutParams()
                val windowInsets = ViewCompat.getRootWindowInsets(rootView)
                // Floating mode on tablets and the fold's inner screen keep their margins
                val skipInsets =
                    (BuildUtil.isTablet() && isFloatingView) || BaseBuildUtil.isFoldInternalScreen()
                if (windowInsets != null && layoutParam is ViewGroup.MarginLayoutParams && !skipInsets) {
                    val gestureNavBar = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
                    val anchorLayoutParam_ = layoutParam
                    // layoutParam is the same object as rootView's layout params, so the left, top
                    // and right margins are kept unchanged.
                    val leftMargin = if (rootView.getLayoutParams() is ViewGroup.MarginLayoutParams) (rootView.getLayoutParams() as ViewGroup.MarginLayoutParams).leftMargin else 0
                    val topMargin = if (rootView.getLayoutParams() is ViewGroup.MarginLayoutParams) (rootView.getLayoutParams() as ViewGroup.MarginLayoutParams).topMargin else 0
                    val rightMargin = if (rootView.getLayoutParams() is ViewGroup.MarginLayoutParams) (rootView.getLayoutParams() as ViewGroup.MarginLayoutParams).rightMargin else 0
                    anchorLayoutParam_.setMargins(
                        leftMargin,
                        topMargin,
                        rightMargin,
                        ConvertUtils.dp2px(24) + gestureNavBar.bottom
                    )
                    rootView.setLayoutParams(anchorLayoutParam_)
                }
            }
            // The insets are returned unconsumed, so other views still receive them.
            return@setOnApplyWindowInsetsListener insets
        }
    }

    fun configTitleContainer(titleContainer: View) {
        val params = titleContainer.layoutParams
        if (params is ViewGroup.MarginLayoutParams) {
            // && binds tighter than ||. A pad therefore always gets the 21.5dp margin, while a
            // large screen gets it only outside multi-window mode.
            params.topMargin = if (BaseBuildUtil.isPad() || BaseBuildUtil.isLargeScreen() && !isInMultiWindowMode) {
                ScreenUtils.dpToPixel(21.5f).toInt()
            } else {
                0
            }
            titleContainer.layoutParams = params
        }
    }

    private fun showLoadingDialog() {
        mLoadingDialog = ProgressDialog(this, R.style.AlertDialog_Theme_DayNight).also {
            it.max = 100
            it.progress = 50
            it.progressStyle = ProgressDialog.STYLE_SPINNER
            it.setMessage(getString(R.string.loading_dots))
            it.window?.attributes?.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            // Cancelling the spinner while data is still loading closes the whole activity.
            it.setOnCancelListener {
                finish()
            }
            it.show()
        }
    }

    /**
     * A delay of 0 dismisses the spinner at once, which is how onDestroy calls it. Any other delay
     * runs in lifecycleScope, so it is cancelled if the activity is destroyed first. After
     * waiting, it also re-enables the sheet's show and dismiss animation.
     */
    fun hideLoadingDialog(delayTime: Long = 0) {
        if (delayTime == 0L) {
            mLoadingDialog?.dismiss()
        } else {
            lifecycleScope.launch {
                withContext(Dispatchers.Main) {
                    delay(delayTime)
                    mLoadingDialog?.dismiss()
                    mSheetModel.setShowAndDismissWithAnimation(true)
                }
            }
        }
    }


    fun initObserver() {
        mViewModel.displayFolderItem.observe(this@PeopleFaceMergeActivity) {
            // An empty list is ignored, so the spinner stays up and the sheet stays hidden.
            if (it.isEmpty()) {
                return@observe
            }
            mDataAdapter.updateData(it)
            mMergeBtn.visibility = View.VISIBLE
            mSheetModel.show()
            // The 120ms delay lets the sheet start showing before the spinner disappears.
            hideLoadingDialog(120L)
        }

        mViewModel.selectPosition.observe(this) {
            mItemDecoration.setSelectPosition(it)
            // -1 means nothing is selected, so merging stays disabled.
            mMergeBtn.isEnabled = it != -1
        }

        mViewModel.mergeState.observe(this) {
            if (it) {
                setResult(RESULT_OK)
                mSheetModel.dismiss()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This marker is checked in onCreate to detect recreation.
        outState.putBoolean(PeopleFaceMergeActivity::class.java.simpleName, true)
    }

    fun configRecycleView() {
        mDataAdapter = MyAdapter(mViewModel)
        val configuration = resources.configuration
        val spanCount = getSpanCount(configuration)
        mDataView.layoutManager = GalleryGridLayoutManager(this, spanCount)
        mDataView.adapter = mDataAdapter
        // Both spacing values are 12dp. The decoration also draws the selected cell, which
        // setSelectPosition updates.
        mItemDecoration = PeopleFaceMergeItemDecoration(
            mDataView,
            true, ScreenUtils.dpToPixel(12f).toInt(), ScreenUtils.dpToPixel(12f).toInt()
        )
        mDataView.addItemDecoration(mItemDecoration)
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        configTitleContainer(mTitleContainer)
        val layoutManager = mDataView.layoutManager
        if (layoutManager is GridLayoutManager) {
            layoutManager.also {
                // The first visible item is captured before the span count changes, then scrolled
                // back to. Decorations are invalidated because their spacing depends on the column
                // count.
                val offset = it.findFirstVisibleItemPosition()
                it.spanCount = getSpanCount(newConfig)
                mDataView.invalidateItemDecorations()
                mDataView.scrollToPosition(offset)
            }
        }
    }

    fun getSpanCount(configuration: Configuration): Int {
        // The landscape column count is used only when the activity is not in multi-window mode.
        // Otherwise the portrait count applies.
        return if (configuration.orientation != Configuration.ORIENTATION_PORTRAIT && !isInMultiWindowMode) {
            resources.getInteger(R.integer.merge_people_grid_view_columns_land)
        } else {
            resources.getInteger(R.integer.merge_people_grid_view_columns)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the spinner immediately so it does not outlive the activity.
        hideLoadingDialog()
    }

    override fun onBackPressed() {
        // The sheet's dismiss listener also calls finish, in addition to the default back
        // handling.
        mSheetModel.dismiss()
        super.onBackPressed()
    }
}
