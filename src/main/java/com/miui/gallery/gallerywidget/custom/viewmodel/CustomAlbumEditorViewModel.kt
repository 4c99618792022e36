/*
 * Loads, edits and saves the state of a custom album widget. initData runs on the IO dispatcher
 * and picks its source from the launch intent: album picker extras when opened from the maml
 * editor, otherwise the database row for mamlId. The resulting ImageEntity is posted to
 * currentImageData on the main thread. A later picker result mutates the entity already held
 * there, or builds a new one. saveEditorParams writes the current entity to the database under
 * mamlId and then asks the launcher widget to refresh.
 */
package com.miui.gallery.gallerywidget.custom.viewmodel

import android.content.Intent

import androidx.lifecycle.viewModelScope

import com.miui.gallery.gallerywidget.common.CustomWidgetUtil
import com.miui.gallery.gallerywidget.common.MamlWidgetUpdater
import com.miui.gallery.gallerywidget.db.CustomAlbumWidgetDBEntity
import com.miui.gallery.gallerywidget.db.CustomAlbumWidgetDBManager
import com.miui.gallery.gallerywidget.ui.editor.entity.AlbumParam
import com.miui.gallery.gallerywidget.ui.editor.entity.ImageEntity
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.util.GsonUtils

import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CustomAlbumEditorViewModel: CustomWidgetEditorViewModel() {

    companion object {
        private const val TAG = "CustomAlbumEditorViewModel"
    }

    override fun initData() {
        viewModelScope.launch(Dispatchers.IO) {
            val tempValue: ImageEntity
            if (mLaunchIntent.getBooleanExtra("is_from_maml_editor", false)) {
                fromStatus = "selectedimages_null"
                tempValue = loadDataForAlbumPicker(mLaunchIntent)
            } else {
                fromStatus = "selectedimages_ture"
                tempValue = loadDataFromDB()
            }
            withContext(Dispatchers.Main) {
                currentImageData.value = tempValue
            }
        }
    }

    /**
     * Called from the IO coroutine in initData. If no row matches mamlId, it returns a blank
     * ImageEntity with no album parameters.
     */
    fun loadDataFromDB(): ImageEntity {
        // 从数据库查找
        val entity = CustomAlbumWidgetDBManager.getInstance().findWidgetEntityByMamlId(mamlId)
        if (entity == null) {
            DefaultLogger.e(TAG, "loadDataFromDB => no customAlbumWidgetDBEntity found for mamlId[$mamlId]")
            return ImageEntity()
        }
        return ImageEntity().apply {
            picPath = entity.picPath
            id = entity.picId.toString()
            setEditorParam(CustomWidgetUtil.getEditorParam(entity))
            setTitleEnable(entity.isShowTitle)
            createAlbumParam(entity.albumType, entity.albumId.toString())
            // Runs last so the crop check sees the picture and album just set, measured against
            // the current widgetSize.
            CustomWidgetUtil.checkIfAdjustImageEntityCropInfo(this, widgetSize)
        }
    }

    fun loadImageEntityDataFromPicker(pickerIntent: Intent) {
        viewModelScope.launch(Dispatchers.IO) {
            val tempValue = loadDataForAlbumPicker(pickerIntent)
            withContext(Dispatchers.Main) {
                currentImageData.value = tempValue
            }
        }
    }

    /**
     * All five extras are required, and a cover id of 0 counts as missing. The title only has to
     * be non-null, so an empty title passes. On any failure a blank ImageEntity is returned.
     */
    fun loadDataForAlbumPicker(intent: Intent): ImageEntity {
        val type  = intent.getStringExtra("albumType")
        val id = intent.getStringExtra("albumId")
        val title = intent.getStringExtra("albumTitle")
        val coverId = intent.getLongExtra("albumCoverId", 0)
        val coverPath = intent.getStringExtra("albumCoverPath")
        if (type.isNullOrEmpty() || id.isNullOrEmpty() ||
            title == null || coverId == 0L || coverPath.isNullOrEmpty()) {
            DefaultLogger.d(TAG, "load error => type[$type], id[$id], title[$title], coverId[$coverId], coverPath[$coverPath]")
            return ImageEntity()
        }
        // An existing entity is changed in place and returned. Assigning it to currentImageData
        // afterwards re-emits the same instance, and its existing editor params and title setting
        // carry over.
        val tempValue = currentImageData.value?.apply {
            DefaultLogger.d(TAG, "data changed => type[$type], id[$id], cover[$coverId]")
            // 修改ImageEntity数据
            this.picPath = coverPath
            this.id = coverId.toString()
            editParam?.setText(title)
            this.createAlbumParam(type, id)
            // The stored crop described the previous cover, so it is cleared before
            // checkIfAdjustImageEntityCropInfo works out the crop for the new picture.
            this.setCropInfo(null)
            CustomWidgetUtil.checkIfAdjustImageEntityCropInfo(this, widgetSize)
        } ?: ImageEntity().apply {
            DefaultLogger.d(TAG, "first load data => type[$type], id[$id]")
            this.picPath = coverPath
            this.id = coverId.toString()
            // Defaults are created before setText. Without them editParam could be null and the
            // title would be skipped by the safe call.
            setDefaultEditorParam(false)
            editParam?.setText(title)
            this.createAlbumParam(type, id)
            CustomWidgetUtil.checkIfAdjustImageEntityCropInfo(this, widgetSize)
        }
        return tempValue
    }

    fun onTitleEnableChange(enable: Boolean) {
        // This mutates the held entity without reassigning currentImageData, so LiveData observers
        // are not notified of the change.
        currentImageData.value?.setTitleEnable(enable)
    }

    /**
     * Does nothing when currentImageData is null. Otherwise it requires albumParam to be set, and
     * both the picture id and the album id must parse as Long.
     */
    override suspend fun saveEditorParams() {
        this.currentImageData.value?.let {
            val editorParam = it.editParam
            val albumParam: AlbumParam? = it.albumParam
            val builder = CustomAlbumWidgetDBEntity.Builder()
                .setWidgetSize(widgetSize.value).setAlbumType(albumParam!!.albumType).setAlbumId(albumParam.albumId.toLong())
                .setPicId(it.id.toLong()).setPicPath(it.picPath)
                .setEditParam(GsonUtils.toJson(editorParam))
                .setUpdateTime(Calendar.getInstance().timeInMillis)
            val mgr = CustomAlbumWidgetDBManager.getInstance()
            val albumWidgetDBEntity = builder.setMamlId(mamlId).build()
            // mamlId identifies the row, so a widget that has been saved before is updated rather
            // than inserted a second time.
            if (mgr.findWidgetEntityByMamlId(mamlId) == null) {
                mgr.add(albumWidgetDBEntity)
            } else {
                mgr.update(albumWidgetDBEntity, mamlId)
            }
            // The refresh comes after the database write so the launcher widget reloads the row
            // that was just saved.
            DefaultLogger.i(TAG, "save entity to DB finish, mamlId[$mamlId]")
            //保存数据后通知桌面刷新
            MamlWidgetUpdater.refreshWidget(mamlId, "edit_collection_save")

        }
    }
}
