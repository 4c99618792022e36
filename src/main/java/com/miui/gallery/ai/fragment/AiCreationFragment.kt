/*
 * The fragment shows one AI creation request: a header with the person's picture, name and theme,
 * four preview slots, a waiting message with a progress bar, and a recreate button. The hosting
 * activity's intent supplies the image, the theme and the request id. The view model's aiImage
 * LiveData drives refreshItems, which sets each slot holder from its result state. Its waitingTime
 * LiveData drives the waiting text and the progress bar. Recreate and single-slot retry mark slots
 * as loading at once, send a create request, then rewrite the stored CreationRecord under the new
 * id and reload it from the database. mCreationId and mRetryOneIndex carry that state into later
 * reloads, including the one in onResume.
 */
package com.miui.gallery.ai.fragment

import android.content.ContentValues
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.request.RequestOptions
import com.miui.gallery.R
import com.miui.gallery.ai.bean.CreationRecord
import com.miui.gallery.ai.utils.AiCreateQueryManager
import com.miui.gallery.ai.utils.AiGalleryUtil
import com.miui.gallery.ai.utils.AiImageStatusUtils
import com.miui.gallery.ai.utils.AiToastUtils
import com.miui.gallery.ai.utils.AiTrackUtils
import com.miui.gallery.ai.utils.IntentUtils
import com.miui.gallery.ai.utils.RequestUtils
import com.miui.gallery.ai.viewholder.AiPreViewItemViewHolder
import com.miui.gallery.ai.viewmodel.AiCreationList
import com.miui.gallery.ai.viewmodel.AiCreationPreViewViewModel
import com.miui.gallery.ai.viewmodel.AiCreationResult
import com.miui.gallery.ai.viewmodel.AiImage
import com.miui.gallery.ai.viewmodel.Photo
import com.miui.gallery.ai.viewmodel.Theme
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.share.AsyncResult
import com.miui.gallery.ui.BaseFragment
import com.miui.gallery.util.GsonUtils
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.glide.BindImageHelper
import com.miui.gallery.util.throttleClick
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class AiCreationFragment : BaseFragment() {
    /**
     * Id of the current creation. It starts as the intent's "requestId" and is replaced by the id
     * returned from each successful create, so later queries and updates use the new record key.
     */
    private lateinit var mCreationId: String
    private lateinit var mContentView: View
    private lateinit var mCreateButton: Button
    private lateinit var mWaitingContainer: View
    private lateinit var mWaitingMessage: TextView
    /**
     * Set by trackFinishPageView, so the page view is reported at most once per fragment instance,
     * whichever of the waiting observer or refreshItems calls it first.
     */
    private var mIsTracked = false
    private lateinit var mPersonName: TextView
    private lateinit var mPersonTheme: TextView
    private lateinit var mPersonImage: ImageView
    private lateinit var mProgress: ProgressBar
    private var mTheme: Theme? = null
    private lateinit var mImage: Array<ImageView?>
    /**
     * One holder per slot, in imagesID order, so a result's fileNo is used directly as the list
     * index. onResume and onPause assume four holders exist.
     */
    private val mPreViewHolder = mutableListOf<AiPreViewItemViewHolder>()
    /**
     * Index passed to updateListFormDb on resume. It is INDEX_ALL at first and after a full
     * recreate, and the slot number after a single retry.
     */
    private var mRetryOneIndex = AiCreateQueryManager.INDEX_ALL
    private val aiPreViewViewModel by lazy {
        ViewModelProvider(this)[AiCreationPreViewViewModel::class.java]
    }

    /**
     * Reads the three intent extras with !!, so inflation throws unless the activity supplies
     * "person_image", "theme" and "requestId". The observers are attached before the first
     * database load is posted, so its emission reaches refreshItems.
     */
    override fun onInflateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        inflater?.let {
            mContentView = it.inflate(R.layout.ai_creation_page, container, false)
        }
        val image = activity?.intent?.getParcelableExtra<AiImage>("person_image")!!
        mTheme = activity?.intent?.getParcelableExtra<Theme>("theme")!!
        mCreationId = activity?.intent?.getStringExtra("requestId")!!
        mImage = Array<ImageView?>(imagesID.size) { null }
        // Creates one holder per slot view. A holder needs a context, so none is added while the
        // fragment has no context.
        for (i in mImage.indices) {
            mContentView.findViewById<View>(imagesID[i]).also { item ->
                mPreViewHolder + (context?.let { mPreViewHolder.add(AiPreViewItemViewHolder(item, it)) })
            }
        }

        mWaitingMessage = mContentView.findViewById<View>(R.id.ai_creation_loading_text) as TextView
        mWaitingMessage.text = context!!.getString(R.string.ai_deal_tile_text)
        mWaitingContainer = mContentView.findViewById(R.id.ai_creation_page_loading)
        mCreateButton = mContentView.findViewById(R.id.create)
        mProgress = mContentView.findViewById(R.id.generation_loading)
        aiPreViewViewModel.aiImage.observe(viewLifecycleOwner) { aiImage ->
            refreshItems(aiImage, image)
        }
        // The emitted triple's first value is used as the queue position, the second as a wait in
        // seconds and the third as secondary progress. Any emission hides the recreate button and
        // shows the waiting area.
        aiPreViewViewModel.waitingTime.observe(viewLifecycleOwner) { pair ->
            mCreateButton.visibility = View.INVISIBLE
            mWaitingContainer.visibility = View.VISIBLE
            // A queue position of 0 shows only the remaining time through the time plural.
            // Otherwise the message combines a queue-count plural with a wait in minutes.
            mWaitingMessage.text = if (pair.first.toInt() == 0) {
                resources.getQuantityString(R.plurals.ai_creation_wait_message_time, pair.second.toInt(), pair.second)
            } else {
                // Seconds become whole minutes, rounded down but at least 1. For example, 30 s
                // gives 1 minute and 150 s gives 2 minutes.
                val waitTime = (pair.second / 60L).coerceAtLeast(1L)
                resources.getString(
                    R.string.ai_creation_wait_message,
                    resources.getQuantityString(R.plurals.ai_create_image_queue, pair.first.toInt(), pair.first.toInt()),
                    resources.getQuantityString(R.plurals.ai_creation_wait_time_minute, waitTime.toInt(), waitTime)
                )
            }
            // Secondary progress only moves forward, so a lower value from a later emission does
            // not pull the bar back. refreshItems resets it to 0 once nothing is loading.
            if (mProgress.secondaryProgress < pair.third) {
                mProgress.secondaryProgress = pair.third
            }
            mTheme?.let { theme ->
                trackFinishPageView(theme, AiTrackUtils.AI_CREAION_DETAIL_LOADING, 0)
            }
        }

        // The database read runs on the work handler thread. Its result reaches the UI only
        // through the aiImage LiveData observer above.
        ThreadManager.getWorkHandler().post {
            aiPreViewViewModel.updateListFormDb(
                mCreationId,
                mTheme ,
                AiCreateQueryManager.INDEX_ALL
            )
        }
        //展示人物
        mPersonImage = mContentView.findViewById(R.id.person_image)
        mPersonName = mContentView.findViewById(R.id.person_title)
        mPersonTheme = mContentView.findViewById(R.id.person_subtitle)
        // Posted to the image view, so binding and text setting run later on its message queue.
        // When sceneName is empty, the subtitle is just themeName. Otherwise getMergedThemeTitle
        // builds it from both names and a pixel size.
        mPersonImage.post {
            BindImageHelper.bindProfileImage(image.imageUrl, mPersonImage, RequestOptions())
            mPersonName.text = image.name
            mPersonTheme.text = if (context == null) null else mTheme!!.run {
                if (this.sceneName.isNotEmpty()) AiGalleryUtil.getMergedThemeTitle(
                    context?.resources?.getDimensionPixelSize(R.dimen.cleaner_item_description_text)!!,
                    context!!,
                    this.themeName,
                    this.sceneName
                )
                else this.themeName
            }
        }


        mCreateButton.apply {
            text = getString(R.string.ai_creation_recreate_button)
            // Clicks are throttled. checkCreateTime runs in lifecycleScope and only then calls
            // reCreate with the stored theme.
            throttleClick {
                lifecycleScope.launch {
                    AiGalleryUtil.checkCreateTime(context!!, this) {
                        reCreate(mTheme!!, image)
                    }
                }
            }
        }
        actionBar?.title = getString(R.string.ai_entrance_title)
        return mContentView
    }

    /**
     * Only the top inset is applied, as top padding. The other sides are set to 0.
     */
    override fun onContentInsetChanged(insets: Rect?) {
        super.onContentInsetChanged(insets)
        insets?.let {
            mContentView.setPadding(0, insets.top, 0, 0)
        }
    }

    override fun getThemeRes(): Int {
        return R.style.GalleryTheme_Fragment_SecondaryContent_Ai
    }

    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        super.onViewInflated(view, savedInstanceState)

    }

    /**
     * Turns each result state into a holder call, keyed by fileNo. It also decides whether the
     * recreate button returns and reports the page view.
     */
    private fun refreshItems(list: List<AiCreationResult>, image: AiImage) {
        var hasCreating = false
        var successNum = 0
        // Only successful results go into photos, so the photo page receives every finished image
        // plus the tapped fileNo as its starting position.
        val photos = list.filter { it.state == AiCreationPreViewViewModel.STATE_SUCCESS }
            .map {
                Photo(
                    imageUrl = "/sdcard/Android/data/com.miui.gallery/files/ai_creation/" + it.imageUrl,
                    creationId = mCreationId,
                    id = it.fileNo,
                    isHd = it.isHd
                )
            }
        for (item in list) {
            when (item.state) {
                // fileNo indexes mPreViewHolder directly, so it must lie within 0..3.
                AiCreationPreViewViewModel.STATE_ALL_FAILED -> mPreViewHolder[item.fileNo].allFailed()

                AiCreationPreViewViewModel.STATE_SUCCESS -> {
                    ++successNum
                    mPreViewHolder[item.fileNo].success(item.imageUrl) {
                        context?.let {
                            IntentUtils.jumpToPhotoPage(
                                it, photos,
                                item.fileNo, mTheme!!,
                                if (mTheme!!.sceneName.isBlank()) AiTrackUtils.AI_FREE_CREATION_SOURCE else AiTrackUtils.AI_NORMAL_CRATION_SOURCE
                            )
                        }
                        mTheme?.let {
                            trackPhotoPageClick(it, item.fileNo!!)
                        }
                    }
                }

                AiCreationPreViewViewModel.STATE_FAILED -> {
                    mPreViewHolder[item.fileNo].failed {
                        // The image status is checked first. When it is not creatable, a toast is
                        // shown and no request or loading state follows.
                        if (!AiImageStatusUtils.isCreatable(image.status)) {
                            AiToastUtils.makeText(
                                context, context!!.getString(
                                    R.string.ai_image_not_creatable
                                )
                            )
                            return@failed
                        }
                        lifecycleScope.launch {
                            AiGalleryUtil.checkCreateTime(context!!, this) {
                                // The slot switches to loading before the request, so the user
                                // sees feedback before the rebuilt list is emitted.
                                mPreViewHolder[item.fileNo].loading()
                                retryOneCreation(mTheme!!, image, item.fileNo)
                            }
                        }
                    }
                }

                // Only STATE_LOADING counts as creating. An unknown state also shows loading but
                // does not keep the button hidden.
                AiCreationPreViewViewModel.STATE_LOADING -> {
                    hasCreating = true
                    mPreViewHolder[item.fileNo].loading()
                }

                else -> mPreViewHolder[item.fileNo].loading()
            }
        }
        //没有正在加载则展示button
        if (!hasCreating) {
            // With no slot in STATE_LOADING, the waiting area hides and the recreate button
            // returns. Progress resets, so the next wait starts from 0.
            mCreateButton.visibility = View.VISIBLE
            mWaitingContainer.visibility = View.GONE
            mProgress.secondaryProgress = 0
        }
        //统计详情页展示埋点
        mTheme?.let {
            // Reports finish when at least one image succeeded, and loading otherwise. Because of
            // mIsTracked, only the first call is sent.
            trackFinishPageView(
                it,
                if (successNum != 0) AiTrackUtils.AI_CREAION_DETAIL_FINISH else AiTrackUtils.AI_CREAION_DETAIL_LOADING,
                successNum
            )
        }
    }


    /**
     * Refuses a non-creatable image with a toast. Otherwise it shows all four slots as loading and
     * sends a request for four images.
     */
    private fun reCreate(theme: Theme, image: AiImage) {
        if (!AiImageStatusUtils.isCreatable(image.status)) {
            AiToastUtils.makeText(
                context, context!!.getString(
                    R.string.ai_image_not_creatable
                )
            )
            return
        }
        // For step 4, getExpectedResults ignores the index and returns the default all-loading
        // list.
        aiPreViewViewModel.updateListRightNow(
            getExpectedResults(
                4,
                0
            )
        )
        mCreateButton.visibility = View.INVISIBLE
        mWaitingContainer.visibility = View.VISIBLE
        // A CancellationException is rethrown, so cancelling lifecycleScope ends the coroutine
        // instead of showing the network-failed toast.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                doRequest(theme, image, 4, 0)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                AiToastUtils.makeText(
                    context,
                    context!!.getString(R.string.ai_network_failed)
                )
            }
        }

    }

    /**
     * Asks for one image for slot index. Only that slot shows loading; other unfinished slots
     * become all-failed through getExpectedResults.
     */
    private fun retryOneCreation(theme: Theme, image: AiImage, index: Int) {
        aiPreViewViewModel.updateListRightNow(getExpectedResults(1, index))
        mCreateButton.visibility = View.INVISIBLE
        mWaitingContainer.visibility = View.VISIBLE
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val list = withContext(Dispatchers.IO) {
                    GalleryEntityManager.getInstance().query(
                        CreationRecord::class.java,
                        "creation_id = ? ",
                        arrayOf(mCreationId)
                    )
                }
                // The request is skipped when no record exists for mCreationId or its status is 0.
                // The slot then stays in the loading state set above.
                if (list.isEmpty() || list[0].status == 0) return@launch
                try {
                    doRequest(theme, image, 1, index)
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    AiToastUtils.makeText(
                        context,
                        context!!.getString(R.string.ai_network_failed)
                    )
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Sends the image token, the theme id (null when blank), the scene name (or the theme name
     * when the scene is blank), the image count and the current creation id. handleCreateResult
     * decides whether the success block runs, and nothing is handled without a context.
     */
    private suspend fun doRequest(theme: Theme, image: AiImage, num: Int, index: Int) {
        val requestResult = withContext(Dispatchers.IO) {
            RequestUtils.create(
                image.aiImageToken,
                theme.id.ifBlank { null },
                theme.sceneName.ifBlank { theme.themeName },
                num,
                mCreationId
            )
        }
        context?.let { ctx ->
            AiGalleryUtil.handleCreateResult(requestResult, ctx, theme, image.name) {
                runBlocking {
                    handleSuccess(num, index, it, theme)
                    mTheme?.let {
                        // num 1 reports the retried slot. Any other num reports INDEX_ALL, which
                        // trackRetryClick logs as a recreate.
                        trackRetryClick(it, if (num == 1) index else AiCreateQueryManager.INDEX_ALL)
                    }
                }
            }
        }
    }


    /**
     * it.mData carries the creation id returned by the server, which becomes the record's new key.
     */
    private suspend fun handleSuccess(
        num: Int,
        index: Int,
        it: AsyncResult<String>,
        theme: Theme
    ) {
        withContext(Dispatchers.IO) {
            // Only a full recreate reads the stored image list. It has to be read before the update
            // replaces "extra", so the old files can still be passed to deleteFileWithSha1
            // afterwards.
            val list = if (num == 4) queryCreationWithIndex() else null
            // Computed before the update, while mCreationId still points at the old record. With
            // num 1, the retried slot becomes loading and other non-successful slots become
            // all-failed.
            val expectedResults = getExpectedResults(num, index)
            GalleryEntityManager.getInstance()
                .update(CreationRecord::class.java, ContentValues().apply {
                    put(
                        "extra",
                        GsonUtils.toJson(AiCreationList(expectedResults))
                    )
                    put("creation_id", it.mData)
                    // Status goes back to 0. retryOneCreation skips its request while the stored
                    // record has this status.
                    put("status", 0)
                }, "creation_id =?", arrayOf(mCreationId))
            list?.let {
                AiGalleryUtil.deleteFileWithSha1(it)
            }

            // mCreationId is replaced only after the update, whose where clause must still match
            // the old id.
            mRetryOneIndex = if (num == 1) index else AiCreateQueryManager.INDEX_ALL
            mCreationId = it.mData
            aiPreViewViewModel.updateListFormDb(
                it.mData, theme, mRetryOneIndex
            )
        }
    }


    /**
     * Step 4 gives four default loading results. Otherwise the stored list is adjusted. For
     * example, states [success, failed, loading, success] with index 1 become [success, loading,
     * all-failed, success]. With no stored list, it falls back to all loading.
     */
    private fun getExpectedResults(step: Int, index: Int): List<AiCreationResult> {
        return if (step == 4) {
            AiCreateQueryManager.createDefaultToAiCreationResult(
                state = AiCreationPreViewViewModel.STATE_LOADING,
                indexList = AiCreateQueryManager.indexList
            )
        } else {
            val res =
                AiCreateQueryManager.queryCreationImage(mCreationId)?.imageInfo?.toMutableList()
            res?.apply {
                for (item in this) {
                    if (item.state != AiCreationPreViewViewModel.STATE_SUCCESS) {
                        item.state = AiCreationPreViewViewModel.STATE_ALL_FAILED
                    }
                    if (item.fileNo == index) {
                        item.state = AiCreationPreViewViewModel.STATE_LOADING
                    }
                }
            } ?: AiCreateQueryManager.createDefaultToAiCreationResult(
                state = AiCreationPreViewViewModel.STATE_LOADING,
                indexList = AiCreateQueryManager.indexList
            )
        }
    }

    //获取创建时的列表
    private fun queryCreationWithIndex(): List<String>? {
        // Returns the image file names of the stored creation, or null when the record cannot be
        // converted. handleSuccess passes them to deleteFileWithSha1 after a full recreate.
        val record = GalleryEntityManager.getInstance()
            .find(
                CreationRecord::class.java, "creation_id = ?", arrayOf(mCreationId)
            ) as CreationRecord
        val aiCreationList =
            AiCreateQueryManager.convertToAiCreationList(mutableListOf(record)) ?: return null
        return aiCreationList.imageInfo?.map { it.imageUrl }
            ?.toMutableList()
    }

    /**
     * Reloads with the current id and retry index, so results that finished while paused are
     * shown. It then restarts the animation on all four holders.
     */
    override fun onResume() {
        super.onResume()
        ThreadManager.getWorkHandler().post {
            aiPreViewViewModel.updateListFormDb(
                mCreationId,
                mTheme,
                mRetryOneIndex
            )
        }
        for (i in 0 until 4) {
            mPreViewHolder[i].startAnim()
        }
    }

    /**
     * Pairs with onResume, so holder animations run only while the fragment is resumed.
     */
    override fun onPause() {
        super.onPause()
        for (i in 0 until 4) {
            mPreViewHolder[i].stopAnim()
        }
    }

    /**
     * A blank scene name reports the free-creation title on both subject levels. Otherwise the
     * theme and scene names fill level 1 and level 2.
     */
    private fun trackFinishPageView(theme: Theme, status: String, count: Int) {
        if (mIsTracked) return
        mIsTracked = true
        val params = hashMapOf<String, Any?>()
        params["page_status"] = status
        params["count"] = count
        if (theme.sceneName.isBlank()) {
            params["subject_name_level1"] = AiTrackUtils.AI_THEME_TYPE_FREE_TITLE
            params["subject_name_level2"] = AiTrackUtils.AI_THEME_TYPE_FREE_TITLE
            params["tip"] = "403.116.0.1.31536"
        } else {
            params["subject_name_level2"] = theme.sceneName
            params["subject_name_level1"] = theme.themeName
            params["tip"] = "403.116.0.1.31537"
        }
        TrackController.trackView(params)
    }

    private fun trackPhotoPageClick(theme: Theme, photoIndex: Int) {
        val params = hashMapOf<String, Any?>()
        params["status"] = AiTrackUtils.AI_CREAION_DETAIL_SUCCESS
        params["element_location"] = photoIndex
        if (theme.sceneName.isBlank()) {
            params["subject_name_level1"] = AiTrackUtils.AI_THEME_TYPE_FREE_TITLE
            params["subject_name_level2"] = AiTrackUtils.AI_THEME_TYPE_FREE_TITLE
            params["tip"] = "403.116.1.1.31442"
        } else {
            params["subject_name_level2"] = theme.sceneName
            params["subject_name_level1"] = theme.themeName
            params["tip"] = "403.116.1.1.31423"
        }
        TrackController.trackClick(params)
    }

    private fun trackRetryClick(theme: Theme, index: Int) {
        val params = hashMapOf<String, Any?>()
        // INDEX_ALL is reported as a recreate with a count of 4. Any other index is reported as a
        // single retry at that location.
        if (index == AiCreateQueryManager.INDEX_ALL) {
            params["count"] = 4
            params["element_name"] = AiTrackUtils.AI_CLICK_ELEMENT_NAME_RECREATE
        } else {
            params["count"] = 1
            params["element_location"] = index
            params["element_name"] = AiTrackUtils.AI_CLICK_ELEMENT_NAME_RETRY
        }
        // The subject names follow the same blank-scene rule as the other tracking methods.
        if (theme.sceneName.isBlank()) {
            params["subject_name_level1"] = AiTrackUtils.AI_THEME_TYPE_FREE_TITLE
            params["subject_name_level2"] = AiTrackUtils.AI_THEME_TYPE_FREE_TITLE
            params["tip"] = "403.116.3.1.31426"
        } else {
            params["subject_name_level2"] = theme.sceneName
            params["subject_name_level1"] = theme.themeName
            params["tip"] = "403.116.3.1.31441"
        }
        TrackController.trackClick(params)
    }

    /**
     * Public entry for the host to report a back click. It does nothing when no theme was read,
     * and otherwise sends the same subject fields and tips as the photo click.
     */
    fun handleBackPress() {
        if (mTheme == null) return
        val params = hashMapOf<String, Any?>()
        mTheme!!.apply {
            if (this.sceneName.isBlank()) {
                params["subject_name_level1"] =
                    AiTrackUtils.AI_THEME_TYPE_FREE_TITLE
                params["subject_name_level2"] =
                    AiTrackUtils.AI_THEME_TYPE_FREE_TITLE
                params["tip"] = "403.116.1.1.31442"
            } else {
                params["subject_name_level2"] = this.sceneName
                params["subject_name_level1"] = this.themeName
                params["tip"] = "403.116.1.1.31423"
            }
        }

        params["element_name"] = AiTrackUtils.AI_CLICK_ELEMENT_NAME_BACK
        TrackController.trackClick(params)
    }

    companion object {
        /**
         * Array order defines the slot numbers: image0 is fileNo 0 through image3 as fileNo 3.
         */
        private val imagesID: Array<Int> = arrayOf(
            R.id.image0,
            R.id.image1,
            R.id.image2,
            R.id.image3,
        )
    }
}
