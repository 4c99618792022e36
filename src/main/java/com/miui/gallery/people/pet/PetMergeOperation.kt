/*
 * Merges two pet groups into one and keeps pinning, change events and AI search in step with the
 * merge. mergePet passes the merge to RenameHelper.ensureRenamePeople on the main thread as a
 * callback. That callback runs the merge on the IO dispatcher inside the activity's lifecycleScope
 * and then reports to the rename listener. mergeData uses getOperationGroupId to pick the
 * surviving group, moves face and feature rows to it, may copy a cover through
 * ensureUpdateTargetCover, and deletes the other cluster, all in one transaction. Pinning, event
 * posts and the search update run after the commit.
 */
package com.miui.gallery.people.pet

import android.content.ContentValues
import android.content.Context
import android.text.SpannedString
import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import androidx.sqlite.db.CursorSpec
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.assistant.model.FaceClusterInfo
import com.miui.gallery.bus.GalleryPersistEventHelper
import com.miui.gallery.bus.contract.IGalleryEventContract.Module
import com.miui.gallery.cloud.peopleface.FaceDataManager
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.people.operation.PinGroupOperation
import com.miui.gallery.pinned.utils.PinnedOperationManager
import com.miui.gallery.search.PeopleForAiSearchManager
import com.miui.gallery.ui.PeopleRenameDialogFragment
import com.miui.gallery.ui.renameface.RenameHelper
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.DefaultLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import miuix.appcompat.app.AppCompatActivity

/**
 * The constructor order does not fix the merge direction: getOperationGroupId chooses the
 * surviving group at merge time, from the group names.
 */
class PetMergeOperation(sourcePet: PetOperationModel, private val targetPet: PetOperationModel) :
    BasePetOperation(sourcePet) {
    companion object {
        private const val TAG = "PetMergeOperation"
        /**
         * Entry point that needs no thread: the work is moved to the main thread before
         * RenameHelper is called, and the database work moves to IO later.
         */
        @JvmStatic
        fun mergePet(
            context: Context, sourcePet: PetOperationModel, targetPet: PetOperationModel,
            listener: PeopleRenameDialogFragment.OnPeopleRenameDoneListener?
        ) {
            // The merge only runs when the context is an AppCompatActivity, because it needs that
            // activity's lifecycleScope; for any other context nothing happens.
            val toastRunnable = Runnable {
                if (context is AppCompatActivity) {
                    context.lifecycleScope.launch {
                        val mergeResult = withContext(Dispatchers.IO) {
                            PetMergeOperation(sourcePet, targetPet).doOperation()
                        }
                        if (mergeResult) {
                            listener?.onRenameDone(targetPet.groupName, true)
                        } else {
                            // When the merge returns false, the listener gets the target's name
                            // with "1" appended; both branches pass true as the second argument.
                            listener?.onRenameDone(targetPet.groupName + "1", true)
                        }
                    }
                }
            }
            val spannableString =
                SpannedString.valueOf(context.getString(R.string.confirm_no_name_pet_merge_tip))
            // This lambda is called directly on the main thread, or else posted there through
            // ThreadManager.
            val runnable: () -> Unit = {
                RenameHelper.ensureRenamePeople(context, toastRunnable, spannableString)
            }
            if (ThreadManager.isMainThread()) {
                runnable()
            } else {
                ThreadManager.runOnMainThread(runnable)
            }
        }
    }

    fun doOperation(): Boolean {
        return mergeData()
    }

    /**
     * Returns true only when every step, including those after the commit, finishes without
     * throwing. The first pair member survives and the second is merged into it.
     */
    fun mergeData(): Boolean {
        //微调操作对象,人名优先
        val (targetClusterPet, originalClusterPet) = getOperationGroupId()
        val galleryEntityManager = GalleryEntityManager.getInstance()
        val transaction = galleryEntityManager.transaction
        transaction.begin()
        try {
            //更新 model 中 clusterId
            ContentValues().apply {
                // Only pet-type FaceInfo rows of the merged-away group move; originGroupId keeps
                // the id they came from.
                put("groupId", targetClusterPet.groupId)
                put("originGroupId", originalClusterPet.groupId)
            }.also {
                galleryEntityManager.updateByTableName(
                    "FaceInfo", it,
                    getFaceFilterSelection() + " AND groupId = ?",
                    arrayOf(originalClusterPet.groupId.toString())
                )
            }
            // 更新特征表对应的 clusterId
            ContentValues().apply {
                put("groupId", targetClusterPet.groupId)
            }.also {
                // FeatureEntity has no pet filter here, so every row with the old groupId moves to
                // the survivor.
                galleryEntityManager.updateByTableName(
                    "FeatureEntity", it,
                    "groupId = ?",
                    arrayOf(originalClusterPet.groupId.toString())
                )
            }

            // 更新封面
            val isUpdateCover = ensureUpdateTargetCover(galleryEntityManager, targetClusterPet.groupId)

            //删除 cluster
            val selection =
                getClusterFilterSelection() + " AND clusterId = ?"
            val selectionArgs = arrayOf(originalClusterPet.groupId.toString())
            // The merged-away cluster row is deleted only after ensureUpdateTargetCover, because
            // when the source survives, that step reads the cover from this same row.
            galleryEntityManager.delete(FaceClusterInfo::class.java, selection, selectionArgs)

            //结束事务
            transaction.commit()

            //合并置顶相册
            val shouldPinByOriginal = PinnedOperationManager.isAlbumPinned(
                14,
                originalClusterPet.groupId.toString()
            )
            // Both pin checks use the same type code, 14, as deletePinnedOperation below, and they
            // run after the commit.
            val shouldPinByTarget = PinnedOperationManager.isAlbumPinned(
                14,
                targetClusterPet.groupId.toString()
            )
            // The survivor is pinned only when the merged-away group was pinned and the survivor
            // was not, so a pin is never added twice.
            if (shouldPinByOriginal && !shouldPinByTarget) {
                val targetCluster = FaceDataManager.getFaceClusterGroupById(
                    GalleryApp.sGetAndroidContext(),
                    targetClusterPet.groupId
                )
                if (targetCluster != null) {
                    val pinGroupOperation = PinGroupOperation(
                        null,
                        targetCluster.id.toString(),
                        targetCluster.serverClusterId,
                        targetCluster.clusterId.toString(),
                        targetCluster.faceName,
                        5
                    )
                    pinGroupOperation.operate()
                }
            }
            // The old group's pinned entry is removed whenever it existed, whether or not the
            // survivor just took over the pin.
            if (shouldPinByOriginal) {
                PinnedOperationManager.getInstance().deletePinnedOperation(
                    originalClusterPet.groupId.toString(),
                    14,
                    originalClusterPet.groupName
                )
            }
            // The merged-away group is always announced as changed; the survivor is announced only
            // when its cover was rewritten.
            GalleryPersistEventHelper.postPeoplePetGroupCollectionUpdateEvent(originalClusterPet.groupId.toString(), Module.PETS)
            PeopleForAiSearchManager.getInstance().setFaceForSearch(
                true, "merged",
                originalClusterPet.groupId.toString(), targetClusterPet.groupId.toString()
            )

            if (isUpdateCover) {
                GalleryPersistEventHelper.postPeoplePetGroupCollectionUpdateEvent(targetClusterPet.groupId.toString(), Module.PETS)
            }
        } catch (e: Exception) {
            // Any exception, before or after the commit, is logged and makes the merge report
            // false.
            DefaultLogger.w(TAG, "merge exception " + e)
            return false
        } finally {
            // end() runs on every path; when an exception happens before it, commit() is never
            // reached.
            transaction.end()
        }

        return true
    }

    /**
     * groupId is the surviving cluster. If that is targetPet, the survivor keeps its own cover and
     * false is returned. Otherwise the source survived, and targetPet's coverFaceId is copied onto
     * it. Example: source 7 "Bella", target 9 unnamed; cluster 9's cover is written to cluster 7
     * and true is returned.
     */
    fun ensureUpdateTargetCover(
        manager: GalleryEntityManager,
        groupId: Long
    ): Boolean {
        if (groupId == targetPet.groupId) {
            return false
        }
        // A null cursor gives false.
        return manager.rawQuery(
            "SELECT coverFaceId FROM FaceClusterInfo WHERE clusterId = " + targetPet.groupId,
            CursorSpec.FORWARD_ONLY
        )?.use {
            if (it.moveToFirst()) {
                val faceId = it.getLong(0)
                val value = ContentValues().apply {
                    put("coverFaceId", faceId)
                }
                manager.updateByTableName(
                    "FaceClusterInfo", value,
                    "clusterId = ?", arrayOf(groupId.toString())
                )
            }
            // True is returned whenever a cursor came back, even if it held no row and nothing was
            // updated.
            true
        } ?: false
    }

    /**
     * Prefers a named group as the survivor. Target "Max" wins over any source. If the target is
     * unnamed and the source is "Bella", the source survives. If both are empty, the target
     * survives.
     */
    fun getOperationGroupId(): Pair<PetOperationModel, PetOperationModel> {
        if (!TextUtils.isEmpty(targetPet.groupName)) {
            return Pair(targetPet, sourcePet)
        }

        if (!TextUtils.isEmpty(sourcePet.groupName)) {
            return Pair(sourcePet, targetPet)
        }

        return Pair(targetPet, sourcePet)
    }

}
