/*
 * Moves gallery media into the secret album, asking the user to confirm first when any of the
 * items, or other rows holding the same file, carry a Google media id. addSecret turns URIs into
 * cloud item ids on the IO dispatcher behind a progress dialog, then passes the ids to
 * addSecretByIdOnGlobal. That method gathers Google media ids from the media cache and from
 * getSameCloudItemIds, which finds matching rows through getSameCloudItemsSelection. A non-empty
 * id list opens a confirmation dialog whose confirm path calls promptLocalSecretTip; an empty one
 * calls addToSecretAlbum at once.
 */
package com.miui.gallery.provider.cloudmanager.helper

import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.cloud.utils.CloudUtils
import com.miui.gallery.data.DBImage
import com.miui.gallery.provider.cache.MediaManager
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudUtils
import com.miui.gallery.sync.google.utils.GoogleSyncUtil
import com.miui.gallery.ui.DialogOperateCallBack
import com.miui.gallery.ui.ProgressDialogFragment
import com.miui.gallery.util.MediaAndAlbumOperations
import com.miui.gallery.util.logger.DefaultLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs

object AddSecretHelper {

    fun addSecret(
        hostActivity: FragmentActivity,
        hasVideo: Boolean,
        mediaIds: LongArray,
        mediaUris: ArrayList<Uri>?,
        completeListener: MediaAndAlbumOperations.OnCompleteListener
    ) {
        // Runs on the main dispatcher in the activity's lifecycleScope, so the dialog work stays
        // on the UI thread and the coroutine is cancelled once the lifecycle is destroyed.
        hostActivity.lifecycleScope.launch(Dispatchers.Main) {
            var realMediaIds = mediaIds
            // URIs are resolved only when no ids were passed; if ids are given, mediaUris is not
            // used on this path.
            if(mediaIds.isEmpty() && !mediaUris.isNullOrEmpty()) {
                // Any progress dialog left under the same tag is removed first, so a second call
                // does not stack two dialogs.
                val progressDialog = hostActivity.supportFragmentManager.findFragmentByTag(tag) as ProgressDialogFragment?
                progressDialog?.let {
                    hostActivity.supportFragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss()
                }
                val dialogFragment = ProgressDialogFragment().apply {
                    setIndeterminate(false)
                    isCancelable = false
                }
                dialogFragment.showAllowingStateLoss(hostActivity.supportFragmentManager, tag)
                val start = System.currentTimeMillis()
                withContext(Dispatchers.IO) {
                    // Each URI maps to a cloud item id and ids of zero or less are dropped, so
                    // three URIs giving 12, 0 and 34 yield [12, 34].
                    realMediaIds = mediaUris.map {
                        GlobalCloudUtils.ensureCloudItemIdByUri(it).also { id ->
                            DefaultLogger.i(tag, "query get mediaId[$id] for uri[$it]")
                        }
                    }.filter {
                        it > 0
                    }.toLongArray()
                    // 设置 500 ms 的最小时间
                    val end = System.currentTimeMillis()
                    // Keeps the dialog up for at least 500 ms; abs keeps the elapsed time
                    // non-negative. A lookup taking 120 ms waits another 380 ms.
                    if (abs(end - start) < 500) {
                        delay(500 - abs(end - start))
                    }
                }
                dialogFragment.dismissSafely()
            }
            // When no id was passed or resolved, the URI-based overload runs instead, and it
            // receives mediaUris even if that is null or empty.
            if(realMediaIds.isNotEmpty()) {
                addSecretByIdOnGlobal(hostActivity, hasVideo, realMediaIds, completeListener)
            } else {
                MediaAndAlbumOperations.addToSecretAlbum(hostActivity, completeListener, mediaUris, hasVideo)
            }
        }
    }


    /**
     * Also used as the fragment tag of the progress dialog.
     */
    private val tag = "AddSecretHelper"
    /**
     * The cursor loop reads by index, so index 1 must stay google_media_id and index 2 serverId.
     */
    private val projection = arrayOf(
        "_id", "google_media_id", "serverId"
    )
    /**
     * Collects the Google media ids for the given rows and their same-file copies, then either
     * asks for confirmation or moves the items directly.
     */
    fun addSecretByIdOnGlobal(activity: FragmentActivity, hasVideo: Boolean, mediaIds: LongArray,
                              listener: MediaAndAlbumOperations.OnCompleteListener?) {

        val googleMediaIds = ArrayList<String>()
        // Ids [5, 9] give "_id IN (5, 9)".
        val selection = String.format(
            "%s IN (%s)",
            "_id",
            TextUtils.join(", ", mediaIds.toList())
        )
        DefaultLogger.i(tag, "query mediaIds: $selection")
        val cursor: Cursor? = MediaManager.getInstance().query(
            projection, selection, null, null, null, null, null
        )
        if(cursor != null && cursor.moveToFirst()) {
            do {
                val serverId = cursor.getString(2)
                val googleMediaId = cursor.getString(1)
                // A row counts only when it has both a serverId and a Google media id.
                if (!TextUtils.isEmpty(serverId) && !TextUtils.isEmpty(googleMediaId)) {
                    googleMediaIds.add(googleMediaId)
                }
                DefaultLogger.i(tag, "query from cache: serverId[$serverId]. googleMediaId[$googleMediaId]")
            } while (cursor.moveToNext())
        }
        // Closed after the loop; a null cursor is skipped.
        cursor?.close()
        // Ids of other rows sharing the file are appended; a null or empty result leaves the list
        // unchanged.
        getSameCloudItemIds(mediaIds)?.takeIf {
            it.isNotEmpty()
        }?.apply {
            googleMediaIds.addAll(this)
        }
        DefaultLogger.d(tag, "show tip with : %d -> [%s]", googleMediaIds.size, TextUtils.join(",", googleMediaIds))

        if (googleMediaIds.isNotEmpty()) {
            val args = Bundle()
            args.apply {
                putInt("permanent_delete_action_button_string_key", R.string.ok)
                putInt("permanent_delete_title_string_key", R.string.google_secret_add_title)
                putInt("permanent_delete_message_string_key", R.string.google_secret_add_content)
            }
            GoogleSyncUtil.showPermanentDeleteConfirmationDialog("key_dialog_secret", googleMediaIds, args,
                object : DialogOperateCallBack {
                    // Confirming passes every requested id, not only the ones that had Google
                    // media ids.
                    override fun onConfirm() {
                        MediaAndAlbumOperations.promptLocalSecretTip(
                            activity, listener, hasVideo, null, *mediaIds
                        )
                    }

                    // Cancelling only logs; nothing is moved.
                    override fun onCancer() {
                        DefaultLogger.e(tag, "cancel")
                    }
                })
        } else {
            MediaAndAlbumOperations.addToSecretAlbum(activity, listener, hasVideo, *mediaIds)
        }
    }


    /**
     * Returns the Google media ids of rows that share a file with the given ids but are not among
     * them. Returns null when no item matches the ids; otherwise the list may be empty.
     */
    fun getSameCloudItemIds(mediaIds: LongArray): List<String>? {
        val selection = String.format(
            "%s IN (%s)",
            "_id",
            TextUtils.join(", ", mediaIds.toList())
        )
        val items = CloudUtils.getItemsBy(GalleryApp.sGetAndroidContext(), selection)
        if (items == null || items.isEmpty()) {
            DefaultLogger.w(tag, "get item empty")
            return null
        }
        DefaultLogger.i(tag, "get item size %d", items.size)

        val googleMediaIds = ArrayList<String>()
        for (dbImage in items) {
            // Rows with neither serverId nor sha1 are skipped, since getSameCloudItemsSelection
            // would return an empty string for them.
            if(TextUtils.isEmpty(dbImage.serverId) && TextUtils.isEmpty(dbImage.sha1))
                continue
            DefaultLogger.i(tag, "try to find same file %d", dbImage.id)
            val sameItems = CloudUtils.getItemsBy(GalleryApp.sGetAndroidContext(), getSameCloudItemsSelection(dbImage))
            if(sameItems.isNullOrEmpty()) {
                DefaultLogger.i(tag, "can't find same file")
                continue
            }
            DefaultLogger.i(tag, "find same file size : %d", sameItems.size)
            for (linkedItem in sameItems) {
                if(TextUtils.isEmpty(linkedItem.serverId) || TextUtils.isEmpty(linkedItem.googleMediaId)) {
                    continue
                }
                // Rows that are among the requested ids are left out, so only other copies are
                // reported.
                if (!mediaIds.contains(linkedItem.id.toLong())) {
                    googleMediaIds.add(linkedItem.googleMediaId)
                }
            }
        }
        DefaultLogger.i(tag, "total other same file after handle size : %d", googleMediaIds.size)
        return googleMediaIds
    }

    /**
     * Builds a WHERE clause that matches rows holding the same file and excludes rows whose
     * serverStatus is toBePurged while keeping rows where it is null. With a serverId and both
     * google id G and sha1 S it gives "(google_media_id = 'G' OR sha1 = 'S') AND (serverStatus !=
     * 'toBePurged' OR serverStatus IS NULL)".
     */
    fun getSameCloudItemsSelection(dbImage: DBImage): String {
        val stringBuilder = StringBuilder()
        if (!TextUtils.isEmpty(dbImage.serverId)) {
            stringBuilder.append("(")
            if (!TextUtils.isEmpty(dbImage.googleMediaId)) {
                stringBuilder.append("google_media_id")
                stringBuilder.append(" = '")
                stringBuilder.append(dbImage.googleMediaId)
                stringBuilder.append("'")
            }
            if (!TextUtils.isEmpty(dbImage.sha1)) {
                // OR is added only when the Google media id clause was appended before it.
                if (stringBuilder.toString() != "(") {
                    stringBuilder.append(" OR ")
                }
                stringBuilder.append("sha1")
                stringBuilder.append(" = '")
                stringBuilder.append(dbImage.sha1)
                stringBuilder.append("'")
            }
            stringBuilder.append(")")
            stringBuilder.append(" AND (")
            stringBuilder.append("serverStatus")
            stringBuilder.append(" != '")
            stringBuilder.append("toBePurged")
            stringBuilder.append("' OR ")
            stringBuilder.append("serverStatus")
            stringBuilder.append(" IS NULL)")
        } else if (!TextUtils.isEmpty(dbImage.sha1)) {
            stringBuilder.append("(")
            stringBuilder.append("sha1")
            stringBuilder.append(" = '")
            stringBuilder.append(dbImage.sha1)
            stringBuilder.append("' AND ")
            stringBuilder.append("serverId")
            stringBuilder.append(" IS NULL")
            stringBuilder.append(")")
            stringBuilder.append(" AND (")
            stringBuilder.append("serverStatus")
            stringBuilder.append(" != '")
            stringBuilder.append("toBePurged")
            stringBuilder.append("' OR ")
            stringBuilder.append("serverStatus")
            stringBuilder.append(" IS NULL)")
        }
        // Empty when the item has neither a serverId nor a sha1.
        return stringBuilder.toString()
    }
}
