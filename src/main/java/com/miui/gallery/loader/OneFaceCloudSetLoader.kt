/*
 * Loads media rows for one album set and binds each row into gallery items by fixed cursor column
 * positions. The constructor reads the query settings from the Bundle, and the overridden getters
 * hand back the URI, projection, selection, arguments and sort order. wrapDataSet wraps the
 * resulting cursor in a FaceDataSet built with the initial position and album identity.
 * FaceDataSet reads columns by index, so its indices must stay in step with the order of
 * SingleFaceCursorHelper.ONE_FACE_ALL_PROJECTION.
 */
package com.miui.gallery.loader

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.miui.gallery.model.BaseCloudDataSet
import com.miui.gallery.model.BaseDataItem
import com.miui.gallery.model.CloudItem
import com.miui.gallery.model.CursorDataSet
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.util.BaseFileMimeUtil
import com.miui.gallery.util.face.SingleFaceCursorHelper

class OneFaceCloudSetLoader(context: Context, uri: Uri, data: Bundle) : CloudSetLoader(
    context, uri, data
) {
    /**
     * getTAG returns this string.
     */
    private val TAG = "CloudSetLoader"
    /**
     * Stays -1 when the bundle has no album_id.
     */
    var mAlbumId: Long = -1
    var mUri: Uri? = uri
    var mInitPos: Int
    var mSelection: String?
    var mOrderBy: String?
    var mAlbumName: String?
    var mUnfoldBurst: Boolean
    var mSortList: LongArray?

    init {
        // Missing bundle keys fall back to 0, null, -1 or false as given here.
        mInitPos = data.getInt("photo_init_position", 0)
        mSelection = data.getString("photo_selection", null)
        // mSelectionArgs is not declared in this class, so it is inherited from CloudSetLoader.
        mSelectionArgs =
            data.getStringArray("photo_selection_args")
        mOrderBy = data.getString("photo_order_by", null)
        mAlbumId = data.getLong("album_id", -1)
        mAlbumName = data.getString("album_name", null)
        mUnfoldBurst = data.getBoolean("unford_burst", false)
        mSortList = data.getLongArray("sort_list")
    }

    public override fun getTAG(): String {
        return TAG
    }

    public override fun getProjection(): Array<String> {
        return SingleFaceCursorHelper.ONE_FACE_ALL_PROJECTION
    }

    public override fun getUri(): Uri? {
        // mUri starts as the non-null constructor uri, so the fallback is used only if mUri is
        // later set to null.
        return if (mUri != null) mUri else GalleryContract.Media.URI
    }

    public override fun getSelection(): String? {
        return mSelection
    }

    public override fun getSelectionArgs(): Array<String?>? {
        return mSelectionArgs
    }

    public override fun getOrder(): String {
        // A null or empty order falls back to sorting by alias_create_time, newest first.
        return if (!mOrderBy.isNullOrEmpty()) mOrderBy!! else "alias_create_time DESC "
    }

    public override fun wrapDataSet(cursor: Cursor): CursorDataSet {
        return FaceDataSet(cursor, mInitPos, mAlbumId, mAlbumName)
    }

    class FaceDataSet(
        cursor: Cursor,
        position: Int,
        albumId: Long,
        albumName: String?
    ) :
        BaseCloudDataSet(cursor, position, albumId, albumName) {
        /**
         * Reads columns by fixed index, so the item is left untouched when the row cannot be
         * reached. The cast to CloudItem below throws ClassCastException for any other item type.
         */
        override fun bindItem(item: BaseDataItem, i: Int) {
            if (!moveToPosition(i)) return
            val id = mCursor.getLong(2)
            val title = mCursor.getString(25)
            val proxy = mCursor.getString(9)
            val thumnail = mCursor.getString(10)
            val filePath = mCursor.getString(17)
            val duration = mCursor.getString(13)
            val mimeType = mCursor.getString(12)
            val milliSecond = mCursor.getLong(11)
            val localGroupId = mCursor.getLong(8)
            val description = mCursor.getString(19)
            val serverId = mCursor.getString(18)
            val sha1 = mCursor.getString(16)
            val size = mCursor.getLong(21)
            val width = mCursor.getString(22)
            item.setKey(id).setTitle(title)
                .setMicroPath(proxy).setThumbPath(thumnail)
                .setFilePath(filePath)
                .setMimeType(mimeType)
                .setCreateTime(milliSecond)
                .setLocation(description).setSize(size).setWidth(
                    if (TextUtils.isEmpty(width)) 0 else width.toInt()
                ).setDuration(
                    if (TextUtils.isEmpty(duration)) 0 else duration.toInt()
                )
            (item as CloudItem).setId(id).setSynced(true)
                .setSha1(sha1).setLocalGroupId(localGroupId)
            item.setServerId(serverId)
            // The item counts as having a face whenever the server id is non-empty.
            item.setHasFace(!TextUtils.isEmpty(serverId))
            item.setOrientation(
                if (TextUtils.isEmpty(mCursor.getString(14))) 0 else mCursor.getString(14).toInt()
            )
            // Raw files get their special type flags reset to the single flag 1014.
            if (BaseFileMimeUtil.isRawFromMimeType(item.mimeType)) {
                (item as CloudItem).resetAndSetSpecialTypeFlag(1014)
            }
        }

        /**
         * Returns -1 for an invalid index. The key here is read from column 0, while bindItem keys
         * items from column 2.
         */
        override fun getItemKey(i: Int): Long {
            return if (isValidate(i)) {
                mCursor!!.moveToPosition(i)
                mCursor.getLong(0)
            } else {
                -1
            }
        }

        /**
         * Picks the first non-empty path among the file path (17), the thumbnail (10) and the
         * micro thumbnail (9). For example, with no local file but a thumbnail, it returns the
         * thumbnail path. If all three are empty, the last value read is returned.
         */
        override fun getItemPath(i: Int): String? {
            return if (isValidate(i)) {
                mCursor!!.moveToPosition(i)
                var localItemPath = mCursor.getString(17)
                if (TextUtils.isEmpty(localItemPath)) {
                    localItemPath = mCursor.getString(10)
                }
                if (TextUtils.isEmpty(localItemPath)) {
                    localItemPath = mCursor.getString(9)
                }
                localItemPath
            } else {
                null
            }
        }

        /**
         * Bursts are never folded in this data set.
         */
        override fun foldBurst(): Boolean {
            return false
        }

    }
}
