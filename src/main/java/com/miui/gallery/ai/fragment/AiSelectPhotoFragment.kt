/*
 * Shows the photos picked for an AI image in a four-column grid, and lets the user add photos by
 * hand and then create or update the image. The Bundle arguments set the album name, ids and
 * update mode, and then the view model starts automatic selection. initData collects the view
 * model's flows and pushes each change into the adapter; single new items go through a main-looper
 * Handler first. Selection state decides which buttons are enabled and which toast is shown.
 * PhotoFilterUtil is set up in onCreate and released either when the shared upload flag turns true
 * (which also finishes the activity) or in onDestroy, with isFilterReleased guarding the second
 * call.
 */
package com.miui.gallery.ai.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.R
import com.miui.gallery.ai.adapter.AiSelectPhotoResultAdapter
import com.miui.gallery.ai.bean.AiSelectItem
import com.miui.gallery.ai.ext.dp2px
import com.miui.gallery.ai.utils.AiGlobalHelper
import com.miui.gallery.ai.utils.AiToastUtils
import com.miui.gallery.ai.utils.PhotoFilterUtil
import com.miui.gallery.ai.viewmodel.AiSelectPhotoViewModel
import com.miui.gallery.ai.viewmodel.AiSelectPhotoViewModel.SelectState
import com.miui.gallery.util.logger.DefaultLogger
import com.xiaomi.verificationsdk.internal.NetWorkUtils
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import miuix.animation.Folme
import miuix.appcompat.app.AlertDialog

class AiSelectPhotoFragment : AiBaseThemeFragment() {
    companion object {
        private const val TAG = "TAG-AiSelectPhotoFragment"
        /**
         * Message code that mHandler matches to insert one item delivered by the rightItem flow.
         */
        private const val REFRESH_WHAT = 0x64
    }

    private lateinit var mRecycleView: RecyclerView
    private lateinit var mCreateAiImageButton: TextView
    private lateinit var mSelectPhotoButton: TextView
    private lateinit var mBtnBgView: View
    /**
     * Nullable because getString("album_name") has no default here. The albumName getter
     * substitutes a placeholder string, and the imageName flow can overwrite this value later.
     */
    private var mAlbumName: String? = ""
    private var mPeopleId: String = ""
    /**
     * Stays empty unless the Bundle supplies it; when non-empty, readyToCreateAiImage joins it
     * onto mPeopleId.
     */
    private var mLocalId: String = ""
    private var mTrainId: String = ""
    /**
     * In update mode the title and create-button text change, the scroll-title listener is not
     * added, and creating goes through isCanUpdate and a confirm dialog.
     */
    private var isUpdateImage: Boolean = false
    /**
     * Set only by the exit button, so the dialog's dismiss listener does not resume selection
     * while the activity is closing.
     */
    private var isExitByManual: Boolean = false
    /**
     * Records whether PhotoFilterUtil.release() already ran on the upload path, so onDestroy does
     * not release it a second time.
     */
    private var isFilterReleased: Boolean = false

    private val mViewModel: AiSelectPhotoViewModel by viewModels()

    /**
     * Lazy because it needs mViewModel, which is only usable once the fragment is attached.
     */
    private val mAdapter: AiSelectPhotoResultAdapter by lazy {
        AiSelectPhotoResultAdapter(mViewModel)
    }

    /**
     * Runs on the main looper, so each item from rightItem is inserted on the UI thread, one
     * message at a time; onDestroy clears any pending messages.
     */
    private val mHandler by lazy {
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    REFRESH_WHAT -> {
                        // Ignores messages whose payload is not an AiSelectItem.
                        if (msg.obj is AiSelectItem) {
                            mAdapter.insertItem(msg.obj as AiSelectItem, mRecycleView)
                        }
                    }
                }
            }
        }
    }

    /**
     * Added only outside update mode, where the action bar title follows the album header row.
     */
    private val mScrollListener by lazy {
        object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                (recyclerView.layoutManager as? LinearLayoutManager)?.let {
                    val firstVisibleItemPosition: Int = it.findFirstVisibleItemPosition()
                    // Any first-visible position above 0 means the header row at position 0 is off
                    // screen, so the title is always shown.
                    if (firstVisibleItemPosition > 0) {
                        actionBar?.title = albumName
                    } else {
                        // At position 0, find the header's album_name view so its window position
                        // can be compared with the action bar.
                        val view = recyclerView.findViewHolderForAdapterPosition(firstVisibleItemPosition)?.itemView?.findViewById<View>(
                            R.id.album_name
                        )
                        view?.let { v ->
                            // Show the album name in the action bar once its header has scrolled under it
                            val location = IntArray(2)
                            val actionBarHeight = actionBar?.height ?: 0
                            v.getLocationInWindow(location)
                            // Compares the view's bottom edge (top plus height) with the action
                            // bar height. With a 150px bar and a 50px view, a top of 99 gives a
                            // bottom of 149, so the title is set; a top of 100 clears it.
                            if (location[1] < actionBarHeight - v.height) {
                                actionBar?.title = albumName
                            } else {
                                actionBar?.title = ""
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the shared upload flag to false, so the uploadState collector in initData, which
        // finishes the activity on true, starts from false.
        lifecycleScope.launchWhenCreated {
            AiGlobalHelper.notifyUploadState(false)
        }
        // Paired with PhotoFilterUtil.release() when an upload completes, or in onDestroy otherwise.
        PhotoFilterUtil.init()
        // The view model needs the host activity; this is skipped if the fragment is not attached
        // yet.
        activity?.let {
            mViewModel.init(it)
        }
        // Lets the view model react to this fragment's lifecycle; onDestroy removes the observer.
        lifecycle.addObserver(mViewModel)
    }

    override fun onInflateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_ai_select_photo, container, false)
        mCreateAiImageButton = rootView.findViewById(R.id.create_ai_image)
        mSelectPhotoButton = rootView.findViewById(R.id.select_photo)
        mBtnBgView = rootView.findViewById(R.id.btn_bg)
        // Adds Folme press feedback to both buttons.
        val iStyle = Folme.useAt(mCreateAiImageButton).touch()
        iStyle.handleTouchOf(mCreateAiImageButton)
        val style = Folme.useAt(mSelectPhotoButton).touch()
        style.handleTouchOf(mSelectPhotoButton)
        rootView.findViewById<RecyclerView>(R.id.grid).apply {
            // Four columns, which is why full-width rows return a span of 4 below.
            val mLayoutManager = GridLayoutManager(activity, 4)
            // View types 0 and 2 take the whole row, photos take one cell
            mLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int =
                    when (mAdapter.getItemViewType(position)) {
                        0 -> {
                            4
                        }
                        2 -> {
                            4
                        }
                        else -> {
                            1
                        }
                    }
            }
            layoutManager = mLayoutManager
            adapter = mAdapter
            // Kept for the adapter calls that take the RecyclerView, and for adding the scroll
            // listener.
            mRecycleView = this
        }
        return rootView
    }

    /**
     * Does not close at once: it asks for confirmation, pausing selection while the dialog is
     * shown. Any dismissal other than the exit button (cancel, back, touching outside) resumes
     * selection.
     */
    override fun finish() {
        AlertDialog.Builder(activity!!, R.style.AIDialog).apply {
            setTitle(R.string.ai_ensure_exit_select_title)
            setMessage(R.string.ai_ensure_exit_select_message)
            // The flag is set before finishing because the dismiss listener also runs when this
            // button closes the dialog.
            setPositiveButton(R.string.ai_exit) { _, _ ->
                isExitByManual = true
                activity?.finish()
            }
            setNegativeButton(R.string.ai_cancel, null)
            setOnDismissListener {
                if (!isExitByManual) {
                    mViewModel.resumeSelect()
                }
            }
            setOnShowListener {
                mViewModel.pauseSelect(true)
            }
        }.show()
    }

    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        super.onViewInflated(view, savedInstanceState)
        // Collectors and click listeners are wired before the arguments are read; the listeners
        // read isUpdateImage and mAlbumName only when clicked.
        initData()
        initView()
        val arguments = arguments
        if (arguments != null) {
            arguments.getString("album_name").let { mAlbumName = it }
            arguments.getString("server_id_of_album", "").let { mPeopleId = it }
            arguments.getString("local_id_of_album", "").let { mLocalId = it }
            isUpdateImage = arguments.getBoolean("update_person_image")
            arguments.getString("trainId", "").let { mTrainId = it }
            if (isUpdateImage) {
                actionBar?.title = getString(R.string.ai_update_image)
                mCreateAiImageButton.setText(R.string.ai_update_image)
            } else {
                mRecycleView.addOnScrollListener(mScrollListener)
            }
            // Starts automatic selection, passing the whole argument Bundle.
            mViewModel.selectPhoto(activity!!, arguments)
            // For from_old_version, the manual picker also opens at once, with true where the
            // select button passes isUpdateImage.
            if (arguments.getBoolean("from_old_version")) {
                mViewModel.readyToSelectOtherPhoto(activity!!, albumName, true)
            }
        } else {
            finish()
        }
    }

    private fun initView() {
        initBtnView()
        // Manual selection opens only while canAddPhoto allows it; otherwise a toast reports the
        // list as full.
        mSelectPhotoButton.setOnClickListener {
            val context = activity ?: return@setOnClickListener
            mViewModel.trackClick("手动选择照片")
            if (mViewModel.canAddPhoto()) {
                mViewModel.readyToSelectOtherPhoto(context, arguments = albumName, isUpdateImage)
            } else {
                AiToastUtils.makeText(context, R.string.ai_select_photo_full_toast, Toast.LENGTH_SHORT)
            }
        }
        // Create mode goes straight to readyToCreateAiImage. Update mode first needs isCanUpdate
        // on the arguments and then a confirmation, and shows a refusal toast otherwise.
        mCreateAiImageButton.setOnClickListener {
            if (activity == null) {
                return@setOnClickListener
            }
            mViewModel.trackClick(if (isUpdateImage) "更新AI形象" else "生成AI形象")
            if (!isUpdateImage) {
                readyToCreateAiImage()
            } else {
                if (mViewModel.isCanUpdate(requireArguments())) {
                    AlertDialog.Builder(activity!!, R.style.AIDialog).apply {
                        setTitle(R.string.ai_update_image_confirm_title)
                        setMessage(R.string.ai_update_image_confirm_message)
                        setPositiveButton(R.string.ai_confirm) { _, _ ->
                            readyToCreateAiImage()
                        }
                        setNegativeButton(R.string.ai_cancel, null)
                    }.show()
                } else {
                    AiToastUtils.makeText(activity, R.string.ai_refuse_update_toast)
                }
            }
        }
    }

    private fun initBtnView() {
        // Posted so the heights are read after layout. Both buttons take the taller height, and
        // the background gets an extra 40dp. Example: 120px and 150px buttons at 3x density give
        // 150px each, and 150 + 120 = 270px for the background, which also becomes the list's
        // bottom padding so the last rows can scroll above the buttons.
        mSelectPhotoButton.post {
            val buttonHeight = mSelectPhotoButton.height
            val maxHeight = Math.max(buttonHeight, mCreateAiImageButton.height)
            setViewHeight(mSelectPhotoButton, maxHeight)
            setViewHeight(mCreateAiImageButton, maxHeight)
            val bgViewHeight: Int = maxHeight + (40.dp2px())
            setViewHeight(mBtnBgView, bgViewHeight)
            mRecycleView.setPadding(0, 0, 0, bgViewHeight)
        }
    }

    private fun setViewHeight(view: View, height: Int) {
        view.apply {
            layoutParams.height = height
            // Assigning layoutParams back makes the view request a new layout; changing the height
            // field alone does not.
            layoutParams = layoutParams
        }
    }

    private fun readyToCreateAiImage() {
        // Creation needs a network; without one, a toast is shown and nothing is sent.
        if (!NetWorkUtils.isNetworkAvalible(activity)) {
            AiToastUtils.makeText(activity, R.string.ai_no_net_toast)
            return
        }
        // Example: people id "a1" with local id "7" gives "a1,7"; with an empty local id, only
        // "a1" is sent.
        val peopleString = if (mLocalId.isNotEmpty()) {
            "${mPeopleId},${mLocalId}"
        } else {
            mPeopleId
        }
        mViewModel.readyToCreateImage(
            activity!!,
            id = mAlbumName,
            peopleId = peopleString,
            trainId = mTrainId
        )
    }

    private fun initData() {
        // Each flow has its own child coroutine so the collectors run independently. collectLatest
        // cancels an unfinished block when a newer value arrives.
        lifecycleScope.launchWhenCreated {
            launch {
                // Repeated or null lists are skipped; setData runs through runOnUiThread.
                mViewModel.itemList.flowWithLifecycle(lifecycle, Lifecycle.State.CREATED)
                    .distinctUntilChanged().collectLatest {
                    it?.let {
                        activity?.runOnUiThread {
                            mAdapter.setData(it)
                        }
                    }
                }
            }
            launch {
                // Single new items are handed to mHandler instead of going straight to the
                // adapter.
                mViewModel.rightItem.flowWithLifecycle(lifecycle, Lifecycle.State.CREATED)
                    .distinctUntilChanged().collectLatest {
                        it?.let {
                            val message = Message.obtain()
                            message.what = REFRESH_WHAT
                            message.obj = it
                            mHandler.sendMessage(message)
                        }
                    }
            }
            launch {
                // Unlike the other flows, this one has no distinctUntilChanged, so consecutive
                // equal values are not filtered out here.
                mViewModel.removeItem.flowWithLifecycle(lifecycle, Lifecycle.State.CREATED)
                    .collectLatest {
                        it?.let {
                            mAdapter.removeItem(it, mRecycleView)
                        }
                    }
            }
            launch {
                mViewModel.countDownTime.flowWithLifecycle(lifecycle, Lifecycle.State.CREATED)
                    .distinctUntilChanged().collectLatest {
                        // Negative count-down values are ignored.
                        if (it >= 0) {
                            Log.i(TAG, "initData: count down is $it")
                            mAdapter.notifyCountDown(it, mRecycleView)
                        }
                    }
            }

            launch {
                AiGlobalHelper.uploadState.flowWithLifecycle(lifecycle, Lifecycle.State.CREATED)
                    .distinctUntilChanged().collectLatest {
                        // When the upload finishes, the flag is reset, the filter is released and
                        // marked as released, and the activity closes without the exit dialog.
                        if (it) {
                            AiGlobalHelper.notifyUploadState(false)
                            PhotoFilterUtil.release()
                            isFilterReleased = true
                            activity?.finish()
                        }
                    }
            }

            launch {
                mViewModel.imageName.flowWithLifecycle(lifecycle, Lifecycle.State.CREATED)
                    .distinctUntilChanged().collectLatest {
                        // Null or empty names leave the current album name in place.
                        if (it.isNullOrEmpty()) {
                            return@collectLatest
                        }
                        mAlbumName = it
                        mAdapter.notifyImageName(it, mRecycleView)
                    }
            }

            launch {
                // Uses the default STARTED state, unlike the CREATED state the other collectors
                // use, so state changes are applied only while the fragment is at least started.
                mViewModel.selectState.flowWithLifecycle(lifecycle).distinctUntilChanged()
                    .collectLatest {
                        DefaultLogger.w(
                            TAG, "dealSelectState:state is ${it.name}"
                        )
                        // NONE changes nothing, not even the buttons.
                        if (it == SelectState.NONE) {
                            return@collectLatest
                        }
                        // Create needs selection to be idle and the state to allow creation;
                        // manual selection needs only idle selection.
                        mCreateAiImageButton.isEnabled = !it.isSelecting && it.isCanCreateImage
                        mSelectPhotoButton.isEnabled = !it.isSelecting
                        mAdapter.notifyBySelectState(it, mRecycleView)
                        when (it) {
                            SelectState.COMPLETE -> {
                                // The completion toast is suppressed when the state disallows
                                // notifying or a manual photo is still being handled.
                                if (it.canNotifyUser && !mViewModel.isDealManualPhoto()) {
                                    AiToastUtils.makeText(
                                        activity, R.string.ai_select_photo_complete_toast
                                    )
                                }
                            }
                            SelectState.SELECT_LIST_FINISH -> {
                                AiToastUtils.makeText(
                                    activity, R.string.ai_select_photo_need_select_manual
                                )
                            }
                            SelectState.MANUAL_SELECT_FINISH -> {
                                AiToastUtils.makeText(
                                    activity, R.string.ai_select_photo_complete_toast
                                )
                            }
                            SelectState.MANUAL_SELECT_FINISH_NO_RESULT -> {
                                AiToastUtils.makeText(
                                    activity, R.string.ai_select_photo_no_result_toast
                                )
                            }
                            SelectState.TIMEOUT -> {
                                AiToastUtils.makeText(
                                    activity, R.string.ai_select_photo_over_time_toast
                                )
                            }
                            else -> {
                                DefaultLogger.d(
                                    TAG, "notifyViewBySelectState: do nothing"
                                )
                            }
                        }
                    }
            }
        }
    }

    private val albumName: String
        get() = mAlbumName ?: getString(R.string.people_page_unname)

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.i(TAG, "onOptionsItemSelected: $item")
        // The toolbar home button goes through the same exit confirmation as finish().
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops queued inserts so none reach the adapter after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null)
        mRecycleView.clearOnScrollListeners()
        lifecycle.removeObserver(mViewModel)
        // Releases the filter only if the upload path has not done so already.
        if (!isFilterReleased) {
            isFilterReleased = true
            PhotoFilterUtil.release()
        }
    }
}
