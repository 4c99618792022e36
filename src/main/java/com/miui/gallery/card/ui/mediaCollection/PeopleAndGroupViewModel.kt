package com.miui.gallery.card.ui.mediaCollection

import android.text.TextUtils
import android.view.MenuItem
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miui.gallery.card.model.BaseMedia
import com.miui.gallery.cloud.peopleface.FaceDataManager
import com.miui.gallery.model.PeopleContactInfo
import com.miui.gallery.util.BuildUtil
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.mediaeditor.api.MediaEditorApiHelper
import com.miui.mediaeditor.utils.MediaEditorUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The state of a person's, a pet's or a people group's page: who it is (name, relation, ids), its
 * media (the faces of the person, or the photos of the group, newest first), the slide show made of
 * them, face mode (tiles cropped to the face) and whether the media editor can play them as an album.
 */
class PeopleAndGroupViewModel : ViewModel() {

    var isPeopleGroupAlbum = false
    val name = MutableLiveData<String?>()
    val relation = MutableLiveData<PeopleContactInfo.Relation?>()
    var groupId = ""
    var groupServerId = ""
    var groupLocalId = -1L
    var coverId = ""
    var mFromType = -1

    val mediaList = MutableLiveData<List<PeopleAndGroupMediaCollectionInfo>>()
    /** The media of the slide show and of the editor's album, in the order of [mediaList]. */
    var sliderMediaInfoList: List<BaseMedia> = emptyList()
        private set
    val isSupportMediaEditor = MutableLiveData<Boolean>()
    val faceModeEnabled = MutableLiveData(false)
    /**
     * Whether the header has scrolled away, so that the action bar shows the title; false from the start, as the
     * name and relation observers read it before the fragment's posted starting value arrives.
     */
    val isShowBg = MutableLiveData(false)
    /** Set when the media editor is to open with this page's media. */
    val mJumpEditingPage = MutableLiveData(false)
    /** Whether face mode can be offered: some medium has a face region (none has on a group's page). */
    val mIsAllNullFaceRegionRectF = MutableLiveData(false)

    private val repository = PeopleAndGroupRepositoryImpl()

    val albumName: String
        get() = name.value ?: ""

    val relationText: String
        get() = relation.value?.relationText ?: ""

    /**
     * Reads the person's name again (a rename elsewhere, a merge); a group keeps the name it came
     * with.
     */
    fun refreshPeopleInfo() {
        if (isPeopleGroupAlbum || TextUtils.isEmpty(groupId)) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            val faceName = FaceDataManager.queryClusterFaceNameByLocalId(groupId)
            if (!TextUtils.isEmpty(faceName)) {
                name.postValue(faceName)
            }
        }
    }

    /**
     * Loads the page's media off the main thread; with [jumpToEditor] the media editor opens with
     * them when it can.
     */
    fun updateData(jumpToEditor: Boolean = false) {
        viewModelScope.launch(Dispatchers.IO) {
            val list = if (isPeopleGroupAlbum) {
                repository.queryPeopleGroupCollections(groupId)
            } else {
                repository.queryPeopleMediaCollections(groupId)
            }
            DefaultLogger.d(TAG, "updateData: ${list.size} media for $groupId")
            sliderMediaInfoList = list.map {
                MediaCollectionSliderMediaInfo(getMediaPath(it), it.sha1, it.mediaId)
            }
            mIsAllNullFaceRegionRectF.postValue(!isPeopleGroupAlbum && list.any { hasFaceRegion(it) })
            mediaList.postValue(list)
            if (jumpToEditor) {
                withContext(Dispatchers.Main) {
                    checkMediaEditorStatus(true)
                }
            }
        }
    }

    /** After faces or photos left the page: its media and the person's name are read again. */
    fun updateDataAndPostEvent() {
        updateData()
        refreshPeopleInfo()
    }

    /**
     * Whether the media editor can play this page's media as an album; with [jumpToEditor] (the
     * originals are on the device, or the editor was just installed) it opens when it can.
     */
    fun checkMediaEditorStatus(jumpToEditor: Boolean = false) {
        viewModelScope.launch {
            val isSupport = withContext(Dispatchers.IO) {
                (jumpToEditor || MediaEditorUtils.isMediaEditorAvailable()) &&
                        !BuildUtil.isMiuiLiteV2() && !MediaEditorApiHelper.isNotSupportMediaEditor()
            }
            isSupportMediaEditor.value = isSupport
            if (jumpToEditor && isSupport && sliderMediaInfoList.isNotEmpty()) {
                mJumpEditingPage.value = true
            }
        }
    }

    /** Merging is offered while another person (or pet) is there to merge with. */
    fun ensureShowMergeItem(item: MenuItem?, isPet: Boolean) {
        if (item == null) {
            return
        }
        viewModelScope.launch {
            val hasOther = withContext(Dispatchers.IO) {
                PeopleDBUtils.hasOtherClusterByType(groupId.takeIf { it.isNotEmpty() }, isPet)
            }
            item.isVisible = hasOther
        }
    }

    fun getMediaPath(info: PeopleAndGroupMediaCollectionInfo): String? {
        return if (!TextUtils.isEmpty(info.localFile)) info.localFile else info.thumbnailFile
    }

    private fun hasFaceRegion(info: PeopleAndGroupMediaCollectionInfo): Boolean {
        return info.rightBottomX > info.leftTopX && info.rightBottomY > info.leftTopY
    }

    companion object {
        private const val TAG = "PeopleAndGroupViewModel"
    }
}
