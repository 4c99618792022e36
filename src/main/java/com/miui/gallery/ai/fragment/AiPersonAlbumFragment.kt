/*
 * Lets the user pick one person album from a vertical list before moving on to photo selection.
 * onCreate shows a loading dialog, onInflateView builds the list, and onViewInflated wires the
 * buttons, starts the collectors in initData and asks the view model to load the albums. The
 * adapter and the fragment share the view model, which holds the selected item and position. The
 * next-step button packs that selection, plus the adapter's details for the same position, into a
 * bundle and navigates on. Shared flags in AiGlobalHelper can create an album or finish the
 * activity.
 */
package com.miui.gallery.ai.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.miui.gallery.R
import com.miui.gallery.ai.activity.AiSelectPhotoActivity
import com.miui.gallery.ai.adapter.AiPersonAlbumAdapter
import com.miui.gallery.ai.utils.AiGlobalHelper
import com.miui.gallery.ai.utils.AiLoadingDialogManager
import com.miui.gallery.ai.utils.ViewUtils
import com.miui.gallery.ai.viewmodel.AiPersonAlbumViewModel
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.util.FragmentJumpUtil
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import miuix.animation.Folme
import miuix.appcompat.app.ProgressDialog
import miuix.recyclerview.widget.RecyclerView

class AiPersonAlbumFragment : AiBaseThemeFragment() {

    val mViewModel by viewModels<AiPersonAlbumViewModel>()

    /**
     * Built on first access, which happens in onInflateView after mRecycleView is assigned;
     * reading it earlier would throw because mRecycleView is lateinit.
     */
    val mAdapter : AiPersonAlbumAdapter by lazy {
        AiPersonAlbumAdapter(mViewModel, mRecycleView)
    }

    lateinit var mRecycleView:RecyclerView

    lateinit var mNextStepBtn:TextView

    lateinit var mManualSelectBtn:TextView

    /**
     * Set only when an activity is attached in onCreate, hence nullable; it is dismissed once the
     * first non-null list arrives, or in onDestroy.
     */
    var mLoadingDialog: ProgressDialog? = null


    /**
     * Every adapter lookup uses selectPosition, so it must be a valid row; the button that calls
     * this is enabled only when the position is zero or more.
     */
    fun gotoFacePage(
        serverId: String?,
        localId: String?,
        albumName: String?,
        selectPosition: Int,
    ) {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putString("server_id_of_album", serverId)
        bundle.putString("local_id_of_album", localId)
        bundle.putString("album_name", albumName)
        bundle.putString("face_album_cover", mAdapter.getBindImagePath(selectPosition))
        bundle.putString("downloadUri", mAdapter.getDownloadUri(selectPosition).toString())
        bundle.putString("downLoadType", mAdapter.getDownLoadType(selectPosition).toString())
        bundle.putLong("fileSize", mAdapter.getFileLength(selectPosition))
        bundle.putString("enter_source", "人物相册")
        bundle.putBoolean("from_album",true)
        bundle.putParcelable("face_position_rect", mAdapter.getFaceRegionRectF(selectPosition))
        intent.putExtras(bundle)
        intent.setClass(mActivity, AiSelectPhotoActivity::class.java)
        FragmentJumpUtil.navigateByAutoNavInfo(1033, intent, bundle,
            AiSelectPhotoFragment::class.java, context, activity)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.apply {
            // The dialog is shown before any view exists, so it covers the album load started
            // later in onViewInflated.
            mLoadingDialog = AiLoadingDialogManager.getLoadingDialog(this)
            mLoadingDialog?.show()
        }
    }


    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        actionBar?.title = getString(R.string.ai_select_people_title)

        actionBar?.subtitle = getSubTitle()

        val rootView = LayoutInflater.from(activity).inflate(R.layout.ai_persopn_album_layout, container, false)

        mNextStepBtn = rootView.findViewById(R.id.next_step)
        ViewUtils.fitButtonMarginBottom(mNextStepBtn)
        mManualSelectBtn = rootView.findViewById(R.id.select_by_manual)

        Folme.useAt(mManualSelectBtn).touch().handleTouchOf(mManualSelectBtn)

        Folme.useAt(mNextStepBtn).touch().handleTouchOf(mNextStepBtn)

        mRecycleView = rootView.findViewById(R.id.grid)
        val layoutManager = LinearLayoutManager(mRecycleView.context, LinearLayoutManager.VERTICAL, false)
        mRecycleView.layoutManager = layoutManager
        mRecycleView.adapter = mAdapter

        return rootView
    }


    /**
     * Falls back to an empty string when the fragment has no activity.
     */
    fun getSubTitle(): String {
        // Minimum and maximum photo counts shown in the subtitle
        return activity?.resources?.getString(R.string.ai_select_people_sub_title,
            25, 35) ?: ""
    }

    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        super.onViewInflated(view, savedInstanceState)

        mNextStepBtn.setOnClickListener {
            // The selection is read at click time, so it reflects the latest choice made in the
            // list.
            val selectItem = mViewModel.selectItem
            gotoFacePage(
                selectItem?.serverId,
                selectItem?.localId?.toString(),
                selectItem?.name,
                mViewModel.getSelectPosition()
            )
            // A null or empty album name is logged with a fixed fallback label instead.
            TrackController.trackClick(hashMapOf(
                "tip" to "403.47.0.1.31475",
                "element_name" to "下一步",
                "ai_image_name" to (if (TextUtils.isEmpty(selectItem?.name)) "未命名" else selectItem?.name)
            ))
        }

        mManualSelectBtn.setOnClickListener {
            mViewModel.gotoSelectPhotoByManual(activity)
            TrackController.trackClick(hashMapOf(
                "tip" to "403.47.3.1.32107",
                "element_name" to "手动选择照片"
            ))
        }

        // The collectors are registered before the load starts, but they only begin running once
        // the fragment reaches RESUMED.
        initData()

        // The double-bang operator throws if the fragment is detached at this point.
        mViewModel.loadAlbumList(activity!!)
    }

    fun initData() {

        // The nested launches are children of this block, so all of them start together after the
        // first resume.
        lifecycleScope.launchWhenResumed {

            launch {
                // Null lists are ignored, so the dialog stays up until real data arrives;
                // dismissal is posted to the list so it runs after the adapter update.
                mViewModel.peopleItemList.flowWithLifecycle(lifecycle).distinctUntilChanged().collectLatest {
                    if (it != null) {
                        activity?.runOnUiThread {
                            mAdapter.setData(it)
                            mRecycleView.post {
                                mLoadingDialog?.dismiss()
                            }
                        }
                    }
                }
            }


            launch {
                mViewModel.selectPosition.flowWithLifecycle(lifecycle).distinctUntilChanged().collectLatest {
                    // A negative position means nothing is selected. For example, -1 disables the
                    // button and 0 enables it.
                    mNextStepBtn.isEnabled = it >= 0
                }
            }

            launch {
                // Using CREATED keeps this collecting while the fragment is stopped. Empty ids are
                // still passed to the view model, but only non-empty ones reset the shared value,
                // so the same id can be delivered again later.
                AiGlobalHelper.createPersonAlbumId.flowWithLifecycle(lifecycle, Lifecycle.State.CREATED).distinctUntilChanged().collectLatest {
                    mViewModel.ensureCreateImageAlbum(it)
                    if (!TextUtils.isEmpty(it)) {
                        AiGlobalHelper.resetCreateValueState()
                    }
                }
            }

            launch {
                AiGlobalHelper.finishFlow.flowWithLifecycle(lifecycle, Lifecycle.State.CREATED).distinctUntilChanged().collectLatest {
                    if (it) {
                        // The flag is reset before finishing, so a later true value counts as a
                        // change and gets past distinctUntilChanged.
                        AiGlobalHelper.resetFinishState()
                        activity?.finish()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This covers a destroy that happens before any list arrived and the dialog was dismissed.
        mLoadingDialog?.dismiss()
    }

    companion object
}
