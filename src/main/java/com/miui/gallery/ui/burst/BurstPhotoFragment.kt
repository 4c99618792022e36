/*
 * Shows a burst group as a photo pager with a horizontal preview strip underneath, where the user
 * picks frames and then saves or discards them. Clicks, check changes and loaded data go to the
 * view model as BurstPhotoAction values. The view model's state flow drives the title, the strip's
 * data and the selection tip, while its one-off events drive closing, the save result, permission
 * requests, restoring checks and dialogs. The pager and the strip follow each other, and the
 * isScrollByOutside flag decides which one leads. A local broadcast keyed by the burst group name
 * lets another page close this one.
 */
package com.miui.gallery.ui.burst

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.android.internal.WindowCompat
import com.miui.gallery.R
import com.miui.gallery.adapter.BurstPhotoPageAdapter
import com.miui.gallery.adapter.PhotoPageAdapter
import com.miui.gallery.model.BaseDataSet
import com.miui.gallery.provider.cache.BurstInfo
import com.miui.gallery.storage.FileOperation
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy
import com.miui.gallery.ui.AbstractViewPagerFragment
import com.miui.gallery.ui.burst.adapter.BurstPreviewAdapter
import com.miui.gallery.ui.burst.dialog.BurstPhotoDialogManager
import com.miui.gallery.ui.burst.logic.BurstPhotoViewModel
import com.miui.gallery.ui.burst.model.BurstPhotoAction
import com.miui.gallery.ui.burst.model.BurstPhotoEvent
import com.miui.gallery.ui.burst.widget.BurstHorizontalCenterLayoutManager
import com.miui.gallery.ui.burst.widget.BurstPreviewZoomTransformer
import com.miui.gallery.ui.burst.widget.CenterTransformRecyclerView
import com.miui.gallery.util.ScreenUtils
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.throttleClick
import com.miui.gallery.widget.PagerIndicator
import com.miui.gallery.widget.recyclerview.BlankDivider
import java.io.File
import java.util.HashSet
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Pager fragment that also serves as the multi-choice listener of its own photo adapter, so check
 * toggles from the pager come back here.
 */
class BurstPhotoFragment : AbstractViewPagerFragment(), PhotoPageAdapter.MultiChoiceModeListener {

    private val viewModel: BurstPhotoViewModel by viewModels()

    /**
     * Built on first use from the host activity, and it passes whatever the dialogs report back
     * into viewModel.dispatch.
     */
    private val dialogManager: BurstPhotoDialogManager by lazy {
        BurstPhotoDialogManager(requireActivity()) { event -> viewModel.dispatch(event) }
    }
    private lateinit var titleView: TextView
    private lateinit var previewRecyclerView: CenterTransformRecyclerView
    private lateinit var previewAdapter: BurstPreviewAdapter
    private lateinit var choiceTipView: TextView
    private lateinit var previewLayoutManager: BurstHorizontalCenterLayoutManager
    private lateinit var saveButton: ImageView
    private var choiceMode: PhotoPageAdapter.ChoiceMode? = null
    private var previewDivider: BlankDivider? = null
    /**
     * Bottom padding of the inflated layout, kept so the system inset is added to it rather than
     * stacked on earlier insets.
     */
    private var originalPaddingBottom = 0
    private var insetBottom = 0

    /**
     * True while the pager leads and the strip follows it. False from the moment the user drags
     * the strip until the strip is idle again; during that time the strip's center item moves the
     * pager.
     */
    private var isScrollByOutside = true


    /**
     * Burst group of the opened image, compared with the "url" extra of dismiss broadcasts.
     */
    private var mBurstGroupName: String? = null
    private val mBurstEditFinishReceiver: BurstEditFinishReceiver by lazy {
        BurstEditFinishReceiver()
    }

    /**
     * Each collector maps one slice of the state and uses distinctUntilChanged, so its view is
     * only touched when that slice changes. It must be called after the lateinit views are
     * assigned, because the collectors write to them.
     */
    private fun observeState() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.state.map { it.pageTitle }.distinctUntilChanged().collect { titleText ->
                    titleView.setText(titleText)
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.state.map { it.data }.distinctUntilChanged().collect { data ->
                    previewAdapter.changeDataSet(data)
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // The pair splits into the selected count and whether saving is allowed. The tip
                // is formatted with that count and the pager's total item count.
                viewModel.state.map { it.selectPair }.distinctUntilChanged()
                    .collect { (count, save) ->
                        choiceTipView.text =
                            getString(R.string.burst_save_choice_title, count, mAdapter.count)
                        saveButton.isEnabled = save
                    }
            }
        }
    }

    /**
     * Collection is suspended while the lifecycle is below CREATED. Each event is handled once, in
     * the order the view model emits them.
     */
    private fun collectEvent() {
        lifecycleScope.launchWhenCreated {
            viewModel.events.collect { event ->
                DefaultLogger.d("BurstPhotoFragment2", "collect event -- $event")
                when (event) {
                    BurstPhotoEvent.Close -> {
                        handleClose()
                    }
                    is BurstPhotoEvent.HandleSuccess -> {
                        handleSuccess(event.result)
                    }
                    is BurstPhotoEvent.RequestPermission -> {
                        // A null list is treated as empty, so no permission is requested.
                        requestFilePermission(event.list.orEmpty())
                    }

                    is BurstPhotoEvent.DisplayChecked -> {
                        displayChecked(event.selectItemSet, event.selected, event.supportVideoExport)
                    }
                    is BurstPhotoEvent.ShowDialogOrTips<*> -> {
                        dialogManager.showDialog(event)
                    }
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Replaces the default back behaviour with a Discard action. Because the callback is bound
        // to this fragment's lifecycle, it is removed when the fragment is destroyed.
        val backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBackPressed()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    private fun onBackPressed() {
        viewModel.dispatch(BurstPhotoAction.Discard)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setThemeRes(R.style.GalleryTheme_PhotoPage_Transparent)
        parseBurstGroupName()
    }

    /**
     * Registers the dismiss receiver in onCreate so it pairs with the unregister in onDestroy. A
     * missing image URL is passed straight to getBurstGroupNameByPath.
     */
    private fun parseBurstGroupName() {
        mBurstGroupName = BurstInfo.getBurstGroupNameByPath(arguments?.getString("extra_image_url"))
        val filter = IntentFilter("com.miui.gallery.action.BURST_DISMISS")
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mBurstEditFinishReceiver, filter)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only a recreated page has dialogs whose listeners need attaching again.
        if (savedInstanceState != null) {
            // Re-attach the dialog listeners after the page is recreated
            dialogManager.restoreListener()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The activity may already be gone at this point, so unregistering is skipped when it is
        // null.
        mActivity?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(mBurstEditFinishReceiver)
        }
    }

    override fun onViewInflated(view: View) {
        titleView = view.findViewById(R.id.title)!!
        previewRecyclerView = view.findViewById(R.id.preview_view)!!
        choiceTipView = view.findViewById(R.id.choice_title)!!
        saveButton = view.findViewById(R.id.save)!!
        // Top padding comes from the "notch_height" argument and is 0 when that is absent.
        // Together with the always-cutout mode below, this keeps the top bar clear of the notch
        // while the window draws behind it.
        view.findViewById<View>(R.id.top_part)
            ?.setPadding(0, arguments?.getInt("notch_height", 0) ?: 0, 0, 0)
        configPagerView()
        initPreview()
        WindowCompat.setCutoutModeAlways(mActivity.window, LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS)
        val indicator = view.findViewById<PagerIndicator>(R.id.indicator)
        // The indicator always shows a single page.
        indicator?.showIndex(0, 1)
        view.findViewById<View>(R.id.discard)?.throttleClick {
            viewModel.dispatch(BurstPhotoAction.Discard)
        }

        saveButton.throttleClick {
            viewModel.dispatch(BurstPhotoAction.Save)
        }

        // The title depends on whether this is a time burst; without the argument it is treated as
        // false.
        viewModel.dispatch(
            BurstPhotoAction.UpdateTitle(arguments?.getBoolean("is_time_burst") ?: false)
        )

        observeState()
        collectEvent()
    }

    override fun getLayout(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.burst_photo_page, container, false)
        originalPaddingBottom = view.paddingBottom
        // Padding is reapplied only when the bottom inset changes. For example, an original
        // padding of 20 with an inset of 48 gives 68, and a later inset of 0 gives 20 again. The
        // insets are returned unconsumed.
        view.setOnApplyWindowInsetsListener { v, insets ->
            if (insetBottom != insets.systemWindowInsetBottom) {
                insetBottom = insets.systemWindowInsetBottom
                view.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, insetBottom + originalPaddingBottom)
            }
            insets
        }
        return view
    }


    override fun getPhotoAdapter(): PhotoPageAdapter {
        val imageLoadParams = getImageLoadParams()
        // -1 is used as the key when there are no image load parameters.
        val key: Long = if (imageLoadParams != null) {
            imageLoadParams.key
        } else {
            -1
        }
        val count = getInitCount()
        // This throws when the fragment has no arguments; newInstance always sets them.
        val initPosition = arguments!!.getInt("photo_init_position", 0)
        val startViewInfo = getEnterViewInfo(initPosition, key)
        val interactionListener = getPhotoPageInteractionListener()
        return BurstPhotoPageAdapter(
            activity,
            count,
            imageLoadParams,
            startViewInfo,
            this,
            interactionListener
        )
    }

    /**
     * The data goes to the view model on every load. Action mode is started only once. Every load
     * while a choice mode exists then asks the view model to select items; if startActionMode
     * returns null, nothing is selected.
     */
    override fun onDataSetLoaded(dataSet: BaseDataSet?, hasMoreData: Boolean) {
        super.onDataSetLoaded(dataSet, hasMoreData)
        viewModel.dispatch(BurstPhotoAction.UpdateData(dataSet))
        if (choiceMode == null) {
            choiceMode = mAdapter.startActionMode(this)
        }

        if (choiceMode != null) {
            viewModel.dispatch(BurstPhotoAction.SelectItems(true))
        }
    }

    override fun onItemChanged(position: Int) {
        super.onItemChanged(position)
        // Skipped while the user is driving the strip, so the pager and the strip don't keep
        // moving each other.
        if (isScrollByOutside) {
            previewRecyclerView.smoothScrollToPosition(position)
        }
    }

    override fun onAllItemsCheckedStateChanged(checked: Boolean) {

    }

    /**
     * Each toggle updates the view model's selection, and the preview item is redrawn with the
     * checked flag as its payload.
     */
    override fun onItemCheckedStateChanged(position: Int, id: Long, checked: Boolean) {
        viewModel.dispatch(
            BurstPhotoAction.SelectItem(
                position, checked
            )
        )
        previewAdapter.notifyItemChanged(position, checked)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        DefaultLogger.d("BurstPhotoFragment2", "onConfigurationChanged -- $newConfig")
        // The strip's edge padding depends on the window width, so it is recomputed. The pager
        // setup is posted so that it runs after the new configuration has been laid out.
        configItemDecoration()
        mPager.post { configPagerView() }
    }

    private fun configPagerView() {
        // Guards the calls below that need the activity's resources.
        if (mActivity == null) {
            return
        }
        (mAdapter as BurstPhotoPageAdapter).setMaxPagerItemWidth(
            resources.getDimensionPixelSize(R.dimen.burst_pager_item_max_width)
        )
        mPager.pageMargin = resources.getDimensionPixelSize(R.dimen.burst_pager_margin)
        (mAdapter as BurstPhotoPageAdapter).setPagerView(mPager)
    }

    private fun initPreview() {
        previewRecyclerView.setChildViewTransformer(BurstPreviewZoomTransformer(mActivity))
        previewLayoutManager = BurstHorizontalCenterLayoutManager(mActivity).apply {
            // The center item moves the pager, without animation, only while the strip is
            // user-driven.
            setCenterPositionChangeListener { position ->
                if (!isScrollByOutside) {
                    mPager.setCurrentItem(position, false)
                }
            }
        }
        previewRecyclerView.layoutManager = previewLayoutManager
        configItemDecoration()
        previewAdapter = BurstPreviewAdapter().apply {
            // A click only centers the item in the strip. The pager catches up when the scroll
            // goes idle, because the flag stays true during this scroll.
            setOnItemClickCallback { position ->
                previewRecyclerView.smoothScrollToPosition(position)
            }
        }
        previewRecyclerView.adapter = previewAdapter
        previewRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Dragging hands control to the strip. When the strip is idle, it snaps to the
                // centered item, moves the pager to that item and hands control back to the pager.
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        isScrollByOutside = false
                    }
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        previewRecyclerView.smoothScrollToPosition(
                            previewLayoutManager.currentPosition
                        )
                        mPager.setCurrentItem(previewLayoutManager.currentPosition, false)
                        isScrollByOutside = true
                    }
                }
            }
        })
    }

    private fun configItemDecoration() {
        if (mActivity == null) {
            return
        }
        val decorationWidth = resources.getDimensionPixelSize(R.dimen.burst_preview_decoration_width)
        // Start/end spacing that lets the first and last preview items reach the center
        val startPadding =
            ScreenUtils.getCurrentDisplayWindowSizeRect(mActivity).width() / 2 - resources.getDimensionPixelSize(R.dimen.burst_preview_width) / 2

        // After a configuration change the existing divider is updated and the decorations are
        // invalidated, instead of adding a second decoration.
        previewDivider?.apply {
            updateItemDecorationStartEnd(
                startPadding,
                startPadding
            )
            updateItemDecorationInterval(decorationWidth)
            previewRecyclerView.invalidateItemDecorations()
        } ?: let {
            previewDivider = BlankDivider(
                startPadding,
                startPadding,
                decorationWidth,
                0,
                0,
            )
            previewRecyclerView.addItemDecoration(previewDivider!!)
        }
    }

    /**
     * The set holds item positions to show as checked. With an empty set, only the save button
     * changes, following supportVideoExport. Otherwise the strip marks the set, and each position
     * is checked in the choice mode using its data item's key. That loop is skipped when the set
     * has more entries than the pager has items, and every position must be a valid index for
     * getDataItem.
     */
    private fun displayChecked(deleteItemSet: HashSet<Int>, checked: Boolean, supportVideoExport: Boolean) {
        val empty = deleteItemSet.isEmpty()

        if (empty) {
            saveButton.isEnabled = supportVideoExport
        } else {
            previewAdapter.setSelectedSet(deleteItemSet)
            val count = mAdapter.count
            if (deleteItemSet.size <= count) {
                var i: Int
                val iterator = deleteItemSet.iterator()
                while (iterator.hasNext()) {
                    i = iterator.next()
                    choiceMode?.setChecked(i, mAdapter.getDataItem(i).key, checked)
                }
            }
        }
    }


    /**
     * Returns RESULT_OK with the original image's file URI when a path was passed, marked as a
     * burst edit with a true save result, then finishes.
     */
    private fun handleClose() {
        val exitIntent = Intent()
        val path = arguments?.getString("extra_image_url")
        if (!TextUtils.isEmpty(path)) {
            exitIntent.data = Uri.fromFile(File(path!!))
        }
        exitIntent.putExtra(
            "extra_photo_edit_type",
            "burst_photo_type"
        )
        exitIntent.putExtra("time_burst_photo_save_result", true)

        mActivity.setResult(Activity.RESULT_OK, exitIntent)
        finish()
    }

    /**
     * The return inside let leaves the whole method, so finish is not called again on an activity
     * that is already finishing. On success, the saved file's URI becomes the result data. Both
     * broadcasts carry the group name: the dismiss action also reaches this fragment's own
     * receiver, which finishes only on an exact name match.
     */
    private fun handleSuccess(savePath: String) {
        mActivity?.let {
            if (it.isFinishing) {
                return
            }
            val intent = Intent()
            intent.putExtra(
                "extra_photo_edit_type",
                "burst_photo_type"
            )
            intent.putExtra("time_burst_photo_save_result", true)
            intent.data = Uri.fromFile(File(savePath))
            it.setResult(Activity.RESULT_OK, intent)
            //send broadcast to exit burst page finish
            LocalBroadcastManager.getInstance(it).sendBroadcast(
                Intent("com.miui.gallery.action.BURST_DISMISS")
                    .also { intent ->
                        intent.putExtra(
                            "url", mBurstGroupName
                        )
                    }
            )

            //send broadcast to exit burst page load
            LocalBroadcastManager.getInstance(it).sendBroadcast(
                Intent("com.miui.gallery.action.EXIT_BURST_PHOTO_PAGE_LOAD")
                    .also { intent ->
                        intent.putExtra(
                            "url", mBurstGroupName
                        )
                    }
            )
        }
        finish()
    }

    /**
     * Nothing is requested once the activity is finishing. Only results marked applicable trigger
     * a request, one per result, with that result's path and type.
     */
    private fun requestFilePermission(list: List<IStoragePermissionStrategy.PermissionResult>) {
        if (mActivity.isFinishing) {
            return
        }
        list.forEach {
            if (it.applicable) {
                FileOperation.requestPermission(requireActivity(), it.path, it.type)
            }
        }
    }


    /**
     * Ignores other actions, a null or empty "url" extra, and any group other than this page's
     * own, so one dismiss only closes pages of the matching burst.
     */
    private inner class BurstEditFinishReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.miui.gallery.action.BURST_DISMISS" == intent.action) {
                val url = intent.getStringExtra("url")
                if (url?.isNotEmpty() == true) {
                    if (url == mBurstGroupName) {
                        DefaultLogger.i(
                            "BurstPhotoFragment2",
                            "ACTION_EXIT_BURST_DISMISS for burstGroup $mBurstGroupName"
                        )
                        finish()
                    }
                }
            }
        }
    }

    companion object {

        /**
         * The intent's extras, or an empty bundle when there are none, become the arguments. The
         * intent's data URI is added as "photo_uri", and "has_transition" is set only when it is
         * true; with a null intent the arguments stay empty.
         */
        @JvmStatic
        fun newInstance(intent: Intent?): BurstPhotoFragment {
            val fragment = BurstPhotoFragment()
            val data = intent?.extras ?: Bundle()
            intent?.data?.let {
                data.putString("photo_uri", it.toString())
            }
            if (intent?.getBooleanExtra("has_transition", false) == true) {
                data.putBoolean("has_transition", true)
            }
            fragment.arguments = data
            return fragment
        }
    }
}
