/*
 * Drives the multi-select action mode of the people-and-group fragment. Creating the mode inflates
 * the menu, puts the adapter into choice mode and, on the main handler, adds the action bar height
 * to the recycler view's bottom padding; destroying it restores the saved padding and exits choice
 * mode. Check changes enable or disable the actions through enableOrDisableMenuItem and rewrite
 * the accessibility description of the touched item. Action clicks read the fragment's media list,
 * checked positions and adapter to delete, create, remove from a face album or share. mActionMode
 * is shared state: it is set on create and cleared on destroy, and while it is null
 * enableOrDisableMenuItem does nothing.
 */
package com.miui.gallery.card.ui.mediaCollection

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.lifecycleScope
import com.miui.gallery.Config
import com.miui.gallery.R
import com.miui.gallery.adapter.PeopleDataFactory
import com.miui.gallery.dao.ShareItem
import com.miui.gallery.model.ImageLoadParams
import com.miui.gallery.people.util.PeopleAndPetUtil
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.provider.deprecated.NormalPeopleFaceMediaSet
import com.miui.gallery.ui.MicroThumbGridItem
import com.miui.gallery.ui.renameface.RemoveFromFaceAlbumHandler
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.IntentUtil
import com.miui.gallery.util.LinearMotorHelper
import com.miui.gallery.util.MediaAndAlbumOperations
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.widget.editwrapper.MultiChoiceModeListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PeopleAndGroupActionModeListener(val owner: PeopleAndGroupFragment) : MultiChoiceModeListener,
    OnInflateViewCoroutine {

    override var mActionMode: ActionMode? = null
    /**
     * Bottom padding the recycler view had before the mode began; the create-time post saves it
     * and the destroy-time post writes it back.
     */
    private var paddingBottom = 0;

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mActionMode = mode
        mode.menuInflater.inflate(R.menu.face_page_action_menu, menu)
        // Runs after mActionMode is set, so the menu is reachable; every action starts disabled
        // until an item is checked.
        enableOrDisableMenuItem(false)
        menu.findItem(R.id.action_produce).setVisible(GalleryPreferences.Assistant.isCreativityFunctionOn())
        menu.findItem(R.id.action_remove_from_face_album)
            .setVisible(!owner.viewModel.isPeopleGroupAlbum)
        // Posted rather than applied at once, and skipped if the fragment has lost its activity by
        // then. Example: a bottom padding of 20 and an action bar height of 150 give a padding of
        // 170 while the mode is open.
        ThreadManager.getMainHandler().postDelayed({
            if (owner.mActivity != null) {
                paddingBottom = owner.mRecyclerView.getPaddingBottom()
                owner.mRecyclerView.setPadding(
                    owner.mRecyclerView.getPaddingLeft(),
                    owner.mRecyclerView.getPaddingTop(),
                    owner.mRecyclerView.getPaddingRight(),
                    paddingBottom + owner.lastActionBarHeight
                )
            }
        }, PeopleAndGroupFragment::class.java, 0)
        val albumAdapter = owner.peopleAndGroupAdapter
        albumAdapter?.enterChoiceMode()
        return true
    }

    override fun onPrepareActionMode(actionMode: ActionMode?, menu: Menu?): Boolean {
        owner.refreshActionBar()
        // Returning false reports that the menu itself was not changed here; the fragment
        // refreshes its own action bar instead.
        return false
    }

    override fun onItemCheckedStateChanged(actionMode: ActionMode?, position: Int, id: Long, checked: Boolean) {
        // Actions stay enabled only while at least one item is checked.
        enableOrDisableMenuItem(owner.editableWrapper.checkedItemCount > 0)
        // Only a view holder bound at that position can be updated; positions scrolled off screen
        // are skipped.
        val viewHolder = owner.mRecyclerView?.findViewHolderForAdapterPosition(position)
        if (null != viewHolder && viewHolder.itemView is MicroThumbGridItem) {
            val selectString = when {
                checked -> ResourceUtils.getString(R.string.cleaner_checked)
                else -> ResourceUtils.getString(R.string.cleaner_unchecked)
            }
            // Strip any previous checked/unchecked suffix before appending the current state
            val tag = (viewHolder.itemView?.contentDescription ?: "").toString()
            val firstRemoved = tag.replace(Regex("\\s*,\\s*${ResourceUtils.getString(R.string.cleaner_checked)}"), "")
            val lastRemoved = firstRemoved.replace(Regex("\\s*,\\s*${ResourceUtils.getString(R.string.cleaner_unchecked)}"), "")
            // Toggling never stacks suffixes. Example: a description "A , X", where X is the
            // checked text, becomes "A" once X is stripped, and then "A , Y" with Y the unchecked
            // text.
            val content = lastRemoved + " , " + selectString
            viewHolder.itemView?.contentDescription = content
        }
    }

    override fun onAllItemsCheckedStateChanged(actionMode: ActionMode?, check: Boolean) {
        enableOrDisableMenuItem(owner.editableWrapper.checkedItemCount > 0)
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        // Every action except the two dialog buttons button1 and button2 gives a light haptic tap.
        if (item.itemId != android.R.id.button1 && item.itemId != android.R.id.button2) {
            LinearMotorHelper.performHapticFeedback(owner.context, LinearMotorHelper.HAPTIC_TAP_LIGHT)
        }
        val mediaItems = owner.mediaList
        // With no media loaded no action runs, and the click is reported as unhandled.
        if (mediaItems.isNullOrEmpty()) return false
        return when (item.itemId) {
            R.id.action_delete -> {
                val groupId = owner.checkItemGroupId
                // A group id of 0 stops the deletion, and the click is reported as unhandled.
                if (groupId == 0L) return false
                val ids = owner.selectedPhotoIds ?: longArrayOf()
                val checkedCount = owner.editableWrapper.checkedCount
                // When the delete finishes, deleteSelectedPhotos runs on an IO coroutine in the
                // fragment's lifecycle scope, but only if the fragment still has an activity. With
                // no selected ids an empty array is passed.
                MediaAndAlbumOperations.delete(
                    owner.activity, "PeopleAndGroupFragment", false,
                    { position, result ->
                        owner.activity?.let {
                            owner.lifecycleScope.launch(Dispatchers.IO) {
                                deleteSelectedPhotos(owner,position, this@PeopleAndGroupActionModeListener)
                            }
                        }
                    }, null, groupId, owner.viewModel.albumName, 28, checkedCount, *ids
                )
                true
            }
            R.id.action_produce -> {
                // Needs an attached activity. The mode is ended from the completion callback, not
                // here.
                MediaAndAlbumOperations.doProduceCreation(owner.activity!!, { _: LongArray -> mode.finish() }, owner.editableWrapper.checkedItems)
                true
            }
            R.id.action_remove_from_face_album -> {
                // The handler is built lazily on the first click and kept on the fragment, so
                // later clicks reuse the face media set built from the first media item. A null
                // serverId becomes an empty string.
                if (owner.mRemoveFromFaceAlbumHandler == null) {
                    owner.mRemoveFromFaceAlbumHandler = RemoveFromFaceAlbumHandler(owner.activity,
                        NormalPeopleFaceMediaSet(
                            (mediaItems[0] as PeopleAndGroupMediaCollectionInfo).mediaId,
                            (mediaItems[0] as PeopleAndGroupMediaCollectionInfo).serverId ?: "",
                            owner.viewModel.albumName,
                            owner.viewModel.groupId.toLong(),
                            PeopleAndPetUtil.getFaceType(PeopleDataFactory.isPetAlbum(owner.mAlbumType))
                        ),
                        RemoveFromFaceAlbumCallback(owner, this), owner.viewModel.groupId
                    )
                    // The launcher is attached once, when the handler is created and before it is
                    // first shown.
                    owner.mRemoveFromFaceAlbumHandler?.setActivityResultLauncher(owner.mRemoveFaceLauncher)
                }
                owner.mRemoveFromFaceAlbumHandler?.show()
                true
            }
            R.id.action_send -> {
                val selectItemList = owner.editableWrapper.checkedPositions
                // With system share support, the share activity gets the selected items plus a
                // window of all items. Without it, the preview select page opens with the selected
                // ids and positions.
                if (BaseBuildUtil.isSupportSystemShare()) {
                    var count = 0
                    val selectedItems = ArrayList<ShareItem>()
                    val allItems = ArrayList<ShareItem>()
                    // The first two entries of the result bound a window of positions around the
                    // first selected item; the third is passed on to the share activity.
                    val allItemIndexes = IntentUtil.calculateStartEndPositions(owner.adapter.itemCount, selectItemList[0])
                    var from = allItemIndexes[0]
                    val to = allItemIndexes[1]
                    for (position in selectItemList) {
                        // A burst counts as its burst size. Example: checking a 5-shot burst and
                        // one photo gives a count of 6.
                        count += if (owner.adapter.isBurst(position)) owner.adapter.getBurstCount(position) else 1
                        selectedItems.add(ShareItem(owner.adapter.getBestQualityPath(position), owner.adapter.getOriginFilePath(position), false, owner.adapter.getImageWidth(position), owner.adapter.getImageHeight(position), owner.adapter.getDuration(position), owner.adapter.getMimeType(position)))
                    }
                    // The window includes both its start and its end position.
                    while (from <= to) {
                        allItems.add(ShareItem(owner.adapter.getBestQualityPath(from), owner.adapter.getOriginFilePath(from), false, owner.adapter.getImageWidth(from), owner.adapter.getImageHeight(from), owner.adapter.getDuration(from), owner.adapter.getMimeType(from)))
                        from++
                    }
                    IntentUtil.startSystemShareActivity(owner, selectedItems, allItems, allItemIndexes[2], count)
                } else {
                    val indexes = IntArray(selectItemList.size)
                    val ids = LongArray(selectItemList.size)
                    for (i in selectItemList.indices) {
                        indexes[i] = selectItemList[i]
                        // Any checked position outside the media list stops the send and leaves
                        // the mode open.
                        if (selectItemList[i] < 0 || selectItemList[i] >= mediaItems.size) return false
                        ids[i] = (mediaItems[selectItemList[i]] as PeopleAndGroupMediaCollectionInfo).mediaId
                    }
                    // The first selected item provides the preview's load parameters and its
                    // initial position.
                    val selectItem = (mediaItems[indexes[0]] as PeopleAndGroupMediaCollectionInfo)
                    val params = ImageLoadParams.Builder()
                        .setKey(selectItem.mediaId)
                        .setFilePath(selectItem.localFile)
                        .setTargetSize(Config.ThumbConfig.get().sMicroTargetSize)
                        .setInitPosition(indexes[0])
                        .setMimeType(selectItem.mimeType)
                        .setCreateTime(System.currentTimeMillis())
                        .build()
                    IntentUtil.gotoPreviewSelectPage(owner, owner.uri, indexes[0], owner.adapter.itemCount, owner.selection, owner.selectionArgs, owner.sortOrder, params, ids, indexes)
                }
                // Both share paths end the mode once the share has been handed off.
                mActionMode?.finish()
                true
            }
            else -> false
        }
    }


    /**
     * Restores the padding through the same kind of post as onCreateActionMode, again only while
     * the fragment has an activity.
     */
    override fun onDestroyActionMode(mode: ActionMode?) {
        ThreadManager.getMainHandler().postDelayed({
            if (owner.mActivity != null) {
                owner.mRecyclerView.setPadding(
                    owner.mRecyclerView.getPaddingLeft(),
                    owner.mRecyclerView.getPaddingTop(),
                    owner.mRecyclerView.getPaddingRight(),
                    paddingBottom
                )
            }
        }, PeopleAndGroupFragment::class.java, 0)
        owner.refreshActionBar()
        val albumAdapter = owner.peopleAndGroupAdapter
        albumAdapter?.exitChoiceMode()
        // Cleared last, so later enableOrDisableMenuItem calls do nothing.
        mActionMode = null
    }

    /**
     * Does nothing without an active mode or menu. Send is hidden and disabled whenever
     * isSupportShare is false, whatever enabled is; otherwise it is shown and follows enabled like
     * the other actions.
     */
    fun enableOrDisableMenuItem(enabled: Boolean) {
        mActionMode?.let {
            val menu = it.menu ?: return
            menu.findItem(R.id.action_remove_from_face_album).isEnabled = enabled
            menu.findItem(R.id.action_delete).isEnabled = enabled
            menu.findItem(R.id.action_produce).isEnabled = enabled
            val item = menu.findItem(R.id.action_send)
            if (!BaseBuildUtil.isSupportShare()) {
                item.isEnabled = false
                item.isVisible = false
            } else {
                item.isVisible = true
                item.isEnabled = enabled
            }
        }
    }

}
