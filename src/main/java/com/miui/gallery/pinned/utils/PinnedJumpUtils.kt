/*
 * Routes a tap on a pinned item either into a picker result or to a detail page chosen by the
 * item's integer type, and also starts cover replacement and opens the pinned page itself. jump
 * first offers the item to pickerOnDone, and only when that declines does it branch on mType. Two
 * branches look up their target on Dispatchers.IO and navigate on the main thread. Both keep their
 * coroutine in the shared launch field, so a new tap cancels a lookup still pending from an
 * earlier one. The other branches navigate at once, and types with no branch do nothing.
 */
package com.miui.gallery.pinned.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.miui.gallery.biz.journey.ui.router.JourneyRouterUtil
import com.miui.gallery.gallerywidget.common.WidgetAlbumType
import com.miui.gallery.model.dto.Album
import com.miui.gallery.model.dto.utils.AlbumDataHelper
import com.miui.gallery.picker.base.BaseWrapperPickerFragment
import com.miui.gallery.picker.helper.BasePickItem
import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.picker.helper.PickViewModelFactory
import com.miui.gallery.pinned.activity.GalleryPinnedActivity
import com.miui.gallery.pinned.fragment.GalleryPinnedFragment
import com.miui.gallery.biz.story.all.router.StoryRouterUtil
import com.miui.gallery.card.CardManager
import com.miui.gallery.ui.BaseFragment
import com.miui.gallery.ui.album.common.ReplaceAlbumCoverUtils
import com.miui.gallery.ui.album.main.AlbumTabFragment
import com.miui.gallery.ui.featured.data.pinned.PinnedAlbumItemData
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.FragmentJumpUtil
import com.miui.gallery.util.IntentUtil
import com.miui.gallery.util.creation.FeatureMoreUtil
import com.miui.gallery.util.logger.DefaultLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import miuix.navigator.app.NavigatorActivity

object PinnedJumpUtils {
    /**
     * Shared by the album and card branches of jump, it holds the lookup job that is still
     * running.
     */
    @JvmField
    var launch: Job? = null

    /**
     * pinned 的统一跳转方法
     */
    fun jump(
        context: Context?,
        pinnedAlumItemData: PinnedAlbumItemData,
        requestCode: Int,
        view: View,
        fragment: GalleryPinnedFragment? = null
    ) {
        // A null context ends the call before the picker check, so nothing is picked or opened.
        context ?: return
        // In picker mode, a successful pick closes the picker and no page is opened.
        if (pickerOnDone(fragment, pinnedAlumItemData)) return
        val albumType = pinnedAlumItemData.mType
        val albumId = pinnedAlumItemData.albumId
        val albumName = pinnedAlumItemData.albumName
        when (albumType) {
            1, 2, 3, 4, 5, 8, 16, 17, 18 -> {
                // 相册
                launch?.cancel()
                launch = CoroutineScope(Dispatchers.IO).launch {
                    // The query runs off the main thread, and if it returns null no page opens and
                    // the job just ends.
                    val album = AlbumDataHelper.queryAlbumForPinned(context, albumId)
                    withContext(Dispatchers.Main) {
                        album?.also {
                            // The title comes from the queried album's displayed name, not from
                            // the name stored on the pinned item.
                            AlbumTabFragment.jumpToAlbumDetailPage(
                                context,
                                it.displayedAlbumName,
                                it,
                                requestCode,
                                view
                            )
                        }
                    }
                    // This is reached only when the job was not cancelled. A cancelled job leaves
                    // `launch` to its replacement, and a newer job already stored is kept.
                    if (launch === coroutineContext[Job]) launch = null
                }
            }
            6 -> {
                IntentUtil.gotoTrashBin(context, "PinnedJumpUtils", view)
            }
            9 -> {
                // 旅程集锦
                JourneyRouterUtil.launchJourneyCollectionDetailPage(context, albumId, view)
            }
            10 -> {
                // 装裱相册
                launch?.cancel()
                launch = CoroutineScope(Dispatchers.IO).launch {
                    // The card is found by albumId converted to a Long, and a missing card or a
                    // context that is not a FragmentActivity opens nothing.
                    val card = CardManager.getInstance().findCard(albumId.toLong())
                    withContext(Dispatchers.Main) {
                        card?.let {
                            (context as? FragmentActivity)?.let { activity ->
                                StoryRouterUtil.launchDetailPage(activity, it.rowId, view)
                            }
                        }
                    }
                    // This is the same guarded reset as in the album branch, so a newer job's
                    // handle stays in place.
                    if (launch === coroutineContext[Job]) launch = null
                }
            }
            12 -> {
                // 人物
                (context as? FragmentActivity)?.let {
                    IntentUtil.gotoFaceDetailsPage(
                        it,
                        "",
                        pinnedAlumItemData.mServerCollectionId,
                        pinnedAlumItemData.albumName,
                        pinnedAlumItemData.albumId,
                        pinnedAlumItemData.albumCoverId.toString(),
                        requestCode,
                        view
                    )
                }
            }
            13 -> {
                // 人物群组
                (context as? FragmentActivity)?.let {
                    // Unlike the face and pet branches, this one passes an empty string in place
                    // of mServerCollectionId.
                    IntentUtil.gotoPeopleGroupDetailsPage(
                        it,
                        "",
                        "",
                        pinnedAlumItemData.albumName,
                        pinnedAlumItemData.albumId,
                        pinnedAlumItemData.albumCoverId.toString(),
                        requestCode,
                        view
                    )
                }
            }
            14 -> {
                // 宠物
                (context as? FragmentActivity)?.let {
                    IntentUtil.gotoPetDetailsPage(
                        it,
                        "",
                        pinnedAlumItemData.mServerCollectionId,
                        pinnedAlumItemData.albumName,
                        pinnedAlumItemData.albumId,
                        pinnedAlumItemData.albumCoverId.toString(),
                        requestCode,
                        view
                    )
                }
            }
            15 -> {
                // This target is opened by the item's name rather than by its id.
                FeatureMoreUtil.jump(context, albumName)
            }
        }
    }

    /**
     * Returns true only when the item was picked and the enclosing picker was closed with
     * RESULT_OK, which makes jump stop there.
     */
    fun pickerOnDone(
        fragment: GalleryPinnedFragment?,
        pinnedAlumItemData: PinnedAlbumItemData
    ): Boolean {
        val type = pinnedAlumItemData.mType
        val activity = fragment?.activity
        // The view model is scoped to the hosting activity and built from its intent extras, so
        // fragments of that activity share it. Without a fragment or an attached activity it stays
        // null and the method returns false.
        val pickViewModel = if (fragment != null && activity != null) {
            ViewModelProvider(
                activity, PickViewModelFactory(activity, activity.intent.extras, activity)
            ).get(PickViewModel::class.java)
        } else {
            null
        }

        // For example, type 5 gives FAVORITE_ALBUM, while 10, 14 or any other unlisted type falls
        // through to ALBUM.
        val pickType = when (type) {
            1, 2, 3, 4 -> {
                WidgetAlbumType.ALBUM
            }
            5 -> {
                WidgetAlbumType.FAVORITE_ALBUM
            }
            9 -> {
                WidgetAlbumType.JOURNEY
            }
            12 -> {
                WidgetAlbumType.PEOPLE
            }
            13 -> {
                WidgetAlbumType.PEOPLE_GROUP
            }
            else -> {
                WidgetAlbumType.ALBUM
            }
        }
        // A pick is attempted only when albumGroupType is true and mPickMode is 0.
        if (pickViewModel != null && pickViewModel.albumGroupType && pickViewModel.mPickMode == 0) {
            val pickItem = BasePickItem(
                pinnedAlumItemData.albumId,
                pickType,
                pinnedAlumItemData.albumCoverId,
                pinnedAlumItemData.albumCoverPath
            )
            if (pickViewModel.pick(pickItem)) {
                // If pick succeeds but the parent is not a BaseWrapperPickerFragment, the method
                // still returns false, so jump goes on to navigate after the item has been picked.
                if (fragment?.parentFragment is BaseWrapperPickerFragment) {
                    (fragment?.parentFragment as BaseWrapperPickerFragment).onDone(
                        Activity.RESULT_OK
                    )
                    return true
                }
            }
        }
        return false
    }

    /**
     * 去更换相册封面
     */
    fun jumpEditorCover(
        fragment: BaseFragment,
        pickSingleAlbumLauncher: ActivityResultLauncher<Intent>,
        albumList: Collection<Album>,
        requestCode: Int,
    ) {
        // Nothing starts when the album collection fails BaseMiscUtil.isValid.
        if (BaseMiscUtil.isValid(albumList)) {
            ReplaceAlbumCoverUtils.startReplaceAlbumCover(
                fragment,
                albumList,
                fragment,
                pickSingleAlbumLauncher,
                null,
                requestCode
            )
        }
    }

    fun jumpPinnedPage(context: Context) {
        val activityIntent = Intent(context, GalleryPinnedActivity::class.java)
        // Only a NavigatorActivity gets the auto nav path, which is handed both the
        // GalleryPinnedActivity intent and the GalleryPinnedFragment class.
        if (context is NavigatorActivity) {
            FragmentJumpUtil.navigateByAutoNavInfo(
                100,
                activityIntent,
                Bundle(),
                GalleryPinnedFragment::class.java,
                context,
                context as Activity?
            )
        } else {
            // Any other context only logs an error, and no activity is started in its place.
            DefaultLogger.e("PinnedJumpUtils", "jumpPinnedPage fail => context is not NavigatorActivity")
        }
    }
}
