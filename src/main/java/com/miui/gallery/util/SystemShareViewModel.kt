/*
 * Builds a share preparation plan for a set of gallery uris and publishes it through LiveData.
 * After init stores the uris, target type and receiving package, loadShareItems queries the
 * matching share items on the IO dispatcher and passes them to prepareAfterInit. prepareAfterInit
 * runs processShareItem on each item in order and folds the per-item results into one
 * PrepareResult. Each item becomes a MultiFuncItem whose flag bits mark download, secret and
 * conversion work; the shared flags field ends up holding the union of those bits, and
 * mDolbyConvertSize counts the Dolby videos queued for conversion.
 */
package com.miui.gallery.util

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miui.gallery.GalleryApp
import com.miui.gallery.model.SystemShareItem
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.ui.share.MultiFuncItem
import com.miui.gallery.util.logger.DefaultLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SystemShareViewModel : ViewModel() {
    companion object {
        /**
         * Result type codes for observers: 5 when the query found no items, 6 for the near-share
         * download path, and 4 for the regular preparation result.
         */
        private const val TYPE_LOAD_FAILED_NO_SHOW_TOAST = 5
        private const val TYPE_PREPARE_NEED_RESULT = 4
        private const val TYPE_PREPARE_NEAR_SHARE = 6
    }
    private var mUris: List<Uri> = emptyList()
    private var mSystemShareItems: List<SystemShareItem> = emptyList()
    private lateinit var mSharePackageName: String
    private var mDolbyConvertSize = 0
    /**
     * Ends up as the union of every processed item's bits. processShareItem clears it only while
     * building a single item, then merges the earlier bits back.
     */
    var flags = 0
        private set
    private var mDownloadForNearShare = false
    private var targetType = 0
    private val _prepareResultLiveData = MutableLiveData<PrepareResult>()
    val prepareResultLiveData: LiveData<PrepareResult> get() = _prepareResultLiveData

    /**
     * Guards loadShareItems so that the query and preparation run at most once per ViewModel
     * instance.
     */
    private var hasLoaded = false
    /**
     * Set when the number of queried items differs from the number of input uris, for example 2
     * uris that expand into 5 items.
     */
    var hasBurst = false
        private set

    val dolbyConvertSize: Int get() = mDolbyConvertSize

    /**
     * postValue is safe to call from the IO coroutine. If several values are posted before the
     * main thread dispatches, observers see only the latest.
     */
    fun postPrepareResult(result: PrepareResult) {
        _prepareResultLiveData.postValue(result)
    }

    /**
     * Must be called before loadShareItems, because mSharePackageName is lateinit. It does not
     * clear hasLoaded, so calling init again after a load does not trigger a new query.
     */
    fun init(uris: List<Uri>, targetType: Int, sharePackageName: String) {
        this.targetType = targetType
        this.mSharePackageName = sharePackageName
        this.mUris = uris
    }

    fun loadShareItems() {
        if (hasLoaded) return
        hasLoaded = true
        // 重置信息
        hasBurst = false
        // The counters are reset here because item processing only ever adds to flags and
        // mDolbyConvertSize.
        mDolbyConvertSize = 0
        flags = 0
        viewModelScope.launch(Dispatchers.IO) {
            // Burst uris are expanded only for Bluetooth and MiShare
            val queryUris: ArrayList<Uri> = when {
                // handleBurstUri returns the expanded uri list for these two targets; every other
                // target queries the uris exactly as given.
                mSharePackageName == "com.android.bluetooth" || SystemShareHelper.isFromMiShare(targetType) -> SystemShareHelper.handleBurstUri(mUris)
                else -> ArrayList(mUris)
            }
            mSystemShareItems = SystemShareDBUtil.querySystemShareItemsByUris(GalleryApp.sGetAndroidContext(), queryUris)
            hasBurst = mSystemShareItems.size != mUris.size
            // When nothing matches, observers get type 5 and preparation is skipped.
            if (mSystemShareItems.isEmpty()) {
                val prepareResult = PrepareResult()
                prepareResult.type = TYPE_LOAD_FAILED_NO_SHOW_TOAST
                _prepareResultLiveData.postValue(prepareResult)
                return@launch
            }
            prepareAfterInit()
        }
    }

    /**
     * Runs on the IO coroutine started by loadShareItems. mDownloadForNearShare is set before the
     * loop because processShareItem reads it to choose its early-return path.
     */
    fun prepareAfterInit() {
        mDownloadForNearShare = SystemShareHelper.isFromTapShare(targetType) && SystemShareHelper.isNeedDownloadByShareItems(mSystemShareItems)
        val multiFuncItems = ArrayList<MultiFuncItem>()
        val unsupportedIndexes = ArrayList<Int>()
        var circleProgressStyle = false
        var index = 0
        var needPrepare = false
        var needPrepareOrigin = false
        var needShowSpecialVideoDialog = false
        mSystemShareItems.forEach { shareItem ->
            val result = processShareItem(shareItem, index++)
            // Both return paths of processShareItem set prepareItem, so the non-null assertion
            // holds.
            multiFuncItems.add(result.prepareItem!!)
            needShowSpecialVideoDialog = needShowSpecialVideoDialog || result.needShowSpecialVideoDialog
            needPrepare = needPrepare || result.needPrepare
            needPrepareOrigin = needPrepareOrigin || result.needPrepareOrigin
            circleProgressStyle = circleProgressStyle || result.circleProgressStyle
            // index has already been post-incremented, so index - 1 is this item's position. For
            // example, the third item is processed with index 2, index then becomes 3, and 2 is
            // recorded.
            if (result.needPrepareOrigin && result.isUnsupportedMedia) {
                unsupportedIndexes.add(index - 1)
            }
        }
        // The near-share path reports only the built items; the aggregated booleans and
        // unsupported indexes are dropped.
        if (mDownloadForNearShare) {
            val prepareResult = PrepareResult()
            prepareResult.type = TYPE_PREPARE_NEAR_SHARE
            prepareResult.multiFuncItems = multiFuncItems
            postPrepareResult(prepareResult)
            return
        }

        handlePreparationResult(
            needPrepare,
            needPrepareOrigin,
            needShowSpecialVideoDialog,
            circleProgressStyle,
            unsupportedIndexes,
            multiFuncItems,
        )
    }

    /**
     * The item's bits are built starting from zero, so needPrepare and the item's flags reflect
     * this item alone. The previous batch bits are restored before returning.
     */
    fun processShareItem(shareItem: SystemShareItem,index: Int): ShareItemProcessResult {
        val result = ShareItemProcessResult()
        val builder = MultiFuncItem.Builder()
        val batchFlags = flags
        flags = 0

        val isMotionPhoto = shareItem.isVideo() || shareItem.isGif() || shareItem.isMotionPhoto()
        // File.length returns 0 for a missing file, so this is true only when a non-empty local
        // copy exists.
        val hasLaunchedDownload = java.io.File(shareItem.localFile).length() > 0

        // Animated media without a local file is downloaded in original quality
        val downloadUri = if (!hasLaunchedDownload && isMotionPhoto) {
            // flags is cleared for each item, so each item is built with its own bits only; the
            // batch bits are merged back afterwards. Bit 1 is set wherever an item needs a download.
            flags = flags or 1
            result.needPrepareOrigin = true
            builder.setDownloadType(DownloadType.ORIGIN_FORCE)
            shareItem.getDownloadUri()
        } else {
            // Static media that has an external content uri is shared directly. Otherwise the item
            // falls back to downloading a thumbnail and sets bit 1.
            shareItem.getContentUriForExternal() ?: run {
                flags = flags or 1
                result.needPrepareOrigin = true
                builder.setDownloadType(DownloadType.THUMBNAIL)
                shareItem.getDownloadUri()
            }
        }
        builder.setSrcUri(downloadUri)

        // Near-share items carry only download bits, skip the secret and conversion steps, and are
        // always marked as needing preparation.
        if (mDownloadForNearShare) {
            result.needPrepare = true
            result.prepareItem = builder.setFlags(flags).build()
            flags = flags or batchFlags
            return result
        }

        // Secret items set bit 2 and carry their key and id so that the prepare step can handle
        // them.
        if (shareItem.isSecret()) {
            flags = flags or 2
            builder.setSecretKey(shareItem.secretKey).setSecretId(shareItem.key)
        }
        result.isUnsupportedMedia = IncompatibleMediaType.isUnsupportedMediaType(shareItem.mimeType)

        // Conversion is considered only for targets other than MiShare.
        if (!SystemShareHelper.isFromMiShare(targetType)) {
            processMediaConversion(shareItem, hasLaunchedDownload, builder, result)
        }

        // flags holds only this item's bits here, so this reflects this item alone.
        result.needPrepare = flags > 0
        result.prepareItem = builder.setFlags(flags).build()
        flags = flags or batchFlags
        return result
    }

    /**
     * HEIF conversion is checked before video conversion, and either one can OR in bit 4.
     */
    fun processMediaConversion(
        shareItem: SystemShareItem,
        hasLaunchedDownload: Boolean,
        builder: MultiFuncItem.Builder,
        result: ShareItemProcessResult,
    ) {
        processHeifConversion(shareItem, hasLaunchedDownload, builder, result)
        processVideoConversion(shareItem, hasLaunchedDownload, builder, result)
    }

    fun processHeifConversion(
        shareItem: SystemShareItem,
        hasLaunchedDownload: Boolean,
        builder: MultiFuncItem.Builder,
        result: ShareItemProcessResult,
    ) {
        // HEIF auto-conversion requires a downloaded local file, a supported auto-convert mime
        // type and the user preference to be enabled.
        if (hasLaunchedDownload && !result.isUnsupportedMedia &&
            IncompatibleMediaType.isAutoConvertMediaType(shareItem.mimeType) &&
            GalleryPreferences.IncompatibleMedia.isHeifAutoConvert()
        ){
            flags = flags or 4
            builder.setConvertType(1L).setFileTitle(shareItem.title)
        }
    }

    fun processVideoConversion(
        shareItem: SystemShareItem,
        hasLaunchedDownload: Boolean,
        builder: MultiFuncItem.Builder,
        result: ShareItemProcessResult,
    ) {
        // The first value reports whether HDR conversion applies; the second reports whether the
        // video is longer than the four-minute threshold.
        val (needHDR, isVideoOver4m) = processVideoConvert(shareItem, hasLaunchedDownload, builder)
        val isMiShare = SystemShareHelper.isFromMiShare(targetType)
        // Long videos are never converted, even when HDR conversion applies. Only short ones set
        // bit 4, switch to the circular progress style and, if Dolby, increase mDolbyConvertSize.
        if (!isMiShare && needHDR && !isVideoOver4m) {
            flags = flags or 4
            result.circleProgressStyle = true
            if (shareItem.isDolbyVideo()) {
                mDolbyConvertSize++
            }
        }

        // The special dialog depends only on duration, so a long Dolby or CineLook video triggers
        // it even without a local file.
        if (!isMiShare && isVideoOver4m) {
            result.needShowSpecialVideoDialog = true
        }
    }

    fun processVideoConvert(
        shareItem: SystemShareItem,
        hasLaunchedDownload: Boolean,
        builder: MultiFuncItem.Builder,
    ): Pair<Boolean, Boolean> {
        // Secret items return false for both values, so they get no conversion, no Dolby count and
        // no long-video dialog.
        if (shareItem.isSecret()) {
            DefaultLogger.i(TAG, "skip processVideoConvert because secret can't convert")
            return Pair(false, false)
        }
        return when {
            // Dolby is tested first, so an item reporting both kinds takes the Dolby path.
            shareItem.isDolbyVideo() -> processDolbyVideo(shareItem, hasLaunchedDownload, builder)
            shareItem.isCineLookVideo() -> processCineLookVideo(shareItem, hasLaunchedDownload, builder)
            else -> Pair(false, false)
        }
    }

    fun processDolbyVideo(
        shareItem: SystemShareItem,
        hasLaunchedDownload: Boolean,
        builder: MultiFuncItem.Builder,
    ): Pair<Boolean, Boolean> {
        // The long-video flag is computed independently of the download and feature checks.
        val isVideoOver4m = shareItem.duration > FeatureUtil.MORE_THAN_FOUR_MINUTES
        val needHDR = hasLaunchedDownload && FeatureUtil.isSupportConvertDolbyVision() &&
                GalleryPreferences.IncompatibleMedia.isDolbyAutoConvert() &&
                FeatureUtil.isNeedConvertDolbyForApp(GalleryApp.sGetAndroidContext(), mSharePackageName)

        // The convert type and title are set only for videos that pass every check and fall within
        // the duration limit.
        if (needHDR && !isVideoOver4m) {
            builder.setConvertType(2L)
            builder.setFileTitle(shareItem.title)
        }

        return Pair(needHDR, isVideoOver4m)
    }

    fun processCineLookVideo(
        shareItem: SystemShareItem,
        hasLaunchedDownload: Boolean,
        builder: MultiFuncItem.Builder,
    ): Pair<Boolean, Boolean> {
        val isVideoOver4m = shareItem.duration > FeatureUtil.MORE_THAN_FOUR_MINUTES
        // Unlike the Dolby path, no user preference is consulted here; only feature support and
        // the receiving package decide.
        val needHDR = hasLaunchedDownload && FeatureUtil.isSupportConvertCinlookHLG() &&
                FeatureUtil.isNeedConvertCineLookForApp(GalleryApp.sGetAndroidContext(), mSharePackageName)

        if (needHDR && !isVideoOver4m) {
            builder.setConvertType(4L)
            builder.setFileTitle(shareItem.title)
        }

        return Pair(needHDR, isVideoOver4m)
    }

    /**
     * The lists are copied so that later changes to the caller's lists cannot reach the posted
     * result.
     */
    fun handlePreparationResult(
        needPrepare: Boolean,
        needPrepareOrigin: Boolean,
        needShowSpecialVideoDialog: Boolean,
        circleProgressStyle: Boolean,
        unsupportedIndexes: List<Int>,
        multiFuncItems: List<MultiFuncItem>,
    ) {
        val prepareResult = PrepareResult()
        prepareResult.type = TYPE_PREPARE_NEED_RESULT
        prepareResult.circleProgressStyle = circleProgressStyle
        prepareResult.needPrepare = needPrepare
        prepareResult.needPrepareOrigin = needPrepareOrigin
        prepareResult.needShowSpecialVideoDialog = needShowSpecialVideoDialog
        prepareResult.unsupportedIndexes = unsupportedIndexes.toMutableList()
        prepareResult.multiFuncItems = ArrayList(multiFuncItems)
        postPrepareResult(prepareResult)
    }

    /**
     * Per-item output of processShareItem, which prepareAfterInit ORs across all items.
     */
    class ShareItemProcessResult {
        var prepareItem: MultiFuncItem? = null
        var needShowSpecialVideoDialog = false
        var needPrepare = false
        var needPrepareOrigin = false
        var circleProgressStyle = false
        var isUnsupportedMedia = false
    }

    /**
     * The payload delivered to observers. Its type field decides which other fields are
     * meaningful.
     */
    data class PrepareResult(
        var type: Int = 0,
        var downloadFailSize: Int = 0,
        var renderFailSize: Int = 0,
        var secretSize: Int = 0,
        var circleProgressStyle: Boolean = false,
        var needPrepare: Boolean = false,
        var needPrepareOrigin: Boolean = false,
        var needShowSpecialVideoDialog: Boolean = false,
        var unsupportedIndexes: List<Int> = ArrayList(),
        var multiFuncItems: ArrayList<MultiFuncItem> = ArrayList(),
    )
}
