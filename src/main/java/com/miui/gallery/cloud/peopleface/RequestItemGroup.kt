/*
 * Collects request items for one type bitmask and sends them through RetryOperation with a given
 * face request operation. Callers add items with addItem, check match and needRequest, then call
 * request. When the operation sets a limit smaller than the item count, the items are sent in
 * consecutive batches. CANCEL, NOT_CONTINUE_ERROR or CONDITION_INTERRUPTED stops the remaining
 * batches, and otherwise only the last batch's result is returned.
 */
package com.miui.gallery.cloud.peopleface

import android.accounts.Account
import android.content.Context
import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken
import com.miui.gallery.base.syncresult.GallerySyncCode
import com.miui.gallery.base.syncresult.GallerySyncResult
import com.miui.gallery.cloud.RetryOperation
import com.miui.gallery.cloud.operation.RequestOperationBase
import com.miui.gallery.cloud.operation.peopleface.FaceRequestOperationBase
import com.miui.gallery.data.remote.RequestItemBase
import com.miui.gallery.util.SyncLogger

class RequestItemGroup <T : RequestItemBase> (private var mContext : Context?, private var mAccount : Account?, private var mToken: GalleryExtendedAuthToken?, val mType: Int) {
    private val mRequestItems: MutableList<T> = ArrayList<T>()

    fun addItem(item : T) {
        mRequestItems.add(item)
    }

    fun match(requestType: Int) : Boolean {
        // True when requestType shares any bit with mType; for example, mType 6 matches 2 or 4 but
        // not 1.
        return (mType and requestType) != 0
    }

    fun needRequest(): Boolean {
        return mRequestItems.size > 0
    }

    fun request(requestOperation : FaceRequestOperationBase): GallerySyncResult<*>? {
        //split items by the operation's limit count
        val limitCount = requestOperation.limitCountForOperation
        var retval: GallerySyncResult<*>? = null
        // A limit of -1, or a list that fits within the limit, sends every item in one call.
        if (limitCount != -1 && limitCount < mRequestItems.size) {
            val itemsCount = mRequestItems.size
            var startIndex = 0
            var endIndex = 0
            while (startIndex < itemsCount) {
                // For example, 7 items with limit 3 give the ranges 0-3, 3-6 and 6-7, the last one
                // clipped to the item count.
                endIndex = if (startIndex + limitCount > itemsCount) itemsCount else startIndex + limitCount
                // subList is a view of mRequestItems, not a copy, so items must not be added while
                // a request is running.
                retval = doRequest(requestOperation, mRequestItems.subList(startIndex, endIndex))
                when (retval!!.code) {
                    GallerySyncCode.CANCEL, GallerySyncCode.NOT_CONTINUE_ERROR, GallerySyncCode.CONDITION_INTERRUPTED -> {
                        return retval
                    }
                    else -> {
                    }
                }
                startIndex = endIndex
            }
        } else {
            retval = doRequest(requestOperation, mRequestItems)
        }
        return retval
    }

    private fun doRequest(op : RequestOperationBase, items: List<T>): GallerySyncResult<*>? {
        var ret: GallerySyncResult<*>?
        ret = try {
            // Any Exception from the operation becomes an UNKNOWN result that carries the
            // exception, so the batch loop sees a code rather than a throw.
            RetryOperation.doOperation<List<T>>(mContext, mAccount, mToken, items, op)
        } catch (e: java.lang.Exception) {
            SyncLogger.e(TAG, "error when do request: ", e)
            e.printStackTrace()
            GallerySyncResult.Builder<Any?>()
                    .setCode(GallerySyncCode.UNKNOWN)
                    .setException(e)
                    .build()
        }
        return ret
    }

    companion object {
        private const val TAG = "RequestItemGroup"
    }
}
