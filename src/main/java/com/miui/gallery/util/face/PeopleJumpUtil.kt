package com.miui.gallery.util.face

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.miui.gallery.ui.featured.data.PeopleAndPetsItemData
import com.miui.gallery.util.IntentUtil

/**
 * Opens the people pages from a people item: the people list, and a person's, a pet's or a people
 * group's own page (as the pinned collections open them).
 */
object PeopleJumpUtil {

    @JvmStatic
    fun gotoPeoplePage(context: Context?) {
        IntentUtil.gotoPeoplePage(context)
    }

    @JvmStatic
    fun gotoPeopleDetailPage(activity: FragmentActivity, item: PeopleAndPetsItemData, requestCode: Int, view: View?) {
        val localId = item.localId.toString()
        val coverId = item.albumCoverId.toString()
        when {
            item.isAlbumGroups -> IntentUtil.gotoPeopleGroupDetailsPage(
                activity, localId, item.serverId, item.albumName, item.albumId, coverId, requestCode, view
            )
            item.isPet -> IntentUtil.gotoPetDetailsPage(
                activity, localId, item.serverId, item.albumName, item.albumId, coverId, requestCode, view
            )
            else -> IntentUtil.gotoFaceDetailsPage(
                activity, localId, item.serverId, item.albumName, item.albumId, coverId, requestCode, view
            )
        }
    }
}
