package com.miui.gallery.gallerywidget.custom.viewmodel

import android.content.Intent
import android.graphics.Rect
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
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
}
