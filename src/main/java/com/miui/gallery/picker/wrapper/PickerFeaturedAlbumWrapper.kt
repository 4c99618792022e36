/*
 * Lets the user pick one item from the featured album group screen, then either returns the
 * selection to the caller or, when the view model's mFromType is 1015, stores it for a widget. On
 * the widget path, an IO coroutine first queries the cloud provider for a local file that already
 * exists. If it finds one, the path is saved through MamlWidgetUtil and the activity finishes.
 * Otherwise a one-item PrepareTask downloads the file after network checks and confirmation
 * dialogs. The steps share inProgress, mPrepareTask and mDownloadProgressDialog: inProgress blocks
 * a second start, and cancelPreparing releases the task and resets the flag.
 */
package com.miui.gallery.picker.wrapper

import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.miui.gallery.R
import com.miui.gallery.gallerywidget.common.IWidgetProviderConfig
import com.miui.gallery.gallerywidget.common.MamlWidgetUtil
import com.miui.gallery.picker.base.BaseWrapperPickerFragment
import com.miui.gallery.picker.bean.Builder
import com.miui.gallery.picker.bean.PickerPrepareItem
import com.miui.gallery.picker.decor.Decor
import com.miui.gallery.picker.decor.ExitDecor
import com.miui.gallery.picker.helper.BasePickItem
import com.miui.gallery.picker.helper.PickGalleryHelper
import com.miui.gallery.picker.uri.DownloadCancelDialog
import com.miui.gallery.picker.uri.DownloadConfirmDialog
import com.miui.gallery.picker.uri.PrepareProgressDialog
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.ui.NetworkConsider
import com.miui.gallery.ui.featured.FeaturedFragment
import com.miui.gallery.ui.featured.data.FeaturedDataStore
import com.miui.gallery.ui.share.PrepareTask
import com.miui.gallery.util.BaseNetworkUtils
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter
import com.miui.gallery.util.logger.DefaultLogger

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PickerFeaturedAlbumWrapper : BaseWrapperPickerFragment() {

    val TAG = "PickerFeaturedAlbumWrapper"
    /**
     * Holds the running download task so that cancelPreparing can release it and the progress
     * dialog's cancel listener can read remainSize. It is null when no download is running.
     */
    @JvmField
    var mPrepareTask: PrepareTask<*>? = null
    /**
     * Created in onStarted, then dismissed and set back to null in onPrepared or onCancelled.
     */
    @JvmField
    var mDownloadProgressDialog: PrepareProgressDialog? = null

    /**
     * Set true before the query coroutine starts and set true again by startPrepare through
     * cancelPreparing(false). It is reset to false by finishOnUiThread, by the progress dialog's
     * cancel listener and by cancelPreparing(true).
     */
    @JvmField
    var inProgress = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getThemeRes(): Int {
        return R.style.GalleryTheme_Picker_ExitDecor
    }

    override fun onCreateDecor(): Decor {
        return ExitDecor(this).apply { setHideDone(true) }
    }

    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        super.onViewInflated(view, savedInstanceState)
        // Hosts FeaturedFragment as the picker content and preloads featured data into the shared
        // view model.
        startFragment(FeaturedFragment(), "FeaturedFragment", false, true)
        FeaturedDataStore.preloadData(true, mViewModel)
    }

    override fun updateMainTitle() {
        mDecor.setPickerTitle(resources.getString(R.string.picker_title_format_album_group))
    }

    /**
     * When mFromType is 1015, the selection is stored through saveWidgetData instead of being
     * handed back. Otherwise the saved result bundle goes to setResult with fromType and the
     * picker closes.
     */
    override fun onDone(fromType: Int) {
        val intent = Intent()
        intent.putExtras(mViewModel.saveResult())
        if (mViewModel.mFromType == 1015) {
            saveWidgetData()
        } else{
            setResult(fromType, intent)
            finish()
        }
    }

    /***
     * 先尝试查询出本地的数据，如果本地没有则下载
     */
    fun saveWidgetData() {
        // 确保只启动一次线程
        if (inProgress) {
            DefaultLogger.w(TAG, "parse task is running, skip")
            return
        }

        // Only the first picked item is used. An empty result list closes the picker without
        // saving anything.
        val mPickData = mViewModel.resultList.firstOrNull()
        if (mPickData == null) {
            finish()
            return
        }
        DefaultLogger.w(TAG, "saveAlbum pickData = $mPickData")
        // The flag is set before launching, so a second onDone during the query is stopped by the
        // check above.
        inProgress = true
        //查询过程放入异步线程
        lifecycleScope.launch(Dispatchers.IO) {
            // The query returns an existing file path as a String, a PickerPrepareItem when a
            // download is needed, or null when no row matches.
            val result = queryForResult(mPickData)
            DefaultLogger.d(TAG, "saveAlbum queryForResult = $result")
            when (result) {
                is String -> {
                    DefaultLogger.d(TAG, "result data is id[${mPickData.id}] path[$result]")
                    saveWidgetDataAndFinish(mPickData, result)
                }
                is PickerPrepareItem -> {
                    DefaultLogger.w(TAG, "result data need download for id[${mPickData.id}] type[${result.downloadType}]")
                    // Dialogs and toasts need the main thread. The network checks run there too,
                    // just before the choice is made.
                    withContext(Dispatchers.Main) {
                        // On a metered network, showConfirmDialog may skip the dialog if the user
                        // already agreed to metered use. On an unmetered connection the download
                        // starts at once after a toast. With no connection, a retry-mode dialog is
                        // shown.
                        if (BaseNetworkUtils.isActiveNetworkMetered()) {
                            showConfirmDialog(mPickData,result)
                        } else if (BaseNetworkUtils.isNetworkConnected()) {
                            ToastUtils.makeText(mActivity, resources.getQuantityString(R.plurals.picker_all_image_will_download, 1))
                            startPrepare(mPickData, result)
                        } else {
                            // no network, show dialog and retry
                            showConfirmDialog(mPickData,result, isRetry = true)
                        }
                    }
                }
                else -> {
                    DefaultLogger.e(TAG, "result data invalid for id[${mPickData.id}]")
                    finishOnUiThread()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelPreparing()
    }

    /**
     * Runs on the IO coroutine from saveWidgetData and matches the row whose _id is pickData.id,
     * excluding localGroupId -1000. The checks run in this order: an existing file at column 4;
     * then, if mImageType is 1, an origin download item sized from column 6; then an existing file
     * at column 3; and last, a thumbnail download item. For example, with mImageType 1 and no file
     * at column 4, an origin download is returned even if the column 3 file exists.
     */
    fun queryForResult(pickData: BasePickItem): Any? {
        DefaultLogger.i(TAG, "queryForOther count: ${mViewModel.count()}")
        return SafeDBUtil.safeQuery(
            mActivity,
            GalleryContract.Cloud.CLOUD_URI,
            PickGalleryHelper.PICKABLE_PROJECTION,
            String.format("localGroupId != -1000 AND _id IN (%s)", pickData.id),
            null,
            null
        ) { it: Cursor? ->
            // 底图查询逻辑
            if (it == null || !it.moveToFirst()) {
                // A missing cursor or no matching row gives null, and saveWidgetData then logs an
                // error and finishes.
                return@safeQuery null
            }
            // The value in column 0 builds the download URI for both download branches.
            val baseId = it.getLong(0)

            val localPath: String? = it.getString(4)
            if (!localPath.isNullOrEmpty() && File(localPath).exists()) {//优先本地原始路径
                return@safeQuery localPath
            }


            // A single item is prepared, so its position is always 0.
            val position = 0
            if (mViewModel.mImageType == 1) {//选取原图
                val originSize = it.getInt(6)
                // The download type is chosen from the network state at query time: ORIGIN_FORCE
                // when metered, ORIGIN otherwise.
                return@safeQuery Builder()
                    .setSrcUri(CloudUriAdapter.getDownloadUri(baseId))
                    .setDownloadType(if (BaseNetworkUtils.isActiveNetworkMetered()) DownloadType.ORIGIN_FORCE else DownloadType.ORIGIN)
                    .setSize(originSize)
                    .setPosition(position)
                    .setFlags(0x1)
                    .build()
            }


            //查询已缓存的大图
            val filePath = it.getString(3)
            if (!filePath.isNullOrEmpty() && File(filePath).exists()) {
                return@safeQuery filePath
            }

            // No size is set on the thumbnail item, unlike the origin branch.
            return@safeQuery Builder()
                .setSrcUri(CloudUriAdapter.getDownloadUri(baseId))
                .setDownloadType(DownloadType.THUMBNAIL)
                .setPosition(position).setFlags(0x1).build()
        }
    }

    /**
     * cancelPreparing(false) releases any earlier task but keeps inProgress true, because a new
     * download is about to run. The task is invoked with a one-item list that holds prepareItem.
     */
    fun startPrepare(pickData: BasePickItem, prepareItem: PickerPrepareItem) {
        cancelPreparing(false)
        mPrepareTask = PrepareTask<PickerPrepareItem>(
            mActivity,
            1,
            object : PrepareTask.OnPrepareListener<PickerPrepareItem> {
                // Belongs to this listener only. It is set when the user cancels the progress
                // dialog, so a later onPrepared skips saving.
                var isCancelled = false
                override fun onStarted(list: ArrayList<PickerPrepareItem>?) {
                    DefaultLogger.d(TAG, "download start, size = ${list?.size}")
                    mDownloadProgressDialog = PrepareProgressDialog().apply {
                        setMax(list?.size ?: 0)
                        setStage(0)
                        // Cancelling clears inProgress. If the task still has items left, a
                        // DownloadCancelDialog is shown with that count: continue restarts
                        // startPrepare with the same arguments, and cancel releases the task and
                        // may clear the selection.
                        setCancelListener { _ ->
                            inProgress = false
                            isCancelled = true
                            val remain = mPrepareTask?.remainSize ?: 0
                            if (remain > 0) {
                                DownloadCancelDialog().apply {
                                    arguments = Bundle().apply {
                                        putInt("remaining_count", remain)
                                    }
                                    setContinueListener { _, _ ->
                                        startPrepare(pickData, prepareItem)
                                    }
                                    setCancelListener { _, _ ->
                                        cancelPreparingAndClear()
                                    }
                                    showAllowingStateLoss(
                                        supportFragmentManager,
                                        "cancel_dialog"
                                    )
                                }
                            }
                        }
                        showAllowingStateLoss(
                            supportFragmentManager,
                            "prepare_progress_dialog"
                        )
                    }
                }

                override fun onProgressUpdate(index: Int) {
                    mDownloadProgressDialog?.updateProgress(index)
                }

                // The task is released first, which also resets inProgress. If the user cancelled,
                // nothing else happens. An empty result list reopens the confirm dialog in retry
                // mode.
                override fun onPrepared(list: ArrayList<PickerPrepareItem>?) {
                    cancelPreparing()
                    DefaultLogger.d(
                        TAG,
                        "prepare end, success: ${list.isNullOrEmpty()}, isCancelled: $isCancelled"
                    )
                    if (isCancelled) {
                        return
                    }
                    if (mDownloadProgressDialog != null) {
                        mDownloadProgressDialog?.dismissSafely()
                        // The fragment manager is only touched while this fragment is still
                        // attached.
                        if (isAdded) {
                            val fragment =
                                supportFragmentManager.findFragmentByTag("cancel_dialog")
                            if (fragment != null && fragment is DownloadCancelDialog) {
                                fragment.dismissSafely()
                            }
                        }
                        mDownloadProgressDialog = null
                    }
                    if (list.isNullOrEmpty()) {
                        showConfirmDialog(pickData, prepareItem,isRetry = true)
                        return
                    }

                    val result = list.firstOrNull()
                    result?.let {
                        it.preparedUri?.path?.let { path ->
                            DefaultLogger.d(TAG, "result data is path[$path]")
                            // The save runs on an IO coroutine, as on the query path, and
                            // finishOnUiThread then closes the picker.
                            lifecycleScope.launch(Dispatchers.IO) {
                                saveWidgetDataAndFinish(pickData, path)
                            }
                        }
                    }
                }

                // Even after cancellation, if the first item already has a prepared path, that
                // path is saved and the picker finishes. Otherwise only the task and the progress
                // dialog are cleared.
                override fun onCancelled(list: ArrayList<PickerPrepareItem>?) {
                    cancelPreparing()
                    if (mDownloadProgressDialog != null) {
                        mDownloadProgressDialog?.dismissSafely()
                        mDownloadProgressDialog = null
                    }
                    DefaultLogger.d(TAG, "prepare cancelled")
                    list?.let {
                        val result = it.firstOrNull()
                        result?.let {
                            it.preparedUri?.path?.let { path ->
                                DefaultLogger.d(TAG, "result data is path[$path]")
                                lifecycleScope.launch(Dispatchers.IO) {
                                    saveWidgetDataAndFinish(pickData, path)
                                }
                            }
                        }
                    }
                }
            }).invoke(arrayListOf(prepareItem))
    }

    /**
     * The dialog appears when retrying, when the user has not agreed to metered use, or when
     * offline. Otherwise the download goes straight to the network check. For example, a metered
     * but connected network with sAgreedUsingMeteredNetwork true starts the download with no
     * dialog.
     */
    fun showConfirmDialog(
        pickData: BasePickItem,
        downloadItem: PickerPrepareItem,
        isRetry: Boolean = false,
    ) {
        if (isRetry || !NetworkConsider.sAgreedUsingMeteredNetwork || !BaseNetworkUtils.isNetworkConnected()) {
            DownloadConfirmDialog().apply {
                arguments = Bundle().apply {
                    putInt("download_file_count", 1)
                    putInt("local_file_count", 0)
                    // The dialog reports the item's size, which is only set on origin download
                    // items.
                    putInt("download_file_size", downloadItem.size)
                    putBoolean(
                        "retry_mode", isRetry
                    )
                }
                // Confirming checks the network again, because it may have changed while the
                // dialog was open.
                setPositiveListener { _, _ ->
                    checkNetworkThenStartPrepare(pickData, downloadItem)
                }
                setNegativeListener { _, _ ->
                    cancelPreparingAndClear()
                }
                showAllowingStateLoss(
                    supportFragmentManager,
                    "confirm_dialog"
                )
            }
        } else {
            checkNetworkThenStartPrepare(pickData, downloadItem)
        }
    }

    /**
     * When offline, a toast is shown and the retry dialog reopens, so the user loops here until
     * connected or until they press cancel.
     */
    fun checkNetworkThenStartPrepare(pickData: BasePickItem, downloadItem: PickerPrepareItem) {
        if (!BaseNetworkUtils.isNetworkConnected()) {
            ToastUtils.makeText(mActivity, R.string.picker_no_network_message)
            showConfirmDialog(pickData, downloadItem, true)
        } else {
            startPrepare(pickData, downloadItem)
        }
    }

    /**
     * Besides releasing the task, this clears the view model's selection when mPickMode is 0.
     */
    fun cancelPreparingAndClear() {
        cancelPreparing()
        if (mViewModel != null && mViewModel.mPickMode == 0) {
            mViewModel.clearData()
        }
    }

    /**
     * With clear true, inProgress becomes false and the flow can start again. With false, as
     * startPrepare passes, it stays true so a new task counts as running.
     */
    fun cancelPreparing(clear: Boolean = true) {
        inProgress = !clear
        if (mPrepareTask != null) {
            mPrepareTask?.release()
        }
        mPrepareTask = null
    }

    fun saveWidgetDataAndFinish(pickData: BasePickItem, result: String?) {
        // Both values come from the host intent. The widget size falls back to SIZE_2_2 when the
        // extra is absent.
        val localId = getIntent().getStringExtra("localId")
        val size: IWidgetProviderConfig.WidgetSize = getIntent().getSerializableExtra("gallery_app_widget_size", IWidgetProviderConfig.WidgetSize::class.java)
            ?:IWidgetProviderConfig.WidgetSize.SIZE_2_2
        // Called from IO coroutines, so the database write stays off the main thread.
        MamlWidgetUtil.saveCollectionToDB(localId,size,pickData.albumGroupType, pickData.albumGroupId, pickData.id, result) // 保存需要子线程的
        finishOnUiThread()
    }

    fun finishOnUiThread() {
        // Posted to the UI thread because the callers run on IO. The flag is reset there, right
        // before finish.
        mActivity.runOnUiThread {
            inProgress = false
            finish()
        }
    }
}
