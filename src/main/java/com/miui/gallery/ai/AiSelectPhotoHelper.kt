package com.miui.gallery.ai

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.miui.gallery.GalleryApp
import com.miui.gallery.ai.activity.AiImageProgressActivity
import com.miui.gallery.ai.bean.AiCloudPhotoItem
import com.miui.gallery.ai.bean.AiUploadBaseImageInfo
import com.miui.gallery.ai.utils.AiGalleryUtil
import com.miui.gallery.ai.utils.IntentUtils
import com.miui.gallery.ai.viewmodel.AiSelectPhotoViewModel
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.logger.DefaultLogger
import java.lang.ref.WeakReference

/**
 * The photo choice's work for AiSelectPhotoViewModel: the ids that the picker handed back, the photos that an image
 * being updated already used, whether a photo holds a face that can't make an AI image (none, or more than one), the
 * picker for more photos and the jump to the creation with the chosen photos.
 */
class AiSelectPhotoHelper(private val viewModel: AiSelectPhotoViewModel) {
    private var mActivity: WeakReference<FragmentActivity>? = null
    private val mFaceCounts = HashMap<Long, Int>()

    fun init(activity: FragmentActivity) {
        mActivity = WeakReference(activity)
    }

    fun release() {
        mActivity = null
        mFaceCounts.clear()
    }

    /** The ids ("1,2,3") of the photos that the picker handed back: its result uris, else its media ids. */
    fun getResultIds(bundle: Bundle): String {
        @Suppress("DEPRECATION")
        val uris = bundle.get("pick-result-data") as? ArrayList<*>
        val ids = uris?.mapNotNull { (it as? Uri ?: Uri.parse(it.toString())).lastPathSegment?.toLongOrNull() }
            ?: bundle.getStringArrayList("extra_pick_media_id")?.mapNotNull { it.toLongOrNull() }
            ?: emptyList()
        return TextUtils.join(",", ids)
    }

    /** The photos that the image being updated was made from (their sha256, as the manager page hands them). */
    fun getExistMediaIds(bundle: Bundle?): List<AiCloudPhotoItem> {
        val trainId = bundle?.getString("trainId", "") ?: ""
        @Suppress("DEPRECATION")
        val hashes = bundle?.get("image_use_media_ids") as? Collection<*> ?: return emptyList()
        return hashes.mapIndexedNotNull { index, hash ->
            hash?.toString()?.takeIf { it.isNotEmpty() }?.let { AiCloudPhotoItem(index, it, trainId, 0) }
        }
    }

    /** True when the gallery's face table holds no face or more than one face of the photo. */
    fun hasIllegalFace(photoId: Long): Boolean {
        val count = mFaceCounts.getOrPut(photoId) {
            SafeDBUtil.safeQuery(
                GalleryApp.sGetAndroidContext(), GalleryContract.FaceInfo.ALL_FACES_URI, arrayOf("_id"),
                "mediaId = ?", arrayOf(photoId.toString()), null
            ) { cursor -> cursor?.count ?: 0 } ?: 0
        }
        return count != 1
    }

    /** Opens the picker for more photos, the ones chosen so far marked; its result comes back to the choice page. */
    fun readyToSelectOtherPhoto(
        activity: FragmentActivity,
        arguments: String,
        ids: String?,
        isFromPersonAlbum: Boolean,
        isImageSearch: Boolean
    ) {
        val chosen = ids?.split(",")?.filter { it.isNotEmpty() }?.toSet()
        DefaultLogger.d(TAG, "readyToSelectOtherPhoto: album $arguments, person album $isFromPersonAlbum, search $isImageSearch")
        AiGalleryUtil.goToPickerGallery(
            activity, null, 25, 35, "com.miui.gallery.action.AI_SELECT_PHOTO", chosen
        )
    }

    /**
     * Starts the creation of the AI image from the chosen photos: the progress page gets the photos' files and
     * metadata, the album's name and cover and the upload's file name.
     */
    fun jumpToCreateImagePage(
        activity: FragmentActivity,
        id: String?,
        avatarPath: String?,
        peopleId: String,
        trainId: String
    ) {
        val photos = viewModel.getSelectedItems()
        val files = ArrayList<String>()
        val infos = ArrayList<AiUploadBaseImageInfo>()
        photos.forEachIndexed { index, item ->
            files.add(item.localPath)
            infos.add(AiUploadBaseImageInfo(item.localPath, item.size ?: 0L, item.sha256, index, item.cloudId, 0))
        }
        viewModel.getSelectCloudList().forEach {
            infos.add(AiUploadBaseImageInfo("", 0, it.sha256, infos.size, 0, 1))
        }
        val albumName = id ?: viewModel.getAlbumName()
        val intent = Intent(activity, AiImageProgressActivity::class.java)
        intent.putExtra("uploadPhotoFileInfo", files)
        intent.putExtra("uploadPhotoMetaDataInfo", infos)
        intent.putExtra("uploadFileName", viewModel.getUploadFileName(albumName))
        intent.putExtra("album_name", albumName)
        intent.putExtra("album_id", peopleId)
        intent.putExtra("face_album_cover", avatarPath ?: "")
        intent.putExtra("trainId", trainId)
        intent.putExtra("enter_source", "精选页")
        IntentUtils.startActivity(activity, intent)
    }

    companion object {
        private const val TAG = "AiSelectPhotoHelper"
    }
}
