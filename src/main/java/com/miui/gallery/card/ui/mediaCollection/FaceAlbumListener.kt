/*
 * Handles a picked face album by asking the user to confirm moving the checked faces, then moving
 * them off the main thread and refreshing the fragment. A null target gives a remove-from-album
 * dialog, and a non-null target gives a merge dialog that names that album. Confirming runs
 * doRemove and sends a tracking event. doRemove writes on the IO dispatcher, then posts back to
 * the main handler to reload the view model data and finish the action mode held by the inflate
 * coroutine.
 */
package com.miui.gallery.card.ui.mediaCollection

import android.content.Context
import android.content.DialogInterface
import android.text.Html
import androidx.lifecycle.lifecycleScope
import com.miui.gallery.R
import com.miui.gallery.provider.deprecated.NormalPeopleFaceMediaSet
import com.miui.gallery.ui.renameface.FaceAlbumHandlerBase
import com.miui.gallery.util.AlbumUtils
import com.miui.gallery.util.DialogUtil
import com.miui.gallery.util.TrackReportUtil
import com.miui.gallery.util.concurrent.ThreadManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FaceAlbumListener(private val fragment: PeopleAndGroupFragment,private val inflateCoroutine: OnInflateViewCoroutine) :
    FaceAlbumHandlerBase.FaceAlbumHandlerListener {

    val fragmentContext: Context? get () = fragment.context

    override fun onGetFolderItem(toAlbum: FaceAlbumHandlerBase.FaceFolderItem?) {
        // With no checked ids the method does nothing, so an empty selection never opens a dialog.
        if (fragment.editableWrapper.getCheckedItemIds().isNotEmpty()) {
            var confirmListener = DialogInterface.OnClickListener { _, _ ->
                doRemove(toAlbum)
                // The reported count is the number of checked ids at the moment the confirm button
                // is tapped.
                TrackReportUtil.trackShiftOutClick(
                    "人物与宠物",
                    fragment.viewModel.albumName,
                    AlbumUtils.getAlbumType(fragment.mAlbumType),
                    fragment.editableWrapper.getCheckedItemIds().size
                )
            }
            var cancelListener =
                DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() }
            val title: String
            val content: CharSequence
            val positiveText: String
            // A null target means removing faces from this album; a target means merging into that
            // album, and the dialog then has an empty title.
            if (toAlbum == null) {
                val data = Pair(R.string.operation_remove_face, R.string.remove_from_album_content)
                title = fragmentContext?.getString(data.first) ?: ""
                positiveText = fragmentContext?.getString(R.string.operation_remove_face) ?: ""
                content = fragmentContext?.resources?.getString(data.second)?.let { Html.fromHtml(it) } ?: ""
            } else {
                title = ""
                positiveText = fragmentContext!!.getString(R.string.ok)
                content = Html.fromHtml(
                    fragmentContext!!.getString(R.string.confirm_merge_many_face_albums, toAlbum.name)
                )
            }
            DialogUtil.showConfirmAlertWithCancel(
                fragmentContext,
                confirmListener,
                cancelListener,
                title,
                content,
                positiveText,
                R.string.cancel
            )
        }
    }

    fun doRemove(toAlbum: FaceAlbumHandlerBase.FaceFolderItem?) {
        fragment.lifecycleScope.launch(Dispatchers.IO) {
            // The move uses the fragment's selectedPhotoIds, not the checked ids read for the
            // dialog, and the view model's group id converted to Long.
            NormalPeopleFaceMediaSet.doMoveFacesToAnotherWithMediaId(toAlbum , fragment.selectedPhotoIds , fragment.viewModel.groupId.toLong())
            // The refresh and the action-mode finish touch UI state, so they are posted to the
            // main thread and run only after the move call returns.
            ThreadManager.getMainHandler().post {
                fragment.viewModel.updateDataAndPostEvent()
                inflateCoroutine.mActionMode?.finish()
            }
        }
    }


}
