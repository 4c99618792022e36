/*
 * Fills the adapter's header with the fragment's share flags, the album name, the given path and
 * the media set, then records a view event. It returns early and does nothing while the fragment
 * has no activity.
 */
package com.miui.gallery.share

fun initialHeaderShareInfo(fragment: ShareAlbumDetailFragment, path: Path, mediaSet: CloudSharerMediaSet) {
    if (fragment.mActivity == null) {
        return
    }

    val isOurShareAlbum = fragment.mIsOtherShareAlbum
    val albumName = fragment.mAlbumName
    val isSystemAlbum = fragment.mIsHomeAlbum
    fragment.adapter.initHeaderShareInfo(
        fragment.arguments,
        isOurShareAlbum,
        albumName,
        isSystemAlbum,
        fragment.mIsShareAlbum || fragment.mIsTobeSharedAlbum,
        path,
        mediaSet
    )
    fragment.trackView()
}
