/*
 * Lists tip-off categories for a shared album and, once one is tapped, opens a photo picker for
 * the report. onCreate fills the list from the first five TIP_OFF_CATE values, and the tapped
 * index maps back to the same enum entry. pickTipOffPhotos reads the owner flag, local id and
 * server id from the fragment arguments and resolves the album through the album cache. It then
 * starts the picker for a result with the category, server id and a pick limit attached.
 */
package com.miui.gallery.ui

import android.os.Bundle
import android.text.TextUtils
import android.database.Cursor
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.model.dto.Album
import com.miui.gallery.picker.wrapper.PickTipOffWrapper
import com.miui.gallery.provider.ShareAlbumHelper
import com.miui.gallery.provider.album.AlbumManager
import com.miui.gallery.provider.cache.AlbumCacheManager
import com.miui.gallery.share.utils.ShareAlbumContract
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.logger.logw

class TipOffDialogFragment : AlertDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity != null) {
            // Index i here is TIP_OFF_CATE.values()[i], which the click handler relies on, so the
            // enum needs at least five entries.
            val items = GalleryApp.sGetAndroidContext().resources.run {
                arrayOf<CharSequence>(
                    getString(ShareAlbumContract.TIP_OFF_CATE.values()[0].value),
                    getString(ShareAlbumContract.TIP_OFF_CATE.values()[1].value),
                    getString(ShareAlbumContract.TIP_OFF_CATE.values()[2].value),
                    getString(ShareAlbumContract.TIP_OFF_CATE.values()[3].value),
                    getString(ShareAlbumContract.TIP_OFF_CATE.values()[4].value))
            }

            setTitle(R.string.share_album_risk_control_tip_off_dialog_title)
            setItems(items) { _, which: Int ->
                pickTipOffPhotos(ShareAlbumContract.TIP_OFF_CATE.values()[which])
            }
            setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            setCanceledOnTouchOutside(true)
        }
    }

    fun pickTipOffPhotos(category: ShareAlbumContract.TIP_OFF_CATE) {
        if (activity == null) {
            return
        }

        // Without arguments the method returns silently, with no toast.
        val args = arguments
        if (args != null) {
            val isOwner = args.getBoolean(argOwnerKey)
            var localId = args.getString(argLocalIdKey, "")
            val fullServerId = args.getString(argServerIdKey, "")

            if (TextUtils.isEmpty(localId) || TextUtils.isEmpty(fullServerId)) {
                logw("cannot tipoff due to invalid args", TAG)
                ToastUtils.makeText(activity, R.string.operation_failed)
                return
            }
            // For non-owners the id is converted with getUniformAlbumId before lookup, and localId
            // must parse as a Long here.
            if (!isOwner) {
                localId = ShareAlbumHelper.getUniformAlbumId(localId!!.toLong()).toString()
            }

            val cursor: Cursor? = AlbumCacheManager.getInstance().query(AlbumManager.QUERY_ALBUM_PROJECTION,
                "_id=?",
                arrayOf<String?>(localId),
                null,
                null,
                null,
                null)
            // A missing album is only logged, unlike invalid arguments, which also show a toast.
            // The cursor is still closed on this path.
            if (cursor == null || !cursor.moveToFirst()) {
                logw("cannot tipoff since album not found", TAG)
                cursor?.close()
                return
            }

            val album = Album.fromCursor(cursor)
            cursor.close()
            val intent = PickTipOffWrapper.getPickTipOffIntent(activity, album).apply {
                putExtra("pick-upper-bound", 10)
                putExtra("share_album_full_server_id", fullServerId)

                val bundle = Bundle().apply {
                    putSerializable("extra_pick_tip_off_category", category)
                }
                putExtras(bundle)
            }

            // The picker's result comes back to this fragment under request code 75.
            startActivityForResult(intent, 75)
        }
    }

    /**
     * Argument keys are prefixed with TAG, for example TipOffDialogFragment_Arg_IsOwner, and
     * callers must use these keys when filling the arguments.
     */
    companion object {
        const val TAG : String = "TipOffDialogFragment"
        val argOwnerKey:String = "${TAG}_Arg_IsOwner"
        val argLocalIdKey: String = "${TAG}_Arg_LocalId"
        val argServerIdKey: String = "${TAG}_Arg_ServerId"
    }
}
