package com.miui.gallery.gallerywidget.custom.viewmodel

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.signature.ObjectKey
import com.miui.gallery.util.StaticContext
import com.miui.gallery.arch.viewmodel.BaseViewModel
import com.miui.gallery.gallerywidget.common.IWidgetProviderConfig
import com.miui.gallery.gallerywidget.common.WidgetStatisticsHelper
import com.miui.gallery.gallerywidget.ui.editor.contract.IWidgetEditorContract
import com.miui.gallery.gallerywidget.ui.editor.entity.EditorParam
import com.miui.gallery.gallerywidget.ui.editor.entity.ImageEntity
import com.miui.gallery.glide.util.DefaultLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException

/**
 * Subclasses supply initData and saveEditorParams; this class parses the launch intent and holds
 * the editor state.
 */
abstract class CustomWidgetEditorViewModel : BaseViewModel() {
    var appWidgetId = -1
        private set
    var mamlId = ""
        private set
    var widgetSize: (IWidgetProviderConfig.WidgetSize) = IWidgetProviderConfig.WidgetSize.SIZE_2_2
        private set
    var issPreEdit = false
        private set
    var preEditWidgetTag: String? = null
    var preEditWidgetPreviewPath: String? = null
    var widgetRect: Rect? = null
        private set
    var pickerRect: Rect? = null
        private set
    lateinit var mLaunchIntent: Intent
    var fromStatus = "selectedimages_ture"

    /**
     * all selected image data list
     */
    val imageEntityDataList = MutableLiveData<ArrayList<ImageEntity>>()

    /**
     * current editor image data
     */
    val currentImageData = MutableLiveData<ImageEntity>()

    /**
     * save editor params finish flag
     */
    val saveFinishFlag = MutableLiveData<Boolean>()
    abstract fun initData()
    abstract suspend fun saveEditorParams()

    fun parseArguments(intent: Intent) {
        // A repeated call with the same intent returns early, so initData does not run twice for
        // one launch.
        if (::mLaunchIntent.isInitialized && mLaunchIntent == intent) {
            DefaultLogger.d("CustomWidgetEditorViewModel", "intent did not change, skip parse arguments")
            return
        }
        appWidgetId = intent.getIntExtra("gallery_app_widget_id", -1)
        mamlId = intent.getStringExtra("localId") ?: ""
        // A missing size falls back to SIZE_2_2, the same as the field's initial value.
        widgetSize = intent.getSerializableExtra("gallery_app_widget_size", IWidgetProviderConfig.WidgetSize::class.java)
                ?: IWidgetProviderConfig.WidgetSize.SIZE_2_2
        issPreEdit = intent.getBooleanExtra("is_pre_edit_widget", false)
        preEditWidgetTag = intent.getStringExtra("widgetTag")
        widgetRect = intent.getParcelableExtra("miuiWidgetScreenBound", Rect::class.java)
        pickerRect = intent.getParcelableExtra("miuiContentContainerScreenBound", Rect::class.java)
        // Stored only after every field has been read, so an intent that is skipped later has
        // already been fully applied.
        mLaunchIntent = intent

        DefaultLogger.d("CustomWidgetEditorViewModel", "parseArguments => appWidgetId[$appWidgetId], widgetSize[" +
                "$widgetSize], isPreEdit[$issPreEdit], widgetTag[$preEditWidgetTag], mamlId[$mamlId]")
        // Runs last so subclasses see the values parsed above.
        initData()
    }

    fun onFontTypeChange(fontTypeEnum: IWidgetEditorContract.WidgetFontTypeEnum) {
        // Edits the current entity's EditorParam in place without emitting a new LiveData value.
        // Nothing happens when no image is current.
        val editorParam = currentImageData.value?.editParam
        editorParam?.fontTypeEnumValue = fontTypeEnum.value
    }

    fun onFontColorChange(colorType: Int) {
        val editorParam = currentImageData.value?.editParam
        editorParam?.fontColorEnumValue = colorType
    }

    fun onTextPositionChange(textPositionEnum: IWidgetEditorContract.WidgetTextPositionEnum) {
        val editorParam = currentImageData.value?.editParam
        editorParam?.textPositionEnumValue = textPositionEnum.value
    }

    fun getCurrentImageEditorParam(): EditorParam? {
        return currentImageData.value?.editParam
    }

    fun updateCurrentImageEntityCropInfo(cropInfo: FloatArray) {
        // Does nothing when there is no current image.
        currentImageData.value?.cropInfo = cropInfo
    }

    /**
     * 保存耗时不足300ms时补足等待，再通知保存完成
     */
    fun save() {
        // Runs on the IO dispatcher, so the flag is set with postValue rather than setValue.
        viewModelScope.launch(Dispatchers.IO) {
            val startTime = System.currentTimeMillis()
            // If this throws, the code below is skipped and saveFinishFlag is never posted.
            saveEditorParams()
            val endTime = System.currentTimeMillis()
            val timeCostMillis = endTime - startTime
            // For example, a save taking 120 ms waits another 180 ms. A save of 300 ms or more
            // posts at once.
            if (timeCostMillis < 300L) {
                delay(300L - timeCostMillis)
            }
            saveFinishFlag.postValue(true)
        }
    }
    fun statisticsPageBack() {
        WidgetStatisticsHelper.statisticsWidgetEditorBack(fromStatus, widgetSize)
    }

    /** The current photo's text parameters, as the pages read them. */
    val currentImageEditorParam: EditorParam?
        @JvmName("currentImageEditorParamValue") get() = getCurrentImageEditorParam()

    /** The device can cut out a photo's subject, so the depth switch shows. Pages without depth keep false. */
    open val deviceSupportSegment: MutableLiveData<Boolean> = MutableLiveData(false)

    /** Set once the launch data is in the editor (for the page's init statistics). */
    val isLoadedInitData = MutableLiveData<Boolean>()

    /** Set when the picker added photos (for the add statistics). */
    val isAddedImage = MutableLiveData<Boolean>()

    /** The user moved the crop frame in this session: a newly loaded photo keeps it. */
    private var mUserEditCrop = false

    /** Glide signatures of the photos shown, by path: a file changed on disk gets a new one. */
    private val mGlideSignatureCache = HashMap<String, ObjectKey>()

    fun onEditCropChanged() {
        mUserEditCrop = true
    }

    fun hasUserEditCrop(): Boolean = mUserEditCrop

    /**
     * The signature that keys the photo's decoded bitmap: its path with the file's last change,
     * kept per path while the file stays the same.
     */
    fun getGlideSignatureCache(picPath: String?): ObjectKey? {
        if (picPath.isNullOrEmpty()) {
            return null
        }
        val lastModified = File(picPath).lastModified()
        val cached = mGlideSignatureCache[picPath]
        if (cached != null && cached.toString().endsWith("_$lastModified")) {
            return cached
        }
        return ObjectKey("${picPath}_$lastModified").also { mGlideSignatureCache[picPath] = it }
    }

    /**
     * The editor reads the photo from a private copy (cacheFilePath): it is made from the photo's
     * file when there is none yet or it has gone.
     */
    fun checkAndCopyImageIfNeeded(imageEntity: ImageEntity) {
        val cachePath = imageEntity.cacheFilePath
        if (!cachePath.isNullOrEmpty() && File(cachePath).exists()) {
            return
        }
        val source = imageEntity.picPath?.let { File(it) }
        if (source == null || !source.isFile) {
            DefaultLogger.w("CustomWidgetEditorViewModel", "checkAndCopyImageIfNeeded => no file for ${imageEntity.picPath}")
            return
        }
        val folder = File(StaticContext.sGetAndroidContext().cacheDir, "widget_editor")
        folder.mkdirs()
        val target = File(folder, "${source.absolutePath.hashCode()}_${source.name}")
        try {
            source.copyTo(target, overwrite = true)
            imageEntity.cacheFilePath = target.absolutePath
        } catch (e: IOException) {
            DefaultLogger.e("CustomWidgetEditorViewModel", "checkAndCopyImageIfNeeded => copy failed: $e")
        }
    }

    /** Saves the editor at the frame's scale to the widget (1.0: the frame is the widget's size). */
    fun saveEditorParams(cropScale: Float) {
        DefaultLogger.d("CustomWidgetEditorViewModel", "saveEditorParams at crop scale $cropScale")
        save()
    }

    /** The photos the picker returned become the editor's photos; the one-photo pages take theirs their own way. */
    open fun loadImageEntityListDataFromPicker(pickerIntent: Intent) {
        DefaultLogger.d("CustomWidgetEditorViewModel", "loadImageEntityListDataFromPicker => not a photo list page")
    }

    /** The ids of the editor's photos (handed to the picker as picked already). */
    open fun getSelectedPicIdList(): ArrayList<String> {
        val id = currentImageData.value?.id
        return if (id.isNullOrEmpty()) arrayListOf() else arrayListOf(id)
    }

    /** The next random text for the widget, set as the current photo's text; pages without random texts give none. */
    open suspend fun loadRandomText(context: Context?): String? = null

    open fun onWidgetTextChanged(txt: String?) {
        currentImageData.value?.editParam?.setText(txt)
    }

    open fun onDofEnableChange(dofStatus: Boolean) {
        currentImageData.value?.editParam?.isDofEnable = dofStatus
    }

    /** Another photo of the strip becomes the one edited; a one-photo page has no other. */
    open fun updateCurrentSelectPhotoIndex(index: Int) {
        DefaultLogger.d("CustomWidgetEditorViewModel", "updateCurrentSelectPhotoIndex => one photo page, index $index")
    }

    /** A photo left the strip; a one-photo page has no strip. */
    open fun onPhotoDeleted(index: Int) {
        DefaultLogger.d("CustomWidgetEditorViewModel", "onPhotoDeleted => one photo page, index $index")
    }

    open fun hasImageSegmentCache(imageEntity: ImageEntity): Boolean = false

    open fun needToastImageSegmentNotSupported(picPath: String): Boolean = false

    /** The photo's subject cut out for the depth layer; pages without depth have none. */
    open suspend fun loadImageSegmentTask(context: Context, imageEntity: ImageEntity): Bitmap? = null
}
