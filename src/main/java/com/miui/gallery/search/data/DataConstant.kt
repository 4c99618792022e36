/*
 * Shared URIs for the gallery search read provider and an SQL fragment that matches valid
 * addresses.
 */
package com.miui.gallery.search.data

import android.net.Uri

//搜索数据源URI
@JvmField
val AUTHORITY_URI: Uri = Uri.parse("content://com.miui.gallery.provider.READ_GALLERY")
@JvmField
val FACE_CLUSTER_AUTHORITY_URI = AUTHORITY_URI.buildUpon().appendPath("face_cluster")
@JvmField
val ADDRESS_AUTHORITY_URI = AUTHORITY_URI.buildUpon().appendPath("address")
@JvmField
val DATETIME_AUTHORITY_URI = AUTHORITY_URI.buildUpon().appendPath("query_datetime")
/**
 * Expands to "(address IS NOT NULL AND address != '')".
 */
val ALIAS_ADDRESS_INFO_VALID =
    String.format("(%s IS NOT NULL AND %s != '')", "address", "address")
