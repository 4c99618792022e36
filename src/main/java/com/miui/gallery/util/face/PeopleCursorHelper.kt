package com.miui.gallery.util.face

/**
 * The columns of a people cursor built from local faces (LocalPeopleFaceManager.wrapLocalResult):
 * a face's person, its media and cover files, the face rectangle as x, y, width and height, and
 * the person's relation. The names follow provider.deprecated.PeopleFaceColumns and the cloud
 * table; the order is the one that wrapLocalResult's rows are written in.
 */
object PeopleCursorHelper {
    @JvmField
    val PROJECTION: Array<String> = arrayOf(
        "groupId",
        "peopleName",
        "serverClusterId",
        "mediaId",
        "sha1",
        "microthumbfile",
        "thumbnailFile",
        "localFile",
        "exifOrientation",
        "faceXScale",
        "faceYScale",
        "faceWScale",
        "faceHScale",
        "relationType",
        "relationText",
        "visibilityType",
        "peopleType",
        "size"
    )
}
