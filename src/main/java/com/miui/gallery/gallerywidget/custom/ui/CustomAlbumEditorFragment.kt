/*
 * Lets the user edit one custom album widget image. Picking a photo hands the returned intent to
 * the view model, and loadImageEntity decodes a cropped bitmap off the main thread. It then
 * restores the saved title switch, crop area and text style onto the editor plugin. Title switch
 * changes update the view model first, and the plugin then reads the current param back from it.
 * imageLoadingProgressShow disables the album picker and title controls while show is true.
 */
package com.miui.gallery.gallerywidget.custom.ui

import android.app.Activity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.miui.gallery.R
import com.miui.gallery.gallerywidget.common.GalleryWidgetUtils
import com.miui.gallery.gallerywidget.custom.viewmodel.CustomAlbumEditorViewModel
import com.miui.gallery.gallerywidget.ui.editor.WidgetEditorManager
import com.miui.gallery.gallerywidget.ui.editor.entity.EditorParam
import com.miui.gallery.gallerywidget.ui.editor.entity.ImageEntity
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.util.ScreenUtils
import com.miui.gallery.util.throttleClick
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import miuix.slidingwidget.widget.SlidingButton

class CustomAlbumEditorFragment : CustomWidgetEditorFragment<CustomAlbumEditorViewModel>() {
    override val mViewModel: CustomAlbumEditorViewModel by viewModels()
    val mSelectAlbumContainer: ConstraintLayout by lazy {
        mContentView.findViewById(R.id.ll_album_select_container)
    }
    val mTitleSwitchContainer: ConstraintLayout by lazy {
        mContentView.findViewById(R.id.ll_show_title_switch_container)
    }
    val mSbTitle: SlidingButton by lazy {
        mContentView.findViewById(R.id.sb_widget_editor_show_title)
    }

    /**
     * Only RESULT_OK results with non-null data reach the view model, so a cancelled pick leaves
     * the current image as it is.
     */
    private val mPhotoPickerResultLauncher = this.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.let {
                mViewModel.loadImageEntityDataFromPicker(it)
            }
        }
    }

    override fun initCustomView() {
        // Tapping the whole row clicks the switch, so the row and the switch both end in the same
        // checked-change listener.
        mTitleSwitchContainer.setOnClickListener {
            mSbTitle.performClick()
        }
        mSbTitle.setOnPerformCheckedChangeListener { _, isChecked ->
            onCurrentImageTitleEnableChange(isChecked)
        }
        mSelectAlbumContainer.throttleClick {
            mPhotoPickerResultLauncher.launch(GalleryWidgetUtils.getPickGalleryIntent(it.context))
        }
    }

    override fun initCustomLiveDataObserver() {
    }

    /**
     * A null entity or an empty picPath only logs an error and returns, leaving the current bitmap
     * and any running load job untouched.
     */
    override fun loadImageEntity(imageEntity: ImageEntity?) {
        if (imageEntity ==null) {
            DefaultLogger.e(TAG, "loadPicture fail => imageEntity is null")
            return
        }
        if (imageEntity.picPath.isNullOrEmpty()) {
            DefaultLogger.e(TAG, "loadPicture fail => picPath invalidate")
            return
        }
        DefaultLogger.d(TAG, "start loadImageEntity for pic[%s]", imageEntity.picPath)

        // Cancelling the previous job stops an earlier, slower load from overwriting the bitmap of
        // a newer pick.
        mLoadingImageEntityJob?.cancel()
        mLoadingImageEntityJob = lifecycleScope.launch {
            toggleImageLoadingProgressShow(true)
            // The old bitmap is cleared and the plugin stopped before decoding, so the previous
            // image is neither shown nor edited during the load.
            mEditorView.setBitmap(null)
            mWidgetEditorPlugin.stop()
            DefaultLogger.d(TAG, "loadPhotoTask for ${imageEntity.picPath} start")
            // Decoding runs on the IO dispatcher with a target width of twice the screen width; on
            // a 1080-pixel-wide screen that is 2160.
            val loadBitmap = withContext(Dispatchers.IO) {
                GalleryWidgetUtils.getCropBitmapFitOrientation(imageEntity.picPath,
                    WidgetEditorManager.getRegionRect(null),
                    ScreenUtils.getScreenWidth() * 2)
            }
            DefaultLogger.d(TAG, "loadPhotoTask for ${imageEntity.picPath} finish")
            hideAllLoadingDialog()
            if (loadBitmap != null) {
                //restore switch status
                mSbTitle.setChecked(imageEntity.isTitleEnable)
                mEditorView.setBitmap(loadBitmap)
                //restore param config
                val currentImageEditorParam = mViewModel.currentImageEditorParam
                mWidgetEditorPlugin.updateEditorParam(currentImageEditorParam, imageEntity.isTitleEnable)
                mWidgetEditorPlugin.adjustCropArea()
                // Saved crop info replaces the area from adjustCropArea only when it is non-null
                // and non-empty.
                if (imageEntity.cropInfo?.isNotEmpty() == true) {
                    DefaultLogger.w(TAG, "imageEntity.cropInfo[${imageEntity.cropInfo.contentToString()}]")
                    mWidgetEditorPlugin.setImageCropInfo(imageEntity.cropInfo)
                }
                mWidgetEditorPlugin.start()
                //restore last selected text style
                imageEntity.editParam?.also { editParam ->
                    mWidgetFontTypeAdapter.setSelectedItem(editParam.widgetFontTypeEnum)
                    // The color is rebuilt from the saved HSL lightness and written into
                    // fontColorList at the saved index before that index is selected. The selected
                    // swatch then shows the restored shade.
                    val color = editParam.widgetFontColorEnum.getColorByHSLLightness(editParam.fontColorHSLLightness)
                    fontColorList[editParam.fontColorEnumValue] = color
                    mWidgetFontColorAdapter.setSelectedItem(editParam.fontColorEnumValue)
                    mWidgetTextPositionAdapter.setSelectedItem(editParam.widgetTextPositionEnum)
                    // editParamChanged is empty in this class, so this call has no effect here.
                    editParamChanged(editParam)
                }
            } else {
                onLoadPictureFailed()
            }
        }
    }

    override fun imageLoadingProgressShow(show: Boolean) {
        mSelectAlbumContainer.isEnabled = !show
        mSbTitle.isEnabled = !show
        mTitleSwitchContainer.isClickable = !show
    }

    /**
     * The view model is updated first so that currentImageEditorParam already reflects isEnable
     * when the plugin reads it.
     */
    fun onCurrentImageTitleEnableChange(isEnable : Boolean) {
        mViewModel.onTitleEnableChange(isEnable)
        mWidgetEditorPlugin.updateEditorParam(mViewModel.currentImageEditorParam, isEnable)
    }

    override fun editParamChanged(editorParam: EditorParam) {
    }

    override fun getOptionsLayoutResId(): Int = R.layout.layout_custom_widget_album_options

    companion object {
        private const val TAG = "CustomAlbumEditorFragment"

        /**
         * Returns a new fragment on each call, with no arguments set.
         */
        fun getInstance(): CustomAlbumEditorFragment {
            return CustomAlbumEditorFragment()
        }
    }
}
