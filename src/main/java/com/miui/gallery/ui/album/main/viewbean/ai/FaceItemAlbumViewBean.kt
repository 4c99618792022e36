/*
 * Turns a face SuggestionData into an album-list item for one person. mapping reads the face
 * region, group, relation type and ids from FaceRegionSuggestionExtras. When a media id is
 * present, it then queries the media table for that row's server id and cover file, preferring the
 * thumbnail over the local file. The getters return these values for thumbnail download and
 * display, and return defaults until mapping has run.
 */
package com.miui.gallery.ui.album.main.viewbean.ai

import android.net.Uri
import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.adapter.itemmodel.common.AlbumDetailInfoProvider
import com.miui.gallery.glide.util.FaceRegionRectF
import com.miui.gallery.model.dto.SuggestionData
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.PeopleFaceSnapshotHelper
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.search.core.suggestion.FaceRegionSuggestionExtras
import com.miui.gallery.ui.album.common.base.BaseViewBean
import com.miui.gallery.util.SafeDBUtil

class FaceItemAlbumViewBean : BaseViewBean<SuggestionData, PeopleFaceAlbumViewBean>(), AlbumDetailInfoProvider {
    private var mAlbumName: String? = null
    var mThumbFile: String? = null
        private set
    var mLocalFile: String? = null
        private set
    var mAlbumCoverUri: Uri? = null
    private var mFaceServerId: String? = null
    private var mCoverPath: String? = null
    var mFaceRectF: FaceRegionRectF? = null
    /**
     * Nullable, but getPeopleLocalId turns null into 0.
     */
    private var mPeopleLocalId: Long? = 0L
    var mGroupId: String? = null
        private set
    private var mRelationType: Int = 0

    override fun getTitle(): String {
        return mAlbumName ?: ""
    }

    fun setTitle(name: String?) {
        mAlbumName = name
    }

    override fun getSource(): SuggestionData {
        return mSource as SuggestionData
    }

    fun getDownloadType(): DownloadType? {
        return PeopleFaceSnapshotHelper.getThumbnailDownloadType(this)
    }

    fun getPeopleServerId(): String? {
        return mFaceServerId
    }

    fun getPeopleLocalId(): Long {
        return mPeopleLocalId ?: 0L
    }

    fun getFaceGroupId(): String? {
        return mGroupId
    }

    fun getRelationType(): Int {
        return mRelationType
    }

    fun getFaceRegion(): FaceRegionRectF? {
        return mFaceRectF
    }

    override fun isMoreStyle(): Boolean {
        return needToShowMoreStyle()
    }

    fun setMoreStyle(need: Boolean) {
        setNeedShowMoreStyle(need)
    }

    override fun getCoverPath(): String {
        return mCoverPath ?: ""
    }

    fun setCoverPath(coverPath: String?) {
        mCoverPath = coverPath
    }

    override fun mapping(data: SuggestionData?) {
        super.mapping(data)
        var localId = 0L
        // If data is null, let still runs with null, and the type check skips every extras read.
        data?.extras.let {
            if (it is FaceRegionSuggestionExtras) {
                mFaceRectF = it.regionRectF
                // Extras hold strings, so "42" becomes 42L. A missing mediaId leaves 0, which
                // skips both the query and setId below; a non-numeric value makes toLong throw.
                localId = (it.mExtras["mediaId"] as String?)?.toLong() ?: 0L
                mGroupId = it.mExtras["groupId"] as String? ?: ""
                mRelationType = (it.mExtras["relationType"] as String?)?.toInt() ?: 0
                mPeopleLocalId = (it.mExtras["localId"] as String?)?.toLong() ?: 0L
            }
        }
        // Fallback cover: the thumbnail file if non-empty, else the local file, else an empty
        // string.
        var path = ""
        if (!TextUtils.isEmpty(mThumbFile)) path = mThumbFile!!
        else if (!TextUtils.isEmpty(mLocalFile)) path = mLocalFile!!
        mCoverPath = path
        if (localId != 0L) {
            val pair = SafeDBUtil.safeQuery<Pair<String?, String?>?>(
                GalleryApp.sGetAndroidContext(),
                GalleryContract.Media.URI_ALL,
                PROJECTION,
                "_id=" + localId, null, null) { cursor ->
                var result: Pair<String?, String?>? = null
                if (cursor != null && cursor.moveToFirst()) {
                    var cover: String? = null
                    // Indices 0 to 2 follow the order of PROJECTION.
                    val serverId = cursor.getString(0)
                    val thumbFile = cursor.getString(1)
                    val localFile = cursor.getString(2)
                    if (!TextUtils.isEmpty(thumbFile)) cover = thumbFile
                    else if (!TextUtils.isEmpty(localFile)) cover = localFile
                    result = Pair(serverId, cover)
                }
                result
            }
            // When no row matches, pair is null, so both fields become null and the fallback path
            // is replaced; getCoverPath then returns "".
            mFaceServerId = pair?.first
            mCoverPath = pair?.second
        }

        setTitle(data?.title)
        // setId is called only when a media id was found.
        if (localId != 0L) setId(localId)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    companion object {
        /**
         * Column order matters because mapping reads the cursor by index.
         */
        val PROJECTION = arrayOf("serverId", "thumbnailFile", "localFile")
    }
}
