/*
 * Backs the custom image widget editor. It loads the chosen photos either from the widget database
 * (re-edit) or from picker intent extras (first edit), publishes them in imageEntityDataList and
 * tracks the selection through currentPhotoIndex and currentImageData. Segmentation results are
 * computed on one dedicated thread and cached in picWidgetSegmentMap by picture path. A request
 * for one photo also starts a background job that fills in the rest. saveEditorParams writes every
 * photo's crop, path, id and edit params to a row keyed by widget tag, app widget id or maml id,
 * and then segments all uncached photos when depth of field is on for any of them.
 */
package com.miui.gallery.gallerywidget.custom.viewmodel

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.common.reflect.TypeToken
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.gallerywidget.common.CustomWidgetUtil
import com.miui.gallery.gallerywidget.common.GalleryWidgetUtils
import com.miui.gallery.gallerywidget.common.MamlWidgetUpdater
import com.miui.gallery.gallerywidget.common.MamlWidgetUtil
import com.miui.gallery.gallerywidget.common.WidgetStatisticsHelper
import com.miui.gallery.gallerywidget.common.WidgetType
import com.miui.gallery.gallerywidget.db.CustomWidgetDBEntity
import com.miui.gallery.gallerywidget.db.CustomWidgetDBManager
import com.miui.gallery.gallerywidget.segment.WidgetSegmentData
import com.miui.gallery.gallerywidget.segment.WidgetSegmentDataHelper
import com.miui.gallery.gallerywidget.segment.WidgetSegmentHelper
import com.miui.gallery.gallerywidget.ui.editor.WidgetEditorManager
import com.miui.gallery.gallerywidget.ui.editor.contract.IWidgetEditorContract
import com.miui.gallery.gallerywidget.ui.editor.entity.EditorParam
import com.miui.gallery.gallerywidget.ui.editor.entity.ImageEntity
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.ui.photoPage.imagesegment.ImageSegmentHelper
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.GsonUtils
import com.miui.gallery.util.ScreenUtils
import com.miui.gallery.util.StaticContext
import java.io.InputStreamReader
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CustomImageEditorViewModel : CustomWidgetEditorViewModel() {

    companion object {
        private const val TAG = "CustomImageEditorViewModel"
    }

    //设备是否支持图片分割
    override val deviceSupportSegment: MutableLiveData<Boolean> = MutableLiveData()

    //自定义Widget初始选中图片位置
    var initPosition = 0

    /**
     * Background job that fills the segment cache for the remaining photos. Each uncached request
     * cancels it, as do turning depth of field off and onCleared. The loop inside stops only
     * between images, so an image already in progress still finishes.
     */
    var mSegmentJob: Job? = null
    /**
     * Random texts parsed once from a raw resource by getNextRandomWidgetText. Every read and
     * write happens inside synchronized on this list.
     */
    private val mRandomTextList = arrayListOf<String>()
    /**
     * Paths that have already produced the "segmentation not supported" toast. Clearing it when
     * depth of field is switched off lets the toast show again.
     */
    private val mToastPicPathCacheSet = HashSet<String>()

    // 单线程执行分割任务
    private val mSegmentDispatcher: ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * -1 means nothing is selected yet. updateCurrentSelectPhotoIndex treats any value outside the
     * list as a first selection.
     */
    private var currentPhotoIndex = -1
    /**
     * Key presence means the path has been segmented, even if the stored data holds no result.
     * getNextSegmentImageEntity, hasImageSegmentCache and requestImageSegmentData all test keys.
     * Writes come from the IO and segment threads, which is why the map is concurrent.
     */
    val picWidgetSegmentMap: ConcurrentHashMap<String, WidgetSegmentData> = ConcurrentHashMap()

    init {
        // Support is resolved on IO because the not-yet-initialised branch blocks. The result is
        // posted rather than set because this runs off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            val result = if (ImageSegmentHelper.isSupportSegmentInitFinish()) {
                //已经初始化完成，直接读取最新值
                val initResult = ImageSegmentHelper.isDeviceSupportImageSegment()
                DefaultLogger.i(TAG, "ImageSegmentHelper init finished, use lazy Value[$initResult]")
                initResult
            } else {
                //阻塞获取值
                val notInitResult = ImageSegmentHelper.getSupportImageSegmentValue()
                DefaultLogger.i(
                    TAG,
                    "ImageSegmentHelper init has not finish, use force load Value[$notInitResult]"
                )
                notInitResult
            }
            deviceSupportSegment.postValue(result)
        }
    }

    override fun initData() {
        // The source depends on two conditions. An empty mamlId with is_from_widget_editor reads
        // the DB, and without that flag it reads the picker extras. A non-empty mamlId with
        // is_from_maml_editor reads the picker extras, and otherwise the DB. fromStatus is only
        // passed on to the statistics calls.
        viewModelScope.launch(Dispatchers.IO) {
            // Emptying the current list first means loadDataForPhotoPicker finds no earlier
            // entities to reuse on this path.
            imageEntityDataList.value?.clear()
            val dataList = if (mamlId.isEmpty()) {
                if (mLaunchIntent.getBooleanExtra("is_from_widget_editor", false)) {
                    fromStatus = "selectedimages_ture"
                    loadDataFromDB()
                } else {
                    //初次编辑单图Widget使用
                    fromStatus = "selectedimages_null"
                    loadDataForPhotoPicker(mLaunchIntent)
                }
            } else {
                if (mLaunchIntent.getBooleanExtra("is_from_maml_editor", false)) {
                    fromStatus = "selectedimages_null"
                    //Maml Widget初次编辑单图片Widget使用
                    loadDataForPhotoPicker(mLaunchIntent)
                } else {
                    fromStatus = "selectedimages_ture"
                    loadDataFromDB()
                }
            }
            // The list is set synchronously on Main, not posted, so updateCurrentSelectPhotoIndex
            // below already reads the new list from imageEntityDataList.value.
            withContext(Dispatchers.Main) {
                imageEntityDataList.value = dataList
                statisticsPageShow()
            }
            // initPosition is only changed by loadDataFromDB. After the picker path it keeps its
            // previous value, 0 by default.
            updateCurrentSelectPhotoIndex(initPosition)
        }
    }

    /**
     * 根据Intent数据，再次编辑，从从图片私有数据库查询数据源
     */
    private fun loadDataFromDB(): ArrayList<ImageEntity> {
        // The row is found by the pre-edit tag, the app widget id or the maml id, matching how
        // saveEditorParams keys it.
        val widgetDBEntity = if (mamlId.isEmpty()) {
            if (issPreEdit) {
                CustomWidgetDBManager.getInstance().findWidgetEntityByWidgetTag(preEditWidgetTag)
            } else {
                CustomWidgetDBManager.getInstance().findWidgetEntityByAppWidgetId(appWidgetId)
            }
        } else {
            CustomWidgetDBManager.getInstance().findWidgetEntityByMamlId(mamlId)
        }
        if (widgetDBEntity == null) {
            DefaultLogger.e(
                TAG, "loadDataFromDB => no customWidgetDBEntity found for " +
                        "${if (issPreEdit) "tag[$preEditWidgetTag" else "appWidgetId[$appWidgetId"}]"
            )
            return arrayListOf()
        }
        val imageEntityList = CustomWidgetUtil.getImageEntityList(widgetDBEntity)
        imageEntityList.forEach {
            // Stored crop info is checked against the current widgetSize before the editor uses
            // it.
            CustomWidgetUtil.checkIfAdjustImageEntityCropInfo(it, widgetSize)
        }
        loadSegmentDataFromDb(imageEntityList)
        val tmpIndex = widgetDBEntity.currentIndex
        // The stored index is used only when it is still in range. For example, a stored index of
        // 3 with two images, or any pre-edit, gives 0.
        initPosition = if (issPreEdit || tmpIndex >= imageEntityList.size) 0 else tmpIndex
        return imageEntityList
    }

    /**
     * 根据Intent数据，从Picker初次选择图片，再编辑，组织选中的图片信息
     */
    private fun loadDataForPhotoPicker(launchIntent: Intent): ArrayList<ImageEntity> {
        val dataList = arrayListOf<ImageEntity>()
        // The ids and uris are parallel lists, matched by position. If either is missing or their
        // sizes differ, an empty list is returned.
        val picIdList = launchIntent.getStringArrayListExtra("pick_sha1")
        val picUriList = launchIntent.getParcelableArrayListExtra(
            "pick-result-data", Uri::class.java
        )
        if (picIdList == null || picUriList == null || picIdList.size != picUriList.size) {
            DefaultLogger.d(TAG, "initDataList error => invalidate picIdList or picUriList")
            return dataList
        }
        // Entities already in the editor are indexed by path and reused, so a re-pick keeps their
        // crop and edit params. For example, if A was edited and the user now picks A and B, A
        // keeps its edited entity and only B is new.
        val preDataSet = hashMapOf<String, ImageEntity>()
        val preDataList = imageEntityDataList.value
        if (preDataList != null) {
            for (entity in preDataList) {
                preDataSet[entity.picPath] = entity
            }
        }
        for (i in picIdList.indices) {
            val picPath =
                WidgetEditorManager.getPicPath(GalleryApp.sGetAndroidContext(), picUriList[i])
            var imageEntity = preDataSet[picPath]
            if (imageEntity == null) {
                imageEntity = ImageEntity()
                imageEntity.picPath = picPath
                imageEntity.id = picIdList[i]
                // Only new entities get their crop info checked here. Reused ones keep what they
                // already have.
                CustomWidgetUtil.checkIfAdjustImageEntityCropInfo(imageEntity, widgetSize)
            }
            dataList.add(imageEntity)
        }
        preDataSet.clear()
        // Segment results already stored in the DB are loaded into the cache, so those photos are
        // not segmented again.
        loadSegmentDataFromDb(dataList)
        return dataList
    }

    private fun loadSegmentDataFromDb(dataList: List<ImageEntity>) {
        // Paths missing from the DB result stay absent from the map and are segmented later on
        // demand. A null result adds nothing.
        val picPathList = dataList.mapTo(arrayListOf()) { it.picPath }
        val widgetSegmentList = WidgetSegmentDataHelper.getSegmentListFromDB(picPathList)
        widgetSegmentList?.forEach {
            picWidgetSegmentMap[it.geSourceFilePath()] = it
        }
    }

    /**
     * 处理从Picker返回的图片数据源
     */
    override fun loadImageEntityListDataFromPicker(pickerIntent: Intent) {
        viewModelScope.launch(Dispatchers.IO) {
            val newDataList = loadDataForPhotoPicker(pickerIntent)
            withContext(Dispatchers.Main) {
                // Publishing on Main makes the new list visible to the selection logic below and
                // to getNextSegmentImageEntity.
                imageEntityDataList.value = newDataList
                WidgetStatisticsHelper.statisticsWidgetEditorAddPhoto(
                    fromStatus,
                    imageEntityDataList.value?.size ?: 0,
                    widgetSize
                )
            }
            // The selection follows the previously current entity if == finds it in the new list.
            // Otherwise it falls back to 0. For example, if the current photo moved from index 2
            // to index 0, index 0 is selected. With an empty new list,
            // updateCurrentSelectPhotoIndex(0) returns without changing anything.
            if (currentImageData.value != null) {
                val imageEntity = currentImageData.value
                val index: Int = newDataList.indexOfFirst { imageEntity == it }
                if (index == -1) {
                    updateCurrentSelectPhotoIndex(0)
                } else {
                    if (index != currentPhotoIndex) {
                        updateCurrentSelectPhotoIndex(index)
                    }
                }
            } else {
                updateCurrentSelectPhotoIndex(0)
            }
        }
    }

    /**
     * The fast path reads the list under the same lock. The synchronized block checks again so the
     * raw resource is parsed once even if several callers miss at the same time. Returns an empty
     * string when nothing could be loaded.
     */
    suspend fun getNextRandomWidgetText(): String {
        synchronized(mRandomTextList) {
            if (mRandomTextList.isNotEmpty()) {
                return mRandomTextList[Random.nextInt(mRandomTextList.size)]
            }
        }
        // Loading runs on IO while this coroutine suspends. The lock is re-taken inside, so only
        // one caller parses the resource.
        val deferred = viewModelScope.async(Dispatchers.IO) {
            synchronized(mRandomTextList) {
                if (mRandomTextList.isNotEmpty()) {
                    //双重检查
                    return@async
                }
                // The raw resource is JSON for a list of WidgetRandomText, parsed with Gson. The
                // reader is closed by use even if parsing throws.
                val contentString: ArrayList<IWidgetEditorContract.WidgetRandomText>? =
                    InputStreamReader(
                        StaticContext.sGetAndroidContext().resources
                            .openRawResource(R.raw.widget_custom_random_text)
                    ).use { reader ->
                        GsonUtils.fromJson(
                            reader,
                            object : TypeToken<ArrayList<IWidgetEditorContract.WidgetRandomText>?>() {}.type
                        )
                    }
                val targetList = arrayListOf<String>()
                contentString?.apply {
                    if (isNotEmpty()) {
                        // CN-region builds take the texts from every group. Other builds drop the
                        // groups flagged isRegionCn.
                        if (BaseBuildUtil.isRegionCN()) {
                            //国内版，使用所有文案
                            contentString.forEach {
                                targetList.addAll(it.textList)
                            }
                        } else {
                            //国际版，去掉所有国内区域文案
                            contentString.filter { !it.isRegionCn }
                                .forEach {
                                    targetList.addAll(it.textList)
                                }
                        }
                    }
                }
                // The list is replaced only after parsing finishes, still under the lock, so
                // readers never see a partial list.
                mRandomTextList.clear()
                mRandomTextList.addAll(targetList)
            }
        }
        deferred.await()
        // An empty result, from a missing resource or everything being filtered out, yields ""
        // instead of an index error.
        return synchronized(mRandomTextList) {
            if (mRandomTextList.isEmpty()) {
                ""
            } else {
                mRandomTextList[Random.nextInt(mRandomTextList.size)]
            }
        }
    }

    /**
     * 选择界面删除图片
     */
    override fun onPhotoDeleted(index: Int) {
        val dataList = imageEntityDataList.value
        if (dataList == null) {
            return
        }
        // Negative indexes are not checked here.
        if (index >= dataList.size) {
            DefaultLogger.e(TAG, "onPhotoDeleted error -> index larger than dataList size")
            return
        }
        dataList.removeAt(index)
        // The same list object is mutated and posted, so observers get the list with the entry
        // already removed.
        imageEntityDataList.postValue(dataList)
        // Deleting an item after the selection leaves the index as is. Deleting before it shifts
        // the index down by one, and deleting the selected item resets to 0. For example, with 5
        // items, selected 3 and deleting 1, index 2 is selected, which is the same entity.
        if (index > currentPhotoIndex) {
            //删除的ImageEntity在选中的之后，不处理
            return
        }
        //删除的ImageEntity在选中之前或就是选中的，需要更新index
        updateCurrentSelectPhotoIndex(if (index == currentPhotoIndex) 0 else currentPhotoIndex - 1)
    }

    override fun getSelectedPicIdList(): ArrayList<String> {
        val list = arrayListOf<String>()
        val dataList = imageEntityDataList.value ?: return list
        // Ids are parsed as Long. Empty ids and values of 0 or less are skipped, so ["12", "",
        // "0"] gives ["12"].
        for (entity in dataList) {
            if (entity.id.isNullOrEmpty()) {
                continue
            }
            if (entity.id.toLong() > 0) {
                list.add(entity.id)
            }
        }
        return list
    }

    /**
     * 景深开关状态变化时
     */
    override fun onDofEnableChange(dofStatus: Boolean) {
        // Only photos that already have edit params get the flag. Photos without params are
        // untouched.
        imageEntityDataList.value?.forEach {
            it.editParam?.isDofEnable = dofStatus
        }
        if (!dofStatus) {
            stopImageSegmentJob()
            mToastPicPathCacheSet.clear()
        }
    }

    fun stopImageSegmentJob() {
        mSegmentJob?.cancel()
    }

    override fun needToastImageSegmentNotSupported(picPath: String): Boolean {
        // Returns true only the first time for each path since the set was last cleared.
        if (mToastPicPathCacheSet.contains(picPath)) {
            //已经提示过
            return false
        }
        mToastPicPathCacheSet.add(picPath)
        return true
    }

    override fun hasImageSegmentCache(imageEntity: ImageEntity): Boolean {
        return picWidgetSegmentMap.containsKey(imageEntity.picPath)
    }

    /**
     * 请求当前Pic的SegmentData
     */
    suspend fun requestImageSegmentData(imageEntity: ImageEntity): WidgetSegmentData? {
        // A cache hit returns at once without cancelling the running job.
        val resultData = if (picWidgetSegmentMap.containsKey(imageEntity.picPath)) {
            //包含缓存，直接取缓存
            picWidgetSegmentMap[imageEntity.picPath]
        } else {
            //取消掉上一个Job
            mSegmentJob?.cancel()
            // The dispatcher has one thread, so this block waits until any segmentation already
            // running there has returned.
            withContext(mSegmentDispatcher) {
                DefaultLogger.d(
                    TAG,
                    "requestImageSegmentData => start handle segment for ${imageEntity.picPath}"
                )
                // The check is repeated because the job just cancelled may have stored this path
                // while this block was waiting.
                val result = if (picWidgetSegmentMap.containsKey(imageEntity.picPath)) {
                    //等待期间可能已有缓存数据
                    picWidgetSegmentMap[imageEntity.picPath]
                } else {
                    //无缓存，进行分割
                    val cacheNoneSegmentData =
                        WidgetSegmentHelper.getInstance().getImageSegmentData(imageEntity.picPath)
                    picWidgetSegmentMap[imageEntity.picPath] = cacheNoneSegmentData
                    cacheNoneSegmentData
                }
                DefaultLogger.d(
                    TAG,
                    "requestImageSegmentData => get result without cache for ${imageEntity.picPath}"
                )
                result
            }
        }
        // After the result, a job is launched for the photos still uncached, with the current
        // photo first. This happens on both the cached and the uncached path, and the new job
        // replaces the stored reference.
        val nextSegmentImageEntity = getNextSegmentImageEntity()
        if (nextSegmentImageEntity != null) {
            mSegmentJob = viewModelScope.launch(mSegmentDispatcher) {
                DefaultLogger.d(TAG, "requestImageSegmentData => launch job for all photo")
                var interval = getNextSegmentImageEntity()
                // isActive is checked between images, so a cancel takes effect only after the
                // image being segmented finishes.
                while (interval != null && isActive) {
                    DefaultLogger.d(TAG, "interval handle segment for ${imageEntity.picPath}")
                    picWidgetSegmentMap[interval.picPath] =
                        WidgetSegmentHelper.getInstance()
                            .getImageSegmentData(interval.picPath)
                    interval = getNextSegmentImageEntity()
                }
            }
        } else {
            DefaultLogger.d(TAG, "requestImageSegmentData, no need launch segment job because all pic done")
        }
        DefaultLogger.d(TAG, "requestImageSegmentData => return segmentData for ${imageEntity.picPath}")
        return resultData
    }


    /**
     * Returns the current photo if it is uncached, otherwise the first uncached photo in list
     * order. It returns null when the list is unset or every path is cached, which ends the
     * segmentation loops.
     */
    fun getNextSegmentImageEntity(): ImageEntity? {
        val dataList = imageEntityDataList.value ?: return null
        val imageEntity = currentImageData.value
        if (imageEntity != null && !picWidgetSegmentMap.containsKey(imageEntity.picPath)) {
            //优先返回当前图片
            return imageEntity
        }
        for (entity in dataList) {
            if (picWidgetSegmentMap.containsKey(entity.picPath)) {
                //已处理
                continue
            }
            DefaultLogger.d(
                TAG,
                "getNextSegmentImageEntity return imageEntity[${entity.picPath}]"
            )
            return entity
        }
        DefaultLogger.d(TAG, "getNextSegmentImageEntity return null, all pic segmentData cached")
        return null
    }

    /**
     * 切换编辑图片
     */
    override fun updateCurrentSelectPhotoIndex(index: Int) {
        // Indexes outside 0 until size are logged and ignored, and so is an unset list.
        if (index < 0) {
            DefaultLogger.e(TAG, "updateCurrentSelectPhotoIndex => invalidate index $index")
            return
        }
        val dataList = imageEntityDataList.value
        if (dataList == null) {
            return
        }

        if (index >= dataList.size) {
            DefaultLogger.e(
                TAG,
                "updateCurrentSelectPhotoIndex => invalidate index $index larger than dataList size ${dataList.size}"
            )
            return
        }

        // With no current photo yet, the target gets default params before being selected.
        if (currentImageData.value == null) {
            if (dataList[index].editParam == null) {
                dataList[index].setDefaultEditorParam()
            }
        }

        val dataListSize = dataList.size
        // A first selection, or a stale index left after the list shrank, just adopts the index.
        // For example, with currentPhotoIndex -1, index 2 is selected directly.
        if (currentPhotoIndex < 0 || currentPhotoIndex >= dataListSize) {
            //第一次初始化
            currentPhotoIndex = index
            notifyCurrentImageEntityChange(dataList[index])
            return
        }
        // Re-selecting the same entity at the same index posts nothing.
        if (currentImageData.value == dataList[index] && currentPhotoIndex == index) {
            //点击的就是当前图
            return
        }
        //刷新当前选中图片
        val preImageEntity = currentImageData.value
        val newImageEntity = dataList[index]
        // A photo without params inherits a deep copy of the previous photo's params, so settings
        // carry over without being shared. If there is no previous photo with params, it gets
        // defaults.
        if (newImageEntity.editParam == null) {
            if (preImageEntity?.editParam != null) {
                newImageEntity.setEditorParam(preImageEntity.editParam.deepClone())
            } else {
                newImageEntity.setDefaultEditorParam()
            }
        }
        currentPhotoIndex = index
        notifyCurrentImageEntityChange(newImageEntity)
    }

    /**
     * 刷新Image EntityData
     */
    fun notifyCurrentImageEntityChange(imageEntity: ImageEntity?) {
        // Any non-null entity is posted with params. A null entity posts null.
        if (imageEntity?.editParam == null) {
            imageEntity?.setDefaultEditorParam()
        }
        currentImageData.postValue(imageEntity)
    }

    /**
     * 根据当前Intent数据，从UI控件收集数据保存到私有数据库
     */
    override suspend fun saveEditorParams() {
        // Nothing is saved while the list is unset.
        val dataList = imageEntityDataList.value ?: return
        // Nothing is saved unless currentPhotoIndex points inside the list. The current entity gets
        // default params first so the fallback in the loop below is not null.
        val currentImageEntity = dataList.getOrNull(currentPhotoIndex)?.apply {
            if (editParam == null) {
                setDefaultEditorParam()
            }
        } ?: return
        var definePutCurrentEditorParam = currentImageEntity.editParam
        val imageCropList = arrayListOf<String>()
        val picPathList = arrayListOf<String>()
        val picIdList = arrayListOf<String>()
        val paramList = arrayListOf<EditorParam>()

        //是否开启了景深效果
        var isDofEnable = false
        for (entity in dataList) {
            // Photos still without params are stored with the current photo's params. The
            // depth-of-field flag is ORed across all photos, so one enabled photo triggers
            // segmentation of every photo below.
            val putEditorParam = entity.editParam ?: definePutCurrentEditorParam!!
            isDofEnable = isDofEnable or putEditorParam.isDofEnable
            imageCropList.add(GalleryWidgetUtils.getCropInfoString(entity.cropInfo))
            picPathList.add(entity.picPath)
            picIdList.add(entity.id)
            paramList.add(putEditorParam)
        }
        // All three branches share this builder. The saved currentIndex is what loadDataFromDB
        // restores outside pre-edit.
        val dbEntityBuilder = CustomWidgetDBEntity.Builder()
            .setWidgetSize(widgetSize.value)
            .setPicPath(currentImageEntity.picPath)
            .setCurrentIndex(currentPhotoIndex)
            .setPicCropList(GalleryWidgetUtils.getDataListString(imageCropList))
            .setPicPathList(GalleryWidgetUtils.getDataListString(picPathList))
            .setPicIDList(GalleryWidgetUtils.getDataListString(picIdList))
            .setEditParam(GsonUtils.toJson(paramList))

        val dbManager = CustomWidgetDBManager.getInstance()
        if (mamlId.isEmpty()) {
            //非MAML Widget
            if (issPreEdit) {
                // 未添加到桌面的情况
                val entity = dataList[0]
                // The tag is generated once from widgetSize and the time in milliseconds. Later
                // saves reuse it, so they update the same row.
                if (preEditWidgetTag.isNullOrEmpty()) {
                    // 第一次保存
                    val time = System.currentTimeMillis()
                    preEditWidgetTag = "${widgetSize}_$time"
                }
                // The preview is rendered from the first photo in the list, not the current one.
                preEditWidgetPreviewPath = CustomWidgetUtil.saveWidgetPreviewBitmap(
                    entity,
                    preEditWidgetTag,
                    widgetSize
                )
                val newEntity = dbEntityBuilder
                    .setWidgetTag(preEditWidgetTag)
                    .setEditPreviewPath(preEditWidgetPreviewPath)
                    .build()
                // The row is added or updated depending on whether the tag already exists, so
                // repeated saves never duplicate it.
                if (dbManager.findWidgetEntityByWidgetTag(newEntity.widgetTag) == null) {
                    dbManager.add(newEntity)
                } else {
                    dbManager.updateByWidgetTag(newEntity, preEditWidgetTag)
                }
                DefaultLogger.i(
                    TAG,
                    "save entity to DB finish, widgetTag[$preEditWidgetTag]"
                )
            } else {
                // 用户添加到桌面保存
                val newEntity = dbEntityBuilder
                    .setWidgetId(appWidgetId)
                    .build()
                // The row is added or updated depending on whether the app widget id already has
                // one.
                if (dbManager.findWidgetEntityByAppWidgetId(appWidgetId) == null) {
                    dbManager.add(newEntity)
                } else {
                    dbManager.update(newEntity, appWidgetId)
                }
                DefaultLogger.i(
                    TAG,
                    "save entity to DB finish, appWidgetId[$appWidgetId]"
                )
                GalleryWidgetUtils.updateCustomWidgetStatus(appWidgetId, widgetSize)
            }
        } else {
            //MAML Widget
            val dbEntity = dbManager.findWidgetEntityByMamlId(mamlId)
            dbEntityBuilder.setMamlId(mamlId).setUpdateTime(0)
            if (dbEntity == null) {
                //第一次编辑
                dbManager.add(dbEntityBuilder.build())
            } else {
                // The render cache under the old row's key is removed before the update. The cache
                // key itself is carried over to the new row.
                MamlWidgetUtil.deleteCache(
                    MamlWidgetUtil.generateCacheKey(
                        dbEntity.rowId,
                        WidgetType.CUSTOM,
                        widgetSize,
                        dbEntity.cacheKey
                    )
                )
                dbEntityBuilder.setCacheKey(dbEntity.cacheKey)
                dbManager.update(dbEntityBuilder.build(), mamlId)
            }
            DefaultLogger.i(TAG, "save entity to DB finish, mamlId[$mamlId]")
            // The widget is refreshed only after the DB write, so it reads the saved params.
            MamlWidgetUpdater.refreshWidget(mamlId, "edit_image_save")
        }

        if (isDofEnable) {
            //开启景深后，对数据源全部图片进行丽影分割
            withContext(mSegmentDispatcher) {
                if (getNextSegmentImageEntity() != null) {
                    while (true) {
                        // Each pass adds one key, so the loop ends once every path in the list is
                        // cached.
                        val interval = getNextSegmentImageEntity() ?: break
                        picWidgetSegmentMap[interval.picPath] =
                            WidgetSegmentHelper.getInstance()
                                .getImageSegmentData(interval.picPath)
                    }
                } else {
                    DefaultLogger.d(
                        TAG,
                        "saveEditorParams => no need launch segment job because all pic done"
                    )
                }
            }
        } else {
            DefaultLogger.d(
                TAG,
                "saveEditorParams => no need launch segment job because dofEnable is false"
            )
        }
    }

    fun statisticsPageShow() {
        // Support is reported as true only if the init check has already posted true.
        WidgetStatisticsHelper.statisticsWidgetEditorInit(
            deviceSupportSegment.value == true,
            widgetSize,
            imageEntityDataList.value?.size ?: 0,
            fromStatus, imageEntityDataList.value
        )
    }

    /** The next random text becomes the current photo's text. */
    override suspend fun loadRandomText(context: Context?): String? =
        getNextRandomWidgetText().also { onWidgetTextChanged(it) }

    /** The current photo's subject (from the segment data), decoded as the editor shows the photo. */
    override suspend fun loadImageSegmentTask(context: Context, imageEntity: ImageEntity): Bitmap? {
        // This may also launch the background job that segments the other photos.
        val segmentData = requestImageSegmentData(imageEntity)
        // A missing segment or one without a result yields null.
        if (segmentData?.hasResult() != true) {
            return null
        }
        // The segment bitmap file is decoded with its orientation applied, at twice the screen
        // width.
        return GalleryWidgetUtils.getCropBitmapFitOrientation(
            segmentData.segmentBitmapFilePath,
            WidgetEditorManager.getRegionRect(null),
            ScreenUtils.getScreenWidth() * 2,
            true
        )
    }

    override fun onWidgetTextChanged(txt: String?) {
        // The text goes into the current photo's params only. Nothing happens if there is no
        // current photo or it has no params.
        currentImageData.value?.apply {
            editParam?.setText(txt)
        }
    }

    /**
     * Helper resources are released, any pending background segmentation is cancelled and its
     * thread shut down before the scope is cleared.
     */
    override fun onCleared() {
        // The background job is cancelled and the segment thread is closed before
        // super.onCleared(), so no segmentation is left queued once the scope is gone.
        WidgetSegmentHelper.getInstance().release()
        mSegmentJob?.cancel()
        mSegmentDispatcher.close()
        super.onCleared()
    }
}
