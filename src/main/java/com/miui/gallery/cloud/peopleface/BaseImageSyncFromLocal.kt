/*
 * Pushes local face-image changes to the server. Pending items are grouped by type, and each group
 * is sent through the add or delete operation mapped to its type. initRequestCloudItemList sets up
 * the groups and the map, then handleRequestCloudItemList walks them in order and stops early on
 * CONDITION_INTERRUPTED. Unlike the album variant, this class fixes the people type itself instead
 * of asking a subclass.
 */
package com.miui.gallery.cloud.peopleface

import android.accounts.Account
import android.content.Context

import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken
import com.miui.gallery.base.syncresult.GallerySyncCode
import com.miui.gallery.cloud.SyncFromLocalBase
import com.miui.gallery.cloud.operation.peopleface.AddFaceImageOperation
import com.miui.gallery.cloud.operation.peopleface.DeleteFaceImageOperation
import com.miui.gallery.cloud.operation.peopleface.FaceRequestOperationBase
import com.miui.gallery.data.remote.RequestItemBase
import com.miui.gallery.util.SyncLogger

import java.util.ArrayList
import java.util.HashMap

abstract class BaseImageSyncFromLocal<T : RequestItemBase>(context: Context?, account: Account?, extendedAuthToken: GalleryExtendedAuthToken?) : SyncFromLocalBase(context, account, extendedAuthToken) {
    val mItemGroups: MutableList<RequestItemGroup<T>>
    private val mOperations: MutableMap<Int, FaceRequestOperationBase>
    /**
     * Context, account and token have private setters and are set once, in the init block.
     */
    var mContext: Context?
        private set
    var mAccount: Account?
        private set
    var mExtendedAuthToken: GalleryExtendedAuthToken?
        private set

    override fun initRequestCloudItemList() {
        // Groups are processed in this order: 1, 4, then 8.
        mItemGroups.add(RequestItemGroup(mContext, mAccount, mExtendedAuthToken, 1))
        mItemGroups.add(RequestItemGroup(mContext, mAccount, mExtendedAuthToken, 4))
        mItemGroups.add(RequestItemGroup(mContext, mAccount, mExtendedAuthToken, 8))

        // all image sync is for PeopleFace.
        mOperations.put(1, AddFaceImageOperation(mContext, "PEOPLE"))
        // Types 4 and 8 each get a separate DeleteFaceImageOperation, while type 1 gets
        // AddFaceImageOperation.
        mOperations.put(4, DeleteFaceImageOperation(mContext!!, "PEOPLE"))
        mOperations.put(8, DeleteFaceImageOperation(mContext!!, "PEOPLE"))
    }

    override fun handleRequestCloudItemList() {
        try {
            // start request for handle group operations
            for (requestItemGroup in mItemGroups) {
                // A group is skipped if it needs no request or has no mapped operation.
                if (requestItemGroup.needRequest()) {
                    SyncLogger.v(TAG, "start handle group items")
                    val operation = mOperations[requestItemGroup.mType]
                    if (operation != null) {
                        // if sync code is CONDITION_INTERRUPTED, stop handling the remaining groups
                        val syncResult = requestItemGroup.request(operation)!!
                        // CONDITION_INTERRUPTED ends the pass, so the remaining groups wait for
                        // the next sync. Any other result continues to the next group.
                        if (syncResult != null && syncResult.code == GallerySyncCode.CONDITION_INTERRUPTED) {
                            SyncLogger.e(TAG, "CONDITION_INTERRUPTED for operation: " + requestItemGroup.mType)
                            return
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // An exception from any group ends the pass and is only logged.
            SyncLogger.e(TAG, "error sync to server", e)
            e.printStackTrace()
        }
    }

    companion object {
        private val TAG = BaseImageSyncFromLocal::class.java.simpleName
    }

    /**
     * All fields are assigned here, after the superclass constructor has already run.
     */
    init {
        mContext = context
        mAccount = account
        mExtendedAuthToken = extendedAuthToken
        mItemGroups = ArrayList()
        mOperations = HashMap()
    }
}
