/*
 * Lets the user type or randomly pick a text prompt and send it, together with an AiImage read
 * from the activity intent, as a creation request; on success it opens the creation detail page
 * and stores a CreationRecord. onCreate obtains the loading dialog before any click can use it,
 * and onInflateView binds the views and the click, text and layout listeners. The create button
 * runs freeCreate inside AiGalleryUtil.checkCreateTime and schedules a delayed loading dialog that
 * freeCreate cancels and dismisses once the request ends. The random button fetches the prompt
 * list on first use and caches it in mRandomList. mTopPadding is shared between the inset callback
 * and the keyboard layout listener.
 */
package com.miui.gallery.ai.fragment

import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.ai.bean.CreationRecord
import com.miui.gallery.ai.utils.AiGalleryUtil
import com.miui.gallery.ai.utils.AiLoadingDialogManager
import com.miui.gallery.ai.utils.AiToastUtils
import com.miui.gallery.ai.utils.AiTrackUtils
import com.miui.gallery.ai.utils.IntentUtils
import com.miui.gallery.ai.utils.RequestUtils
import com.miui.gallery.ai.viewmodel.AiImage
import com.miui.gallery.ai.viewmodel.Theme
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.share.AsyncResult
import com.miui.gallery.ui.BaseFragment
import com.miui.gallery.util.assistant.CommonUtil
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.throttleClick
import java.util.ArrayList
import java.util.HashMap
import kotlin.properties.Delegates
import kotlin.random.Random
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import miuix.androidbasewidget.widget.EditText
import miuix.appcompat.app.ProgressDialog

class AiFreeCreationFragment : BaseFragment() {

    /**
     * Holds the latest top inset so the keyboard listener can keep it when it resets padding;
     * reading it before onContentInsetChanged sets it throws IllegalStateException.
     */
    var mTopPadding: Int by Delegates.notNull()
    private lateinit var mPersonImage: ImageView
    private lateinit var mPersonName: TextView
    private lateinit var mTextContainer: EditText
    private lateinit var mRandomText: TextView
    private lateinit var mCreateButton: Button
    private lateinit var mImage: AiImage
    private lateinit var mContentView: View
    /**
     * Cached random prompts; while empty, each random click triggers a new fetch.
     */
    private var mRandomList: List<String> = ArrayList()
    private var mLoadingDialog: ProgressDialog? = null
    /**
     * Pending delayed-show of the loading dialog; cancelled when a create request finishes so a
     * fast request never shows the dialog.
     */
    private var showDialogJob: Job? = null


    override fun getThemeRes(): Int {
        return R.style.GalleryTheme_Fragment_SecondaryContent_Ai
    }

    override fun onContentInsetChanged(inset: Rect?) {
        super.onContentInsetChanged(inset)
        inset?.let {
            mContentView.setPadding(0, it.top, 0, 0)
            mTopPadding = it.top
        }
    }

    override fun onInflateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        if (inflater != null) {
            mContentView = inflater.inflate(R.layout.ai_free_creation_page, container, false)
        }
        mPersonImage = mContentView.findViewById(R.id.person_image)
        mPersonName = mContentView.findViewById(R.id.person_title)
        mImage = activity?.intent?.getParcelableExtra("person_image")!!
        mPersonImage.post {
            Glide.with(GalleryApp.sGetAndroidContext())
                .load(mImage.imageUrl)
                .transform(CenterCrop())
                .into(mPersonImage)
            mPersonName.text = mImage.name
        }

        mCreateButton = mContentView.findViewById(R.id.create)
        mCreateButton.text = getString(R.string.ai_free_creation_button)
        mCreateButton.throttleClick {
            lifecycleScope.launch {
                // The block below runs only if checkCreateTime lets it; freeCreate is called there
                // even when the dialog is not scheduled.
                AiGalleryUtil.checkCreateTime(it.context, this) {
                    launch(Dispatchers.Main) {
                        // Schedules the dialog only for text of 1 to 300 characters, the same
                        // limits freeCreate enforces, so rejected input never shows a dialog.
                        if (!mLoadingDialog?.isShowing!! && !mTextContainer.text.isNullOrEmpty() &&
                            mTextContainer.text!!.length <= 300) {
                            // Only show the loading dialog if the request takes noticeably long
                            showDialogJob = lifecycleScope.launch(Dispatchers.Main) {
                                // If freeCreate finishes within 400 ms, showDialogJob is cancelled
                                // here and the dialog stays hidden.
                                delay(400)
                                mLoadingDialog!!.let {
                                    if (!it.isShowing) {
                                        it.show()
                                    }
                                }
                            }
                        }
                    }
                    freeCreate()
                }
            }
        }
        mTextContainer = mContentView.findViewById(R.id.edit_text)
        mRandomText = mContentView.findViewById(R.id.random_text_btn)
        mRandomText.throttleClick {
            // First click with an empty cache fetches prompts on IO, then picks one on Main; the
            // early return means this path records no click tracking.
            if (mRandomList.isEmpty()) {
                lifecycleScope.launch(Dispatchers.Main) {
                    withContext(Dispatchers.IO) {
                        try {
                            val result: AsyncResult<List<String>> =
                                RequestUtils.requestRandomPrompt(mImage.aiImageToken)
                            // The code treats an mError of 0 as success and anything else as a
                            // network failure.
                            if (result.mError == 0) {
                                mRandomList = result.mData
                            } else {
                                AiToastUtils.makeText(it.context, it.context.getString(R.string.ai_network_failed))
                            }
                        } catch (e: Exception) {
                            DefaultLogger.e(TAG, "random prompt error =>$e")
                            AiToastUtils.makeText(it.context, it.context!!.getString(R.string.ai_network_failed))
                        }
                    }
                    if (mRandomList.isNotEmpty()) {
                        // Random.nextInt(size) yields 0 until size, e.g. 0..4 for five prompts, so
                        // the index is always in range.
                        mTextContainer.setText(mRandomList[Random.nextInt(mRandomList.size) % mRandomList.size])
                        // Moves the cursor to the end of the inserted prompt.
                        mTextContainer.text?.let { text -> mTextContainer.setSelection(text.length) }
                    }
                }
                return@throttleClick
            }
            // Cached path: pick a prompt directly and track the click.
            mTextContainer.setText(mRandomList[Random.nextInt(mRandomList.size) % mRandomList.size])
            mTextContainer.text?.let { text -> mTextContainer.setSelection(text.length) }
            trackFreeClick(TRACK_ID_FREE_RANDOM_BTN)
        }
        actionBar?.setTitle("")
        mTextContainer.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The button is enabled only when the text has a non-whitespace character.
                mCreateButton.isEnabled = !s.isNullOrBlank()
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        // Keep the content above the soft keyboard when it is shown
        mContentView.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            mContentView.getWindowVisibleDisplayFrame(r)
            // Keyboard height is the view height minus the bottom of the visible frame; e.g.
            // height 2000 and r.bottom 1200 give 800, above 2000 * 0.15 = 300, so bottom padding
            // becomes 800 minus 24dp.
            val screenHeight = mContentView.height
            val keypadHeight = screenHeight - r.bottom
            if (keypadHeight > screenHeight * 0.15) {
                mContentView.setPadding(0, mTopPadding, 0, keypadHeight -  CommonUtil.dpToPx(24))
            } else {
                mContentView.setPadding(0, mTopPadding, 0, 0)
            }
        }
        mTextContainer.requestFocus()
        return mContentView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            // The dialog is created here so it exists before the create click handler reads it.
            mLoadingDialog = AiLoadingDialogManager.getLoadingDialog(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending show and hides the dialog so it does not outlive the fragment.
        showDialogJob?.cancel()
        mLoadingDialog?.dismiss()
    }

    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        super.onViewInflated(view, savedInstanceState)
        // Replaces the empty title set in onInflateView.
        actionBar?.setTitle(getString(R.string.ai_free_theme_subtitle))
        val map = HashMap<String, Any?>()
        map["tip"] = TRACK_ID_FREE_CREATION
        TrackController.trackView(map)
    }

    /**
     * Returns silently on empty text; over 300 characters it shows a toast, records the fail
     * reason and returns, otherwise it tracks the click and sends the request.
     */
    fun freeCreate() {
        if (mTextContainer.text.isNullOrEmpty()) {
            return
        }
        if (mTextContainer.text!!.length > 300) {
            AiToastUtils.makeText(
                context,
                getString(R.string.ai_free_creation_text_count_exceed_limit)
            )
            AiGalleryUtil.trackFreeFailReason(AiTrackUtils.AI_CREATE_FAILE_REASON_TEXT_OVER_LIMIT)
            return
        }
        trackFreeClick(TRACK_ID_FREE_CREATE)
        lifecycleScope.launch(Dispatchers.Main) {
            val createJob = async {
                try {
                    val result = withContext(Dispatchers.IO) {
                        RequestUtils.create(
                            mImage.aiImageToken,
                            null,
                            mTextContainer.text.toString(),
                            4
                        )
                    }
                    // If the fragment is detached when the request returns, the result is dropped,
                    // because requireContext would throw.
                    context ?: return@async
                    AiGalleryUtil.handleCreateResult(result, requireContext(), null, mImage.name) {
                        handleSuccessData(it)
                    }
                } catch (e: Exception) {
                    // Rethrows cancellation so a destroyed lifecycle scope stops the coroutine
                    // instead of showing a network toast.
                    if (e is CancellationException) throw e
                    DefaultLogger.e(TAG, "create error =>$e")
                    AiToastUtils.makeText(
                        context,
                        context!!.getString(R.string.ai_network_failed)
                    )
                }
            }
            // Other exceptions are caught inside async, so after any success or failure the
            // pending dialog job is cancelled and the dialog dismissed.
            createJob.await()
            showDialogJob?.cancel()
            mLoadingDialog?.dismiss()
        }
    }

    fun handleSuccessData(result: AsyncResult<String>) {
        // The prompt text travels to the detail page inside a Theme, alongside result.mData.
        context?.let { IntentUtils.jumpToCreationDetailPage(it, mImage, Theme("", mTextContainer.text.toString(), "", ""), result.mData) }
        // The record insert is posted to the work handler thread, keeping database writes off the
        // main thread; it stores the same result.mData and current prompt text.
        ThreadManager.getWorkHandler().post {
            GalleryEntityManager.getInstance().insert(
                CreationRecord(
                    result.mData,
                    mImage.aiImageToken,
                    "",
                    mTextContainer.text.toString(), 2,"", "", 0,
                )
            )
        }
    }

    fun trackFreeClick(tipId:String) {
        val map = HashMap<String, Any?>()
        map["tip"] = tipId
        map["element_name"] = mCreateButton.text
        // slogan_title is added only when the current text exactly matches a cached random prompt,
        // i.e. the user left the picked prompt unedited.
        if (mRandomList.isNotEmpty() && mRandomList.contains(mTextContainer.text.toString())) {
            map["slogan_title"] = mTextContainer.text.toString()
        }
        TrackController.trackClick(map)
    }

    /**
     * Log tag and the tip ids sent with view and click tracking events.
     */
    companion object {
        private const val TAG = "AiFreeCreationFragment"
        private const val TRACK_ID_FREE_CREATION = "403.115.0.1.31419"
        private const val TRACK_ID_FREE_CREATE = "403.115.1.1.31420"
        private const val TRACK_ID_FREE_RANDOM_BTN = "403.115.2.1.31421"
    }
}
