/*
 * Pushes locally changed people albums to the server. Pending items are sorted into groups by
 * type, and each group runs through the operation mapped to that type. initRequestCloudItemList
 * fills both the group list and the type-to-operation map, and handleRequestCloudItemList only
 * reads them, so it does nothing until init has run. Subclasses choose the people type that every
 * operation is built with.
 */
package com.miui.gallery.cloud.peopleface

import android.accounts.Account
import android.content.Context

import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken
import com.miui.gallery.base.syncresult.GallerySyncCode
import com.miui.gallery.cloud.SyncFromLocalBase
import com.miui.gallery.cloud.operation.peopleface.CreatePeopleOperation
import com.miui.gallery.cloud.operation.peopleface.FaceRequestOperationBase
import com.miui.gallery.cloud.operation.peopleface.UpdatePeopleAlbumInfoOperation
import com.miui.gallery.data.remote.RequestItemBase
import com.miui.gallery.util.SyncLogger

import java.util.ArrayList
import java.util.HashMap

abstract class BaseAlbumSyncFromLocal<T : RequestItemBase>(var mContext: Context?, var mAccount: Account?, var mExtendedAuthToken: GalleryExtendedAuthToken?) : SyncFromLocalBase(mContext, mAccount, mExtendedAuthToken) {
    val mItemGroups: MutableList<RequestItemGroup<T>> = ArrayList()
    private val mOperations: MutableMap<Int, FaceRequestOperationBase> = HashMap()

    override
    fun initRequestCloudItemList() {
        // Groups are handled in the order they are added here: 1, 32, 64, 128, then 256.
        mItemGroups.add(RequestItemGroup(mContext, mAccount, mExtendedAuthToken, 1))
        mItemGroups.add(RequestItemGroup(mContext, mAccount, mExtendedAuthToken, 32))
        mItemGroups.add(RequestItemGroup(mContext, mAccount, mExtendedAuthToken, 64))
        mItemGroups.add(RequestItemGroup(mContext, mAccount, mExtendedAuthToken, 128))
        mItemGroups.add(RequestItemGroup(mContext, mAccount, mExtendedAuthToken, 256))
        val mPeopleType = peopleType
        // Type 1 gets CreatePeopleOperation. Types 32, 64, 128 and 256 each get their own
        // UpdatePeopleAlbumInfoOperation instance.
        mOperations[64] = (UpdatePeopleAlbumInfoOperation(mContext, mPeopleType))
        mOperations[1] = (CreatePeopleOperation(mContext, mPeopleType))
        mOperations[32] = (UpdatePeopleAlbumInfoOperation(mContext, mPeopleType))
        mOperations[128] = (UpdatePeopleAlbumInfoOperation(mContext, mPeopleType))
        mOperations[256] = (UpdatePeopleAlbumInfoOperation(mContext, mPeopleType))

    }

    /**
     * This is read once in initRequestCloudItemList and passed to every operation.
     */
    abstract val peopleType: String

    override fun handleRequestCloudItemList() {
        try { // start group operation
            for (requestItemGroup in mItemGroups) {
                // A group is skipped if it needs no request or if its type has no mapped
                // operation.
                if (requestItemGroup.needRequest()) {
                    SyncLogger.v("SyncFaceFromLocal", "start handle group items")
                    val operation = mOperations[requestItemGroup.mType]
                    if (operation != null) {
                        // if sync code is CONDITION_INTERRUPTED, stop handling the remaining groups
                        val syncResult = requestItemGroup.request(operation)!!
                        // CONDITION_INTERRUPTED ends the whole pass, so the later groups wait for
                        // the next sync. Any other code moves on to the next group.
                        if (syncResult != null && syncResult.code == GallerySyncCode.CONDITION_INTERRUPTED) {
                            SyncLogger.e("SyncFaceFromLocal", "CONDITION_INTERRUPTED for operation: " + requestItemGroup.mType)
                            return
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // An exception from any group also ends the pass. It is logged, not rethrown.
            SyncLogger.e("SyncFaceFromLocal", "error sync to server", e)
            e.printStackTrace()
        }
    }

}
