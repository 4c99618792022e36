/*
 * Shows a horizontal picker of AI images, a banner of up to three status messages, a list of
 * creation records for the picked image, and a create button. imageViewModel.images feeds the
 * picker (images passing isInPickerView) and the banner (isInBanner or isInCloudRecreate). Each
 * change of selection calls creationRecord.updateRecord on a worker thread, and the record
 * observer then repaints the list. mCheckImageToken holds the chosen image across reloads; it is
 * restored from saved state, seeded from a push modelId, and updated by taps and by scroll
 * settling. Refreshes come from onResume, a local broadcast receiver and the
 * AiGlobalHelper.cancelImage flow, and the picker's scrolling classes keep the adapter's last
 * position from being selected.
 */
package com.miui.gallery.ai.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.ai.adapter.AiCreationRecordAdapter
import com.miui.gallery.ai.adapter.AiImagePickAdapter
import com.miui.gallery.ai.adapter.DeleteListener
import com.miui.gallery.ai.arch.Status
import com.miui.gallery.ai.utils.AiCreateQueryManager
import com.miui.gallery.ai.utils.AiGlobalHelper
import com.miui.gallery.ai.utils.AiImageDataWrapUtils
import com.miui.gallery.ai.utils.AiImageStatusUtils
import com.miui.gallery.ai.utils.AiLoadingDialogManager
import com.miui.gallery.ai.utils.AiToastUtils
import com.miui.gallery.ai.utils.AiTrackUtils
import com.miui.gallery.ai.utils.IntentUtils
import com.miui.gallery.ai.viewmodel.AiCreationRecordViewModel
import com.miui.gallery.ai.viewmodel.AiImage
import com.miui.gallery.ai.viewmodel.AiImageViewModel
import com.miui.gallery.ai.widget.HorizontalItemSpacingDecoration
import com.miui.gallery.ai.widget.ImageMessageView
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.glide.GlideOptions
import com.bumptech.glide.request.RequestOptions
import com.miui.gallery.ui.BaseFragment
import com.miui.gallery.util.ScreenUtils
import com.miui.gallery.util.throttleClick
import com.miui.gallery.util.assistant.CommonUtil
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.glide.BindImageHelper
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.widget.recyclerview.SingleChoiceRecyclerView
import com.xiaomi.mipush.sdk.MiPushMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import miuix.appcompat.app.ProgressDialog
import org.json.JSONObject
import kotlin.math.sqrt

/**
 * Passed to AiCreationRecordAdapter as its DeleteListener, so the adapter can call onAllItemDelete
 * to hide the record title.
 */
class AiCreationRecordFragment : BaseFragment(), DeleteListener {

  companion object {

    /**
     * View ids of the ImageMessageView slots inside msg_box_two and msg_box_three;
     * refreshMsgContainer indexes them with 0..1 and 0..2, so each array must keep exactly that
     * many ids.
     */
    val twoMsgBox = arrayOf(R.id.msg_box_two_0, R.id.msg_box_two_1)
    val threeMsgBox =
      arrayOf(R.id.msg_box_three_1, R.id.msg_box_three_2, R.id.msg_box_three_3)
  }

  lateinit var mCreateButton: Button
  lateinit var mRecordList: RecyclerView
  lateinit var mImageList: SingleChoiceRecyclerView
  lateinit var mMsgContainer: View
  lateinit var mRecordTitle: TextView
  lateinit var mContentView: View
  lateinit var mSource: String
  /**
   * Token of the image the picker should select when data arrives; when no picker image has this
   * token, position 0 is selected instead. Saved and restored under the key modelId.
   */
  var mCheckImageToken: String? = null
  lateinit var mCreationAdapter: AiCreationRecordAdapter
  lateinit var mImagePickAdapter: AiImagePickAdapter
  /**
   * Stays true until the first onResume, which refreshes directly; while true, initImageData arms
   * the delayed loading dialog.
   */
  var isFirstStart = true
  /**
   * Set in onInflateView when a modelId was found; makes initImageData adopt that token as the
   * selection and arm the loading dialog.
   */
  var isFromPushFirst = false
  lateinit var mSpringBackLayout: View
  var mLoadingDialog: ProgressDialog? = null
  /**
   * Pending delayed show of mLoadingDialog; cancelled by the images observer and by onDestroy so
   * the dialog cannot appear after loading ends.
   */
  var showDialogJob: Job? = null
  /**
   * Images currently shown in the banner, replaced by refreshMsgContainer; the cancel flow removes
   * from it and rebuilds the banner from what remains.
   */
  val mBannerImages by lazy { ArrayList<AiImage>() }
  lateinit var mDefaultRequestOptions: RequestOptions

  lateinit var mCenterLayoutManager: CenterLayoutManager

  val creationRecord: AiCreationRecordViewModel by lazy {
    ViewModelProvider(this).get(AiCreationRecordViewModel::class.java)
  }
  val imageViewModel: AiImageViewModel by lazy {
    ViewModelProvider(this).get(AiImageViewModel::class.java)
  }

  /**
   * Registered in onViewInflated and unregistered in onDestroy.
   */
  val updateReceiver = UpdateImageReceiver()

  /**
   * Finds the modelId, sets mSource from it, then builds the lists before initImageData and the
   * cancel flow, because their observers write into the adapters that addRecordList and
   * addImageList create.
   */
  override fun onInflateView(
    inflater: LayoutInflater?,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {

    inflater?.let {
      mContentView = it.inflate(R.layout.ai_creation_record_page, container, false)
    }
    mRecordList = mContentView.findViewById(R.id.recyclerViewList)
    mSpringBackLayout = mContentView.findViewById(R.id.spring_back_layout)
    mRecordTitle = mContentView.findViewById(R.id.record_title)

    // 从 intent 的 extras 或推送消息中解析 modelId
    val modelId = activity?.intent?.let { intent ->
      intent.extras?.get("modelId") as? String ?: run {
        // Fallback when the extras hold no String modelId: a serialized push message under
        // key_message is checked in its extra map first, then its content is parsed as JSON. A
        // parse error is logged and gives null, and so does a modelId that is not a String.
        val message = intent.getSerializableExtra("key_message")
        if (message is MiPushMessage) {
          message.extra["modelId"] ?: try {
            JSONObject(message.content).opt("modelId") as? String
          } catch (e: Exception) {
            DefaultLogger.e("AiIntentUtils", "parsePushIntent:exception ", e)
            null
          }
        } else {
          null
        }
      }
    }

    if (modelId != null) {
      isFromPushFirst = true
      mSource = AiTrackUtils.AI_PUSH_SOURCE
    } else {
      // Without a modelId, the launching intent must carry a source extra; the non-null assertion
      // throws when it is missing.
      mSource = activity?.intent?.getStringExtra("source")!!
    }

    addRecordList()
    addImageList()
    resignImageData()
    initImageData(modelId)
    addCreateButton()

    return mContentView
  }

  /**
   * Vertical list of records for the selected image, filled only through the creationRecord
   * LiveData observer.
   */
  fun addRecordList() {
    val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    mRecordList.layoutManager = layoutManager
    context?.let {
      mCreationAdapter = AiCreationRecordAdapter(ArrayList(), it, this)
      mRecordList.adapter = mCreationAdapter
    }

    // A null record list is handled like an empty one: the adapter is cleared and the title
    // hidden.
    creationRecord.creationRecord.observe(viewLifecycleOwner) { it ->
      mCreationAdapter.updateList(it.orEmpty().toMutableList())
      mRecordTitle.visibility = if (it.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
  }

  fun addImageList() {
    mMsgContainer = mContentView.findViewById(R.id.message_container)
    mImageList = mContentView.findViewById(R.id.image_container)
    mCenterLayoutManager = CenterLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    mImageList.layoutManager = mCenterLayoutManager

    // Spacing is half the screen width minus 92 dp; for example, a 1080 px wide screen at density
    // 3 gives 540 − 276 = 264 px.
    val itemSpace = HorizontalItemSpacingDecoration(ScreenUtils.getScreenWidth() / 2 - CommonUtil.dpToPx(92), 0);
    mImageList.addItemDecoration(itemSpace)

    // Starts empty with position 0 selected; the images observer in initImageData supplies the
    // real data and selection.
    mImagePickAdapter = AiImagePickAdapter(ArrayList(), 0)
    mImageList.adapter = mImagePickAdapter
    mImagePickAdapter.setItemSelectChangeListener(ImageSelectionChangeListener())

    val snapHelper = AiPagerSnapHelper()
    snapHelper.attachToRecyclerView(mImageList)
  }

  /**
   * Collects AiGlobalHelper.cancelImage while the lifecycle is at least CREATED.
   * distinctUntilChanged drops repeats of the same value, and null values are ignored.
   */
  fun resignImageData() {
    lifecycleScope.launchWhenCreated {
      launch {
        AiGlobalHelper.cancelImage.flowWithLifecycle(lifecycle, Lifecycle.State.CREATED).distinctUntilChanged().collectLatest {
          if (it != null) {
            DefaultLogger.w("AiCreationRecordFragment", "cancel image")
            for (image in mBannerImages) {
              if (TextUtils.equals(image.aiImageToken, it.imageToken)) {
                // The break must come right after remove: going on with the for-loop over the
                // changed ArrayList would throw ConcurrentModificationException.
                mBannerImages.remove(image)
                break
              }
            }
            // Only banner images that still pass isInBanner are kept; if none are left,
            // refreshMsgContainer hides the banner without clearing mBannerImages.
            val tempImages = ArrayList<AiImage>()
            for (image in mBannerImages) {
              if (AiImageStatusUtils.isInBanner(image.status)) {
                tempImages.add(image)
              }
            }
            refreshMsgContainer(tempImages)
            mImagePickAdapter.updateDataStatusWhenCancel(it)
          }
        }
      }
    }
  }

  fun addCreateButton() {
    mCreateButton = mContentView.findViewById(R.id.create)
    // Reads the adapter's current selection at click time. Images whose status, after
    // dealTrainState, is creatable open the theme square, and any other image shows a toast. The
    // click is tracked in both cases.
    mCreateButton.throttleClick {
      val selectedImage =
        mImagePickAdapter.getImage(mImagePickAdapter.getSelectedItemPosition())
      if (AiImageStatusUtils.isCreatable(AiImageStatusUtils.dealTrainState(selectedImage.status))) {
        IntentUtils.jumpToThemeSquarePage(requireContext(), selectedImage)
      } else {
        AiToastUtils.makeText(
          this.context,
          (this.context!!.getString(R.string.ai_image_not_creatable))
        )
      }
      trackCreateClick(mImagePickAdapter.getImage(mImagePickAdapter.getSelectedItemPosition()).name)
    }
  }

  /**
   * The token becomes the selection target only on a push launch; otherwise mCheckImageToken keeps
   * its restored or last chosen value. The observer stays registered for the view's lifetime, so
   * every later refresh goes through it.
   */
  fun initImageData(token: String?) {
    if (isFromPushFirst) {
      mCheckImageToken = token
    }
    // The loading dialog is shown only after 400 ms, so loads that finish sooner never flash it.
    // The observer below cancels the job and dismisses the dialog when a non-empty list arrives
    // or the load ends, even with no images.
    if (isFirstStart || isFromPushFirst) {
      if (!mLoadingDialog?.isShowing!!) {
        showDialogJob = lifecycleScope.launch(Dispatchers.Main) {
          delay(400L)

          // Runs on Main because it touches a dialog; takeIf avoids showing a dialog that is
          // already visible.
          mLoadingDialog!!.takeIf { !it.isShowing }?.show()
        }
      }
    }

    imageViewModel.images.observe(viewLifecycleOwner) {
      val data = it.data
      val tempImages = ArrayList<AiImage>()
      // The picker gets only images passing isInPickerView; null or empty data gives an empty
      // picker.
      if (data != null && data.isNotEmpty()) {
        for (d in data) {
          if (AiImageStatusUtils.isInPickerView(d.status)) {
            tempImages.add(d)
          }
        }
      }

      val selection = tempImages.indexOfFirst { temp ->
        temp.aiImageToken == mCheckImageToken
      }

      // For picker tokens [a, b, c] and mCheckImageToken b, indexOfFirst gives 1; a token missing
      // from the list gives −1, which falls back to position 0.
      val selectPosition = if (selection == -1) {
        0
      } else {
        selection
      }
      mImagePickAdapter.updateData(tempImages, selectPosition)

      // The banner is rebuilt only when data is non-null, using a wider filter than the picker; a
      // null result leaves the current banner as it is.
      data?.let {
        val bannerImages = ArrayList<AiImage>()
        for (d in data) {
          if (AiImageStatusUtils.isInBanner(d.status) || AiImageStatusUtils.isInCloudRecreate(d)) {
            bannerImages.add(d)
          }
        }
        refreshMsgContainer(bannerImages)
      }

      if (!data.isNullOrEmpty() || it.status != Status.LOADING) {
        showDialogJob?.cancel()
        mLoadingDialog?.dismiss()
      }
    }
  }

  /**
   * The Glide options crop to a circle over a placeholder; autoClone lets each bind change a copy
   * instead of this shared instance.
   */
  override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
    super.onViewInflated(view, savedInstanceState)
    getActionBar()?.title = getString(R.string.ai_entrance_title)
    getActionBar()?.setResizable(false)
    mDefaultRequestOptions = GlideOptions.centerCropTransform()
      .placeholder(R.drawable.ai_album_cover_place_holder)
      .circleCrop()
      .autoClone()
    LocalBroadcastManager.getInstance(GalleryApp.sGetAndroidContext()).registerReceiver(
      updateReceiver, IntentFilter("com.miui.gallery.action.AI_IMAGE_PUSH_ARRIVE")
    )
    getActionBar()?.registerCoordinatedScrollView(mSpringBackLayout)
  }

  /**
   * Undoes what onViewInflated registered, stops AiCreateQueryManager polling, and makes sure a
   * pending or visible loading dialog does not outlive the fragment.
   */
  override fun onDestroy() {
    super.onDestroy()
    AiCreateQueryManager.stopPolling()
    LocalBroadcastManager.getInstance(GalleryApp.sGetAndroidContext())
      .unregisterReceiver(updateReceiver)
    getActionBar()?.unregisterCoordinatedScrollView(mSpringBackLayout)
    showDialogJob?.cancel()
    mLoadingDialog?.dismiss()

  }

  /**
   * Chooses a layout by count: one image uses msg_box_one, two fill both twoMsgBox slots, and
   * three or more show only the first three in msg_box_three. For example, 5 images show entries
   * 0, 1 and 2. An empty list hides the container and keeps mBannerImages unchanged.
   */
  fun refreshMsgContainer(bannerImages: List<AiImage>) {
    if (bannerImages.isEmpty()) {
      mMsgContainer.visibility = View.GONE
      return
    }
    mBannerImages.clear()
    mBannerImages.addAll(bannerImages)
    val msgBoxOne = mMsgContainer.findViewById<ImageMessageView>(R.id.msg_box_one)
    val msgBoxTwo = mMsgContainer.findViewById<View>(R.id.msg_box_two)
    val msgBoxThree = mMsgContainer.findViewById<View>(R.id.msg_box_three)
    when (bannerImages.size) {
      1 -> {
        mMsgContainer.visibility = View.VISIBLE
        msgBoxOne.visibility = View.VISIBLE
        msgBoxTwo.visibility = View.GONE
        msgBoxThree.visibility = View.GONE
        setIconAndNameInMsg(msgBoxOne, bannerImages[0])
      }
      2 -> {
        mMsgContainer.visibility = View.VISIBLE
        msgBoxOne.visibility = View.GONE
        msgBoxTwo.visibility = View.VISIBLE
        msgBoxThree.visibility = View.GONE
        for (i in 0..1) {
          val imageMessageView = msgBoxTwo.findViewById<ImageMessageView>(twoMsgBox[i])
          setIconAndNameInMsg(imageMessageView, bannerImages[i])
        }
      }
      else -> {
        if (bannerImages.size >= 3) {
          mMsgContainer.visibility = View.VISIBLE
          msgBoxOne.visibility = View.GONE
          msgBoxTwo.visibility = View.GONE
          msgBoxThree.visibility = View.VISIBLE
          for (i in 0..2) {
            val imageMessageView = msgBoxThree.findViewById<ImageMessageView>(threeMsgBox[i])
            setIconAndNameInMsg(imageMessageView, bannerImages[i])
          }
        }
      }
    }
  }

  fun setIconAndNameInMsg(imageMessageView: ImageMessageView, image: AiImage) {
    // getString and activity need an attached fragment, so a late call, such as from the cancel
    // flow, does nothing.
    if (!isAdded) return
    val defaultAvatar = AiImageDataWrapUtils.getRealDefaultAvatar(image.imageUrl)
    BindImageHelper.bindProfileImage(
      defaultAvatar,
      imageMessageView.getIconView(),
      mDefaultRequestOptions
    )

    // The status first goes through dealTrainState. Codes not listed here leave the view's click
    // listener and message as they were last set.
    when (AiImageStatusUtils.dealTrainState(image.status)) {
      // 训练中
      90, 91, 95 -> {
        imageMessageView.setOnClickListener {
          IntentUtils.jumpToImageProgressPage(
            activity!!, if (image.isUpdate) image.afterImageToken else image.aiImageToken, "AI形象首页"
          )
        }
        imageMessageView.setMessage(
          String.format(
            getString(R.string.ai_image_creating_msg),
            image.name
          )
        )
      }
      // 训练失败
      93, 101 -> {
        imageMessageView.setOnClickListener {
          IntentUtils.jumpToCreateFailPage(
            activity!!, image.name, false, image.aiImageToken
          )
        }
        imageMessageView.setMessage(
          String.format(
            getString(R.string.ai_image_creating_failed_msg),
            image.name
          )
        )
      }
      // Opens the same failure page as codes 93 and 101, but with the boolean argument set to
      // true.
      94 -> {
        imageMessageView.setOnClickListener {
          IntentUtils.jumpToCreateFailPage(
            activity!!, image.name, true, image.aiImageToken
          )
        }
        imageMessageView.setMessage(
          String.format(
            getString(R.string.ai_image_creating_failed_msg),
            image.name
          )
        )
      }
    }
  }

  /**
   * The first resume refreshes on the calling thread and returns before requestLayout. Later
   * resumes refresh on IO and also reload the records for the current selection, but only when
   * that position is inside the adapter.
   */
  override fun onResume() {
    super.onResume()
    when {
      isFirstStart -> {
        imageViewModel.refresh()
        isFirstStart = false
        return
      }
      else -> {
        lifecycleScope.launch(Dispatchers.IO) {
          imageViewModel.refresh()
          if (mImagePickAdapter.itemCount > 0 && mImagePickAdapter.getSelectedItemPosition() < mImagePickAdapter.itemCount
          )
            creationRecord.updateRecord(mImagePickAdapter.getImage(mImagePickAdapter.getSelectedItemPosition()))

        }
      }
    }
    mRecordList.requestLayout()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putString("modelId", mCheckImageToken)
  }

  /**
   * Resets the cancel state before onInflateView starts collecting cancelImage, and creates the
   * loading dialog that initImageData will show.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    AiGlobalHelper.resetCancelValueState()
    savedInstanceState?.let {
      mCheckImageToken = it.getString("modelId")
    }
    activity?.let {
      mLoadingDialog = AiLoadingDialogManager.getLoadingDialog(it)
    }
  }

  override fun getThemeRes(): Int {
    return R.style.GalleryTheme_AiHomeFragment
  }

  /**
   * Sends one click event carrying the picked image's name together with fixed tip, type and
   * element keys.
   */
  fun trackCreateClick(imageName: String) {
    val trackMap = HashMap<String, Any>()
    trackMap["tip"] = "403.105.3.1.31400"
    trackMap["type"] = AiTrackUtils.AI_TYPE_HOME
    trackMap["element_name"] = AiTrackUtils.AI_CLICK_ELEMENT_NAME_PIC_CREATE
    trackMap["ai_image_name"] = imageName
    TrackController.trackClick(trackMap)
  }

  /**
   * Refuses a deselect and the adapter's last position by returning false. Otherwise it centers
   * the item, stores its token, and reloads records on the work handler.
   */
  inner class ImageSelectionChangeListener :
    SingleChoiceRecyclerView.SingleChoiceRecyclerViewAdapter.ItemSelectChangeListener {
    override fun onItemSelect(
      adapter: SingleChoiceRecyclerView.SingleChoiceRecyclerViewAdapter<*>?,
      position: Int,
      selected: Boolean
    ): Boolean {
      if (!selected || adapter!!.itemCount - 1 == position) return false

      mCenterLayoutManager.smoothScrollToPosition(
        mImageList,
        RecyclerView.State(),
        position
      )
      adapter as AiImagePickAdapter
      mCheckImageToken = mImagePickAdapter.getImage(position).aiImageToken
      ThreadManager.getWorkHandler().post {
        creationRecord.updateRecord(mImagePickAdapter.getImage(position))
      }
      return true
    }
  }

  /**
   * Redirects a fling that would land on the last position to the one before it. For example, with
   * 5 items a target of 4 becomes 3. With a single item the target is left unchanged.
   */
  inner class AiPagerSnapHelper : PagerSnapHelper() {
    override fun findTargetSnapPosition(
      layoutManager: RecyclerView.LayoutManager?,
      velocityX: Int,
      velocityY: Int
    ): Int {
      return super.findTargetSnapPosition(layoutManager, velocityX, velocityY).let {
        return@let if (layoutManager != null && it == layoutManager.itemCount - 1 && layoutManager.itemCount - 2 >= 0) {
          layoutManager.itemCount - 2
        } else {
          it
        }
      }

    }
  }


  /**
   * Smooth scrolls use CenterSmoothScroller, so the target item ends centered instead of just
   * visible.
   */
  inner class CenterLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
      if (recyclerView != null) {
        // Requests for the last position, or for positions past it, are ignored, which keeps that
        // item from being scrolled to as a selection.
        if (position >= itemCount - 1)
          return
        val scroller: RecyclerView.SmoothScroller = CenterSmoothScroller(recyclerView.context)
        scroller.targetPosition = position
        startSmoothScroll(scroller)
      }
    }

    /***
     *
     *  是否完全滚动到最后一个 item
     */
    fun isLastItemCompletelyVisible(): Boolean {
      return findLastVisibleItemPosition() == itemCount - 1
    }

    /**
     * When scrolling stops, the first completely visible item becomes the selection, unless there
     * is none or it is the last item. In that case, if the last position is among the visible
     * items, the list scrolls back to itemCount − 2.
     */
    override fun onScrollStateChanged(state: Int) {
      if (state == RecyclerView.SCROLL_STATE_IDLE) {
        val firstVisibleItemPosition = findFirstCompletelyVisibleItemPosition()
        if (firstVisibleItemPosition != RecyclerView.NO_POSITION && firstVisibleItemPosition != mImagePickAdapter.itemCount - 1) {
          // The old selection is copied into lastSelectedItemPosition before selectedItemPosition
          // is replaced, so the adapter can redraw both positions.
          mImagePickAdapter.clearLastSelectedPostion()
          mImagePickAdapter.lastSelectedItemPosition =
            mImagePickAdapter.selectedItemPosition
          mImagePickAdapter.selectedItemPosition = firstVisibleItemPosition
          mCheckImageToken = mImagePickAdapter.getImage(firstVisibleItemPosition).aiImageToken

          ThreadManager.getWorkHandler().post {
            creationRecord.updateRecord(mImagePickAdapter.getImage(firstVisibleItemPosition))
          }
        } else {
          context?.let {
            if (isLastItemCompletelyVisible() && itemCount - 2 >= 0) {
              val scroller: RecyclerView.SmoothScroller = CenterSmoothScroller(it)
              scroller.targetPosition = itemCount - 2
              startSmoothScroll(scroller)
            }
          }
        }
      }
    }
  }

  /**
   * Centers the target view with an ease-in-out curve over a fixed duration.
   */
  inner class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {
    override fun onTargetFound(targetView: View, state: RecyclerView.State, action: Action) {
      val dx = calculateDxToMakeVisible(targetView, horizontalSnapPreference)
      val dy = calculateDyToMakeVisible(targetView, verticalSnapPreference)
      // The distance does not change the duration, because calculateTimeForDeceleration below
      // returns 350 ms for any input.
      val distance = sqrt((dx * dx + dy * dy).toDouble()).toInt()
      val time = calculateTimeForDeceleration(distance)
      if (time > 0) {
        action.update(-dx, -dy, time, AccelerateDecelerateInterpolator())
      }
    }

    // 让目标 item 的中心对齐到容器中心
    override fun calculateDtToFit(
      viewStart: Int,
      viewEnd: Int,
      boxStart: Int,
      boxEnd: Int,
      snapPreference: Int
    ): Int {
      // Box 0..1080 and view 600..800 give 540 − 700 = −160, moving the view's center onto the
      // box's center.
      return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
    }

    // 固定的减速滚动时长（毫秒）
    override fun calculateTimeForDeceleration(dx: Int): Int {
      return 350
    }

  }

  /**
   * Each local broadcast with the push-arrive action reloads images on IO; the images observer
   * then updates the picker and banner.
   */
  inner class UpdateImageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      lifecycleScope.launch(Dispatchers.IO) {
        imageViewModel.refresh()
      }
    }
  }

  /**
   * Only hides the title; the record list itself is left to the adapter.
   */
  override fun onAllItemDelete() {
    mRecordTitle.visibility = View.GONE
  }
}
