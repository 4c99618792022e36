/*
 * Serves face, address, date, pet and people-path queries plus a few named calls to other apps
 * through a content provider. A UriMatcher filled in the instance initializer maps each path under
 * the read authority to a code, and query switches on that code to delegate to
 * QueryCursorDataHelper. The call method switches on a method string instead and delegates to
 * QueryDataHelper, DataCountHelper, SupportAbilityManager or AlgoUtils. The matcher lives in a
 * companion field, so it is shared by every instance and replaced whenever a new instance is
 * constructed. Insert, update, delete and getType do no work.
 */
package com.miui.gallery.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

import com.miui.gallery.assistant.utils.AlgoUtils
import com.miui.gallery.provider.support.SupportAbilityManager
import com.miui.gallery.search.data.DataCountHelper
import com.miui.gallery.search.data.QueryCursorDataHelper
import com.miui.gallery.search.data.QueryDataHelper

class AiCoreOuterDataProvider : ContentProvider() {

    init {
        // The matcher is rebuilt every time a provider instance is created
        sUriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI(AUTHORITY_READ, "face_cluster", FACE_CLUSTER_MATCH_CODE)
            addURI(AUTHORITY_READ, "address", ADDRESS_MATCH_CODE)
            addURI(AUTHORITY_READ, "queryFaceData", FACE_QUERY_FACE_DATA)
            addURI(AUTHORITY_READ, "queryImageData", FACE_QUERY_IMAGE_ITEM)
            addURI(AUTHORITY_READ, "query_datetime", QUERY_DATA_TIME_MATCH_CODE)
            addURI(AUTHORITY_READ, "faceClusterInfoForMiEditor", QUERY_TOP_CLUSTER_PEOPLE)
            addURI(AUTHORITY_READ, "pet_feature", PET_QUERY_PET_DATA)
            addURI(AUTHORITY_READ, "people_pet_path", PEOPLE_PET_QUERY_PATH)

        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        // The field is public and mutable, so it is checked before use; an unregistered uri
        // matches NO_MATCH (-1) and falls through to the else branch, which returns null.
        return if (sUriMatcher == null) {
            null
        } else when (sUriMatcher!!.match(uri)) {
            // The casts only change element nullability; Kotlin arrays map to the same JVM array
            // type either way, so the arguments reach the helper unchanged.
            FACE_CLUSTER_MATCH_CODE -> QueryCursorDataHelper.fetchData(
                context,
                uri,
                projection as Array<String?>?,
                selection,
                selectionArgs as Array<String?>?,
                sortOrder
            )
            // This route ignores every query argument, so the columns that come back are decided
            // by the helper alone.
            FACE_QUERY_FACE_DATA -> QueryCursorDataHelper.queryFaceInfoList()
            // Only selectionArgs are forwarded here; projection, selection and sortOrder are
            // dropped.
            FACE_QUERY_IMAGE_ITEM -> QueryCursorDataHelper.queryMediaInfoInCloudByGroupId(selectionArgs as Array<String>?)
            ADDRESS_MATCH_CODE -> QueryCursorDataHelper.fetchData(
                context,
                uri,
                projection as Array<String?>?,
                selection,
                selectionArgs as Array<String?>?,
                sortOrder
            )
            // The five fetchData routes forward identical arguments, so the uri path is the only
            // thing that tells them apart downstream.
            QUERY_DATA_TIME_MATCH_CODE -> QueryCursorDataHelper.fetchData(
                context,
                uri,
                projection as Array<String?>?,
                selection,
                selectionArgs as Array<String?>?,
                sortOrder
            )
            QUERY_TOP_CLUSTER_PEOPLE -> QueryCursorDataHelper.queryTopClusterMediaInfo()
            PET_QUERY_PET_DATA -> QueryCursorDataHelper.fetchData(
                context,
                uri,
                projection as Array<String?>?,
                selection,
                selectionArgs as Array<String?>?,
                sortOrder
            )
            PEOPLE_PET_QUERY_PATH -> QueryCursorDataHelper.fetchData(
                context,
                uri,
                projection as Array<String?>?,
                selection,
                selectionArgs as Array<String?>?,
                sortOrder
            )
            else -> null
        }
    }


    /**
     * Dispatch is on the exact method string, and extras are passed on as received, even when
     * null; an unknown name returns null, just like the release call.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        return when (method) {
            "method_queryData" -> {
                QueryDataHelper.fetchData(extras)
            }
            "method_releaseQueryData" -> {
                // Release has no result to report, so null is returned once the helper has run.
                QueryDataHelper.release()
                null
            }
            "method_queryDateCount" -> {
                DataCountHelper.queryDataCount(extras)
            }
            "method_query_support_ability" -> {
                SupportAbilityManager.querySupportAbility(extras)
            }
            "method_query_face_executed" -> {
                // Takes no input: both arg and extras are ignored for this method.
                AlgoUtils.getFaceAlgoExecutedFromIPC()
            }
            else -> {
                null
            }
        }

    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return  null
    }

    /**
     * Returns -1 rather than 0, so callers get a value that is not a valid row count.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return -1
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return -1
    }

    /**
     * Nothing to set up here: the instance initializer runs during construction, before onCreate,
     * so the matcher already exists.
     */
    override fun onCreate(): Boolean {
        return true
    }

    companion object {

        /**
         * Every registered path sits under this one authority; the codes below must stay distinct
         * because query tells the routes apart only by the code the matcher returns.
         */
        private const val AUTHORITY_READ = "com.miui.gallery.provider.READ_GALLERY"
        private const val FACE_CLUSTER_MATCH_CODE = 3
        private const val ADDRESS_MATCH_CODE = 4
        private const val QUERY_DATA_TIME_MATCH_CODE = 5
        private const val PET_QUERY_PET_DATA = 8
        private const val PEOPLE_PET_QUERY_PATH = 9
        private const val FACE_QUERY_FACE_DATA = 1
        private const val FACE_QUERY_IMAGE_ITEM = 2
        private const val QUERY_TOP_CLUSTER_PEOPLE = 6

        @JvmField
        var sUriMatcher: UriMatcher? = null

    }


}
