/*
 * Lets the user pick one theme from a horizontal list and start an AI creation for the image
 * passed in the activity intent. The view model's theme LiveData is filled on a worker handler
 * from the intent's theme item, and its first non-empty list drives the adapter, title, preview
 * and page-view tracking. Selecting a card updates the preview and tracks the click. The create
 * button schedules a delayed loading dialog and calls create, which requests on IO and hands the
 * result to handleSuccessData to open the detail page and store a record.
 */
package com.miui.gallery.ai.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.ai.adapter.AiThemePickAdapter
import com.miui.gallery.ai.bean.CreationRecord
import com.miui.gallery.ai.utils.AiGalleryUtil
import com.miui.gallery.ai.utils.AiLoadingDialogManager
import com.miui.gallery.ai.utils.AiToastUtils
import com.miui.gallery.ai.utils.AiTrackUtils
import com.miui.gallery.ai.utils.IntentUtils
import com.miui.gallery.ai.utils.RequestUtils
import com.miui.gallery.ai.viewmodel.AiImage
import com.miui.gallery.ai.viewmodel.AiThemeViewModel
import com.miui.gallery.ai.viewmodel.Theme
import com.miui.gallery.ai.viewmodel.ThemeSquareItem
import com.miui.gallery.ai.widget.HorizontalItemSpacingDecoration
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.share.AsyncResult
import com.miui.gallery.ui.BaseFragment
import com.miui.gallery.util.throttleClick
import com.miui.gallery.util.assistant.CommonUtil
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.widget.recyclerview.SingleChoiceRecyclerView

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import miuix.appcompat.app.ProgressDialog

class AiThemePickerFragment : BaseFragment() {

    companion object {
        private const val AI_TRACK_PAGE_VIEW = "403.114.0.1.31414"
        private const val AI_TRACK_THEME_PICKER_CLICK = "403.114.1.1.31418"
        private const val AI_THEME_NUMBERS = 4
    }

    lateinit var mThemeContainer: RecyclerView
    /**
     * Created lazily once per fragment, so every theme emission reuses the same adapter and its
     * selection state.
     */
    val mThemeAdapter by lazy {
        AiThemePickAdapter()
    }
    lateinit var mCreateButton: Button
    lateinit var mImage: AiImage
    lateinit var mPreView: ImageView
    lateinit var mPersonImage: View
    var mLoadingDialog: ProgressDialog? = null
    lateinit var mContentView: View
    /**
     * Kept so both create and onDestroy can cancel a dialog that has been scheduled but not yet
     * shown.
     */
    var showDialogJob: Job? = null

    /**
     * ViewModelProvider(this) scopes the view model to this fragment, so it outlives view
     * recreation but not the fragment.
     */
    val aiThemeViewModel: AiThemeViewModel by lazy {
        ViewModelProvider(this)[AiThemeViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        aiThemeViewModel.init()
        activity?.let {
            mLoadingDialog = AiLoadingDialogManager.getLoadingDialog(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancel before dismissing, so a pending delayed show cannot reopen the dialog after it is
        // dismissed.
        showDialogJob?.cancel()
        mLoadingDialog?.dismiss()
    }

    override fun onInflateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        inflater?.let {
            mContentView = it.inflate(R.layout.ai_theme_choose_page, container, false)
        }

        mPreView = mContentView.findViewById(R.id.theme_preview)
        mThemeContainer = mContentView.findViewById(R.id.theme_container)
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        mThemeContainer.layoutManager = linearLayoutManager
        val itemDecoration = HorizontalItemSpacingDecoration(CommonUtil.dpToPx(10), CommonUtil.dpToPx(10))
        mThemeContainer.addItemDecoration(itemDecoration)
        // Observed with the view lifecycle so updates stop with the view; empty lists are ignored,
        // and each non-empty list re-binds the adapter, resets the title to the first theme and
        // tracks another page view.
        aiThemeViewModel.theme.observe(viewLifecycleOwner) {
            if (it.isNotEmpty()) {
                mThemeAdapter.setData(it)
                mThemeContainer.adapter = mThemeAdapter
                mThemeAdapter.setItemSelectChangeListener(ThemeSelectionChangeListener())
                actionBar?.title = it[0].themeName
                Glide.with(GalleryApp.sGetAndroidContext())
                        .load(mThemeAdapter.getItemImage(0))
                        .fitCenter()
                        .into(mPreView)
                trackPageView(it[0])
            }

        }
        // The launching intent must carry an AiImage under IMAGE, otherwise the non-null assertion
        // throws during inflation.
        mImage = activity?.intent?.getParcelableExtra<AiImage>(IntentUtils.IMAGE)!!
        mCreateButton = mContentView.findViewById(R.id.create)
        mCreateButton.text = this@AiThemePickerFragment.getString(R.string.ai_creation_button)
        mCreateButton.throttleClick {
            lifecycleScope.launch {
                // The block passed here shows the dialog and starts creation; whether it runs is
                // decided inside checkCreateTime.
                AiGalleryUtil.checkCreateTime(context!!, this) {
                    launch(Dispatchers.Main) {
                        // Schedules a dialog only when none is already showing.
                        if (!mLoadingDialog?.isShowing!!) {
                            // Show the loading dialog only if the request is still running after a short delay
                            showDialogJob = lifecycleScope.launch(Dispatchers.Main) {
                                // If the request finishes first, create cancels this job and no
                                // dialog appears: a 250 ms request shows nothing, while a 900 ms
                                // one shows the dialog for about 500 ms.
                                delay(400)
                                // Checked again after the delay because the dialog may have been
                                // shown elsewhere meanwhile.
                                mLoadingDialog!!.let { dialog ->
                                    if (!dialog.isShowing) {
                                        dialog.show()
                                    }
                                }
                            }
                        }
                    }
                    // The theme is read from the adapter's current selection at click time.
                    create(mThemeAdapter.getTheme(mThemeAdapter.getSelectedItemPosition()))
                }
            }
        }
        // The intent must also carry a ThemeSquareItem under THEME.
        val themeItem = activity?.intent?.getParcelableExtra<ThemeSquareItem>(IntentUtils.THEME)!!
        // Runs off the main thread; the resulting themes reach the UI only through the theme
        // observer above.
        ThreadManager.getWorkHandler().post {
            aiThemeViewModel.updateThemePicker(themeItem)
        }
        // Inflates the small person view shown at the end of the action bar, forced to 26 by 34
        // dp.
        inflater?.let {
            mPersonImage = it.inflate(R.layout.ai_action_bar_person, container, false)

            mPersonImage.layoutParams.apply {
                height = CommonUtil.dpToPx(34f)
                width = CommonUtil.dpToPx(26f)
            }.also { params ->
                mPersonImage.layoutParams = params
            }
        }
        actionBar?.endView = mPersonImage
        return mContentView
    }

    fun create(theme: Theme) {
        // Tracking happens before the request, so a click is recorded even when creation fails.
        trackClick(theme, AiTrackUtils.AI_CLICK_ELEMENT_NAME_CREATE, mThemeAdapter.getSelectedItemPosition())

        lifecycleScope.launch(Dispatchers.Main) {
            try {
                // Only the network call moves to IO; the surrounding coroutine resumes on Main to
                // touch views.
                val result = withContext(Dispatchers.IO) {
                    RequestUtils.create(mImage.aiImageToken, theme.id, theme.sceneName, AI_THEME_NUMBERS)
                }

                // If the fragment is detached the result is dropped, but the dialog cleanup below
                // still runs.
                context?.let {
                    AiGalleryUtil.handleCreateResult(result, it, theme, mImage.name) { asyncResult ->
                        handleSuccessData(theme, asyncResult)
                    }
                }

            } catch (e: Exception) {
                // Cancellation is rethrown so it is not reported as a network failure; cleanup
                // below is skipped then, and onDestroy handles the dialog.
                if (e is CancellationException) throw e
                DefaultLogger.e("AiFreeCreationFragment", "create error =>$e")
                AiToastUtils.makeText(context, getContext()!!.getString(R.string.ai_network_failed))
            }
            // Reached after a handled result or a non-cancellation error, so the dialog never
            // outlives the request.
            showDialogJob?.cancel()
            mLoadingDialog?.dismiss()
        }
    }


    /**
     * The same mData string is passed to the detail page and stored as the record's first field.
     */
    fun handleSuccessData(theme: Theme, result: AsyncResult<String>) {
        context?.run {
            IntentUtils.jumpToCreationDetailPage(this, mImage, theme, result.mData)
        }
        // The database insert runs on the worker handler, so navigation does not wait for it.
        ThreadManager.getWorkHandler().post {
            GalleryEntityManager.getInstance().insert(CreationRecord(result.mData, mImage.aiImageToken, theme.sceneName, theme.themeName, 0, "", theme.id, 0))
        }
    }

    override fun getThemeRes(): Int {
        return R.style.GalleryTheme_Fragment_SecondaryContent_Ai
    }

    /**
     * Only the top inset becomes padding; the other sides are reset to zero.
     */
    override fun onContentInsetChanged(contentInsets: Rect?) {
        super.onContentInsetChanged(contentInsets)
        contentInsets?.let {
            mContentView.setPadding(0, it.top, 0, 0)
        }
    }

    /**
     * Runs after onInflateView, so mImage and mPersonImage are already assigned here.
     */
    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        super.onViewInflated(view, savedInstanceState)
        Glide.with(GalleryApp.sGetAndroidContext())
                .load(mImage.imageUrl)
                .transform(CenterCrop())
                .into(
                        mPersonImage.findViewById<ImageView>(R.id.person_image)
                )
    }

    fun trackClick(theme: Theme, eventType: String, index: Int) {
        val params = HashMap<String, Any>()
        params["tip"] = AI_TRACK_THEME_PICKER_CLICK
        // Positions are reported from one: the first card is sent as 1.
        params["subject_location_level2"] = index + 1
        params["subject_name_level2"] = theme.sceneName
        params["subject_name_level1"] = theme.themeName
        params["element_name"] = eventType
        params["type"] = AiTrackUtils.AI_THEME_PICKER_SOURCE
        TrackController.trackClick(params)
    }

    fun trackPageView(theme: Theme) {
        val params = HashMap<String, Any>()
        params["tip"] = AI_TRACK_PAGE_VIEW
        params["subject_name_level1"] = theme.themeName
        params["type"] = AiTrackUtils.AI_THEME_PICKER_SOURCE
        TrackController.trackView(params)
    }

    inner class ThemeSelectionChangeListener : SingleChoiceRecyclerView.SingleChoiceRecyclerViewAdapter.ItemSelectChangeListener {
        /**
         * Deselect callbacks return false and leave preview, selection and tracking untouched.
         */
        override fun onItemSelect(adapter: SingleChoiceRecyclerView.SingleChoiceRecyclerViewAdapter<*>, position: Int, isSelect: Boolean): Boolean {
            if (!isSelect) {
                return false
            }
            mThemeContainer.smoothScrollToPosition(position)
            // The preview is loaded at the preview view's current size so the image fits the
            // existing frame.
            Glide.with(GalleryApp.sGetAndroidContext())
                    .load((adapter as AiThemePickAdapter).getItemImage(position))
                    .override(mPreView.width, mPreView.height)
                    .fitCenter()
                    .into(mPreView)
            // The old selection is cleared before the new one is set, keeping a single selected
            // card.
            adapter.clearLastSelectedPostion()
            adapter.setSelectedItemPosition(position)
            // The theme is read after the selection is updated, so it matches the reported
            // position.
            trackClick(mThemeAdapter.getTheme(mThemeAdapter.getSelectedItemPosition()), AiTrackUtils.AI_CLICK_ELEMENT_NAME_CARD, position)
            return true
        }
    }
}
