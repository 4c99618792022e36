/*
 * Handles the pin, unpin, hide and delete actions from an album detail menu for the hosting
 * GalleryFragment. Pin, hide and the building of the delete message run in coroutines on
 * Dispatchers.IO, then switch to Dispatchers.Main to show toasts, change the menu title or open a
 * dialog. Deletion passes from onDeleteOptionClick, which builds the message and decides on the
 * cloud checkbox, to showDeleteDialog, then on confirm to doDeleteAlbum, which runs a DeletionTask
 * whose DeleteCallback reports the outcome. The companion flag isDeleted is set when a deletion is
 * confirmed and cleared when it fails or after the album's saved sort is removed.
 */
package com.miui.gallery.ui.album.albumdetail.utils

import android.content.Context
import android.content.DialogInterface
import android.os.AsyncTask
import android.view.MenuItem
import com.miui.gallery.R
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.app.fragment.GalleryFragment
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.model.dto.Album
import com.miui.gallery.model.dto.utils.AlbumDataHelper
import com.miui.gallery.model.datalayer.config.ModelConfig
import com.miui.gallery.model.datalayer.config.ModelManager
import com.miui.gallery.pinned.utils.PinnedOperationManager
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.ui.AlertDialogFragment
import com.miui.gallery.ui.DeletionTask
import com.miui.gallery.ui.album.main.utils.AlbumMaskMenuHelper
import com.miui.gallery.ui.featured.utils.FlipAlertDialogManager
import com.miui.gallery.util.BuildUtil
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.SoundUtils
import com.miui.gallery.util.SyncUtil
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.creation.FeatureMoreUtil
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.widget.GalleryDialogFragment
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import miuix.appcompat.app.AlertDialog

class AlbumDetailMenuHandler(val fragment: GalleryFragment) {

        /**
         * Holds the most recently built hide-confirmation dialog so its window can be handed to
         * FlipAlertDialogManager.
         */
        var mAlertDialog: AlertDialog? = null
        /**
         * Cached cloud-sync state, where null means it has not been read yet; onDeleteOptionClick
         * fills it through updateGalleryCloudSyncableState before using it.
         */
        var sIsGalleryCloudSyncable: Boolean? = null

        /**
         * Returns without any feedback when no album matches the more type, and always passes the
         * same fixed pin type.
         */
        fun onPinOptionClick(context: Context, item: MenuItem, moreType: String) {
            val album = FeatureMoreUtil.queryAlbumForPinnedFromMoreType(moreType) ?: return
            doPinOptionClick(context, item, album, 15)
        }

        /**
         * Returns without feedback when the id matches no album; otherwise the pin type comes from
         * the album via AlbumMaskMenuHelper.
         */
        fun onPinOptionClick(context: Context, item: MenuItem, id: Long) {
            val album =
                AlbumDataHelper.queryAlbumForPinned(context, id.toString()) ?: return
            doPinOptionClick(
                context,
                item,
                album,
                AlbumMaskMenuHelper.getPinType(album)
            )
        }

        /**
         * The menu title picks the direction: if it equals operation_force_common the album is
         * pinned, otherwise unpinned. On success the title is swapped, so the next click does the
         * opposite. For example, a title of operation_force_common leads to a pin, and success
         * sets the title to gallery_remove_common, so the following click unpins.
         */
        fun doPinOptionClick(context: Context, item: MenuItem, album: Album, pinType: Int) {
            CoroutineScope(Dispatchers.IO).launch {
                val isShowPin = item.title == ResourceUtils.getString(R.string.operation_force_common)
                var isReachLimit = false
                var result = false
                if (isShowPin) {
                    PinnedOperationManager.getInstance().addPinnedOperation(
                        pinType,
                        album.coverId,
                        album.albumName,
                        album.albumId.toString(),
                        album.coverPath,
                        album.serverId,
                        // Callback reports whether pinning succeeded and whether the pin limit was reached
                        { success: Boolean, limit: Boolean ->
                            result = success
                            // Both values are read later in the main-thread block to choose the
                            // feedback.
                            isReachLimit = limit
                        })
                } else {
                    // Unpinning returns its success directly and never sets isReachLimit.
                    result = PinnedOperationManager.getInstance().deletePinnedOperation(
                        album.albumId.toString(),
                        pinType,
                        album.albumName
                    )
                }
                withContext(Dispatchers.Main) {
                    // When the pin limit was reached, no toast or title change happens here.
                    if (isReachLimit) return@withContext
                    // Skips the UI work if the fragment has no context, because the requireContext
                    // calls below would throw.
                    if (fragment.context == null) return@withContext
                    if (result) {
                        if (isShowPin) {
                            item.title = ResourceUtils.getString(R.string.gallery_remove_common)
                            ToastUtils.makeText(
                                fragment.requireContext(),
                                ResourceUtils.getString(R.string.album_already_forced_common)
                            )
                        } else {
                            item.title = ResourceUtils.getString(R.string.operation_force_common)
                            ToastUtils.makeText(
                                fragment.requireContext(),
                                ResourceUtils.getString(R.string.featured_remove_common_album)
                            )
                        }
                    } else {
                        // Covers both a failed pin and a failed unpin; the menu title is left
                        // unchanged.
                        ToastUtils.makeText(
                            fragment.requireContext(),
                            ResourceUtils.getString(R.string.operation_failed)
                        )
                        DefaultLogger.w(
                            TAG,
                            "pin operation fail,album is:$album"
                        )
                    }
                }
            }
        }

        /**
         * Runs the lookups on the IO dispatcher. If the album is not found, isAutoUploadedAlbum is
         * null and photoCount is 0, so the message gets an empty count text and the cloud checkbox
         * is hidden.
         */
        fun onDeleteOptionClick(context: Context, id: Long, needFinish: Boolean) {
            CoroutineScope(Dispatchers.IO).launch {
                val album =
                    AlbumDataHelper.queryAlbumForPinned(context, id.toString())
                val isAutoUploadedAlbum = album?.isAutoUploadedAlbum
                val photoCount = album?.photoCount ?: 0
                if (sIsGalleryCloudSyncable == null) {
                    updateGalleryCloudSyncableState()
                }

                val isLoggedInWithMiAccount =
                    (SyncUtil.existXiaomiAccount(fragment.activity))
                // The cloud checkbox appears only when all four hold: an account is present, the
                // album is auto-uploaded, the local-only display preference is on, and the cached
                // sync state is true.
                val showDeleteCloudOption =
                    ((isLoggedInWithMiAccount) && (isAutoUploadedAlbum == true)
                            && GalleryPreferences.LocalMode.isOnlyShowLocalPhoto()) && (sIsGalleryCloudSyncable == true)
                // For example, photoCount 3 gives the plural string formatted with 3, while 0
                // gives an empty string.
                val photoCountStr =
                    if (photoCount > 0) ResourceUtils.getQuantityString(
                        R.plurals.album_item_msg_format,
                        photoCount, photoCount
                    ) else ""
                val albumMsg =
                    if ((isLoggedInWithMiAccount) && !showDeleteCloudOption && !BuildUtil.isGlobal()) {
                        if (isAutoUploadedAlbum == true) {
                            ResourceUtils.getString(
                                R.string.delete_album_msg_format_cloud_new,
                                photoCountStr
                            )
                        } else {
                            ResourceUtils.getString(
                                R.string.delete_album_msg_format_local_new,
                                photoCountStr
                            )
                        }
                    } else {
                        ResourceUtils.getString(
                            R.string.delete_album_msg_format_local_new,
                            photoCountStr
                        )
                    }

                withContext(Dispatchers.Main) {
                    showDeleteDialog(
                        albumMsg!!,
                        showDeleteCloudOption,
                        { dialog: DialogInterface, which: Int ->
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // The checkbox is read only when it was shown. A checked box maps
                                // to delete option 1, anything else to 0.
                                val deleteCloudItems =
                                    showDeleteCloudOption && (dialog as AlertDialog).isChecked
                                // Set before the task runs; DeleteCallback clears it on failure or
                                // once the saved sort has been removed.
                                isDeleted = true
                                doDeleteAlbum(id, if (deleteCloudItems) 1 else 0, needFinish)
                            }
                        })
                }

            }
        }

        /**
         * OK hides the album through doChangeAlbumHiddenStatus with toHidden true; Cancel only
         * dismisses the dialog.
         */
        fun onHideAlbumOptionClick(id: Long, needFinish: Boolean) {
            val builder = AlertDialog.Builder(fragment.requireContext())
            builder.setTitle(R.string.confirm_hide_selected_albums)
                .setPositiveButton(
                    R.string.ok
                ) { dialog: DialogInterface?, which: Int ->
                    doChangeAlbumHiddenStatus(true, id, needFinish)
                }
            builder.setNegativeButton(R.string.cancel, null)
            mAlertDialog = builder.create()
            (mAlertDialog)?.show()
            if (mAlertDialog != null) {
                DefaultLogger.d(
                    TAG,
                    "add hideAlertDialog to FlipAlertDialogManager"
                )
                // Registers the shown dialog's window with FlipAlertDialogManager.
                FlipAlertDialogManager.addAlertDialogWindow(mAlertDialog?.window)
            }
        }

        /**
         * Performs a blocking sync-state read using the fragment's context. The net effect is that
         * the cache always equals the latest read value.
         */
        fun updateGalleryCloudSyncableState() {
            val tmpSyncable = SyncUtil.isGalleryCloudSyncable(fragment.context)
            if (sIsGalleryCloudSyncable == null || sIsGalleryCloudSyncable != tmpSyncable) {
                sIsGalleryCloudSyncable = tmpSyncable
            }
        }

        /**
         * blockingFirst holds the IO thread until the repository emits its first value, which is
         * cast to Boolean. The activity is finished only when the call succeeds and needFinish is
         * true.
         */
        fun doChangeAlbumHiddenStatus(toHidden: Boolean, id: Long, needFinish: Boolean) {
            CoroutineScope(Dispatchers.IO).launch {
                val isSuccess =
                    ModelManager.getInstance().getModel(ModelConfig.ModelNames.ALBUM_REPOSITORY)
                        .doChangeAlbumHiddenStatus(toHidden, id).blockingFirst() as Boolean
                withContext(Dispatchers.Main) {
                    // Stops if the fragment has lost its context by the time the result arrives.
                    val context = fragment.context ?: return@withContext
                    if (isSuccess) {
                        ToastUtils.makeText(
                            context,
                            ResourceUtils.getString(R.string.operation_successful)
                        )
                        if (needFinish) fragment.activity?.finish()
                    } else {
                        ToastUtils.makeText(
                            context,
                            ResourceUtils.getString(R.string.operation_failed)
                        )
                        DefaultLogger.w(TAG, "changeAlbumHiddenStatus fail,albumId is:$id")
                    }
                }
            }
        }

        companion object {
            /**
             * Lives in the companion, so it is shared by every handler and callback instance.
             */
            var isDeleted = false
            private const val TAG = "AlbumDetailMenuHandler"
        }

        /**
         * Wraps the single id in an array for DeletionTask.Param along with a fixed value. The
         * progress UI is shown before the task starts on the thread pool, and the callback keeps
         * only a weak reference to the fragment.
         */
        fun doDeleteAlbum(id: Long, deleteOption: Int, needFinish: Boolean) {
            val ids = longArrayOf(id)
            val param = DeletionTask.Param(
                ids, deleteOption,
                22
            )
            val delParams = arrayOf(param)
            val deleteAlbumTask = DeletionTask()
            deleteAlbumTask.setFragmentActivityForStoragePermissionMiss(fragment.activity)
            deleteAlbumTask.setOnDeletionCompleteListener(
                DeleteCallback(
                    WeakReference(
                        fragment
                    ), needFinish
                )
            )
            deleteAlbumTask.showProgress(fragment.activity, param)
            deleteAlbumTask.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, *delParams
            )
        }

        fun showDeleteDialog(
            msg: String,
            showDeleteCloudOption: Boolean,
            listener: DialogInterface.OnClickListener?
        ) {
            val builder = AlertDialogFragment.Builder()
            // The cloud checkbox starts unchecked, so cloud items are kept unless the user ticks
            // it.
            if (showDeleteCloudOption) {
                builder.setCheckBox(false, ResourceUtils.getString(R.string.delete_from_cloud))
            }
            // Only the positive button is wrapped to drop rapid repeat taps. The negative button
            // gets the raw listener, which onDeleteOptionClick's listener ignores because it acts
            // only on BUTTON_POSITIVE.
            val dialog: GalleryDialogFragment = builder
                .setTitle(ResourceUtils.getString(R.string.delete))
                .setMessage(msg)
                .setPositiveButton(
                    ResourceUtils.getString(R.string.ok),
                    OnSingleClickListener(listener)
                )
                .setNegativeButton(ResourceUtils.getString(R.string.cancel), listener)
                .create()
            // Allowing state loss lets the dialog show even if the fragment's state has already
            // been saved.
            dialog.showAllowingStateLoss(fragment.childFragmentManager, "DeleteAlbumDialog")
            // Records an exposure event each time the delete dialog is shown.
            TrackController.trackExpose(
                "403.45.0.1.11237",
                "403.7.4.1.10344"
            )
        }

        /**
         * Forwards a click only if at least 500 ms have passed since the previous one. For
         * example, clicks at 1000, 1300 and 1900 ms forward the first, drop the second (300 ms
         * gap) and forward the third (600 ms gap).
         */
        class OnSingleClickListener(var listener: DialogInterface.OnClickListener?) :
            DialogInterface.OnClickListener {
            var lastClickTime: Long = 0
            val MIN_CLICK_INTERVAL: Long = 500
            override fun onClick(dialog: DialogInterface, which: Int) {
                val currentClickTime = System.currentTimeMillis()
                // abs keeps the gap positive if the system clock moves backwards, so a clock
                // change is measured by its size alone.
                if (abs(currentClickTime - lastClickTime) >= MIN_CLICK_INTERVAL) {
                    listener?.onClick(dialog, which)
                } else {
                    DefaultLogger.i(
                        TAG,
                        "OnSingleClickListener filter click"
                    )
                }
                // Updated for dropped clicks too, so steady rapid tapping keeps being filtered.
                lastClickTime = currentClickTime
            }
        }

        class DeleteCallback(
            val fragmentRef: WeakReference<GalleryFragment>,
            val needFinish: Boolean
        ) : DeletionTask.OnDeletionCompleteListener {
           /**
            * A non-negative i is treated as success and a negative one as failure. Nothing happens
            * if the fragment has already been collected.
            */
           override  fun onDeleted(i: Int, deletedIds: LongArray?) {
                val fragment = fragmentRef.get()
                if (fragment != null) {
                    if (i >= 0) {
                        ToastUtils.makeText(
                            fragment.activity,
                            ResourceUtils.getString(R.string.delete_album_success)
                        )
                        SoundUtils.playSoundForOperation(
                            fragment.activity,
                            0
                        )
                        // The saved sort order is cleared only after a successful deletion.
                        removeAlbumDetailSortInSp(deletedIds)
                        if (needFinish) fragment.activity?.finish()
                    } else {
                        ToastUtils.makeText(
                            fragment.activity,
                            ResourceUtils.getString(R.string.delete_album_failed)
                        )
                        isDeleted = false
                    }
                }
            }

           /**
            * Does nothing for null or empty ids. Otherwise the removal runs through ThreadManager
            * off the calling thread, and isDeleted is reset only after the removal call.
            */
           fun removeAlbumDetailSortInSp(deletedIds: LongArray?) {
               if (deletedIds != null && deletedIds.isNotEmpty()) {
                   ThreadManager.execute(47) {
                       deletedIds.toList()?.let {
                           GalleryPreferences.Album.removeUserCreateAlbumSort(it)
                           isDeleted = false
                       }
                   }
               }
           }
        }
    }
