/*
 * Routes taps on the featured page's cards either to a destination screen or, inside a picker, to
 * a matching picker wrapper, and sends an analytics event in many of the browsing branches.
 * jumpToMorePage handles a card's "more" entry and clickItemToJump handles a tap on one item of a
 * card. Both switch on MultiItemType and return at once when ClickUtils.isDoubleClick() reports
 * true. When the PickViewModel's albumGroupType is true, clickItemToJump hands the item to
 * pickWidgetAlbumClick. That method builds a BasePickItem, picks it, and on success finishes the
 * enclosing BaseWrapperPickerFragment with RESULT_OK. updateBackAnimate is separate and only
 * adjusts the back transition for small-window or multi-window activities; the object holds no
 * state.
 */
package com.miui.gallery.ui.featured.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.miui.gallery.R
import com.miui.gallery.biz.journey.data.bean.viewbean.JourneyCollectionFeaturedItemViewBean
import com.miui.gallery.biz.journey.ui.router.JourneyRouterUtil
import com.miui.gallery.biz.story.all.bean.StoryItem
import com.miui.gallery.biz.story.all.router.StoryRouterUtil
import com.miui.gallery.cloud.pinned.PinnedUtils
import com.miui.gallery.gallerywidget.common.WidgetAlbumType
import com.miui.gallery.picker.PickAlbumActivity
import com.miui.gallery.picker.base.BaseWrapperPickerFragment
import com.miui.gallery.picker.helper.BasePickItem
import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.picker.helper.findPickerFragment
import com.miui.gallery.picker.helper.routePickWrapper
import com.miui.gallery.picker.helper.routeWrapperFromActivity
import com.miui.gallery.picker.wrapper.PickAlbumWrapper
import com.miui.gallery.picker.wrapper.PickerAlbumTabFragmentWrapper
import com.miui.gallery.picker.wrapper.PickerCardLicenseWrapper
import com.miui.gallery.picker.wrapper.PickerJourneyCollectionListWrapper
import com.miui.gallery.picker.wrapper.PickerPeopleFragmentWrapper
import com.miui.gallery.picker.wrapper.PickerPinnedFragmentWrapper
import com.miui.gallery.pinned.utils.PinnedJumpUtils
import com.miui.gallery.ui.album.main.AlbumActivity
import com.miui.gallery.ui.album.main.AlbumTabFragment
import com.miui.gallery.ui.featured.FeaturedFragment
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.data.AlbumChildItemData
import com.miui.gallery.ui.featured.data.CreationData
import com.miui.gallery.ui.featured.data.CreationItemData
import com.miui.gallery.ui.featured.data.MoreData
import com.miui.gallery.ui.featured.data.MoreItemData
import com.miui.gallery.ui.featured.data.PeopleAndPetsItemData
import com.miui.gallery.ui.featured.data.pinned.PinnedAlbumItemData
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.ClickUtils
import com.miui.gallery.util.FragmentJumpUtil
import com.miui.gallery.util.IntentUtil
import com.miui.gallery.util.ScreenUtils
import com.miui.gallery.util.creation.CreationUtil
import com.miui.gallery.util.creation.FeatureMoreUtil
import com.miui.gallery.util.face.PeopleJumpUtil
import com.miui.gallery.util.concurrent.ThreadManager
import miuix.navigator.app.NavigatorActivity
import miuix.transition.ActivityOptionsHelper

object FeaturedJumpUtils {
    /**
     * 跳转到各个模块的更多界面
     */
    fun jumpToMorePage(
        context: Context?,
        type: MultiItemType,
        isPicker: Boolean,
        position: Int
    ) {
        // A rapid second tap is dropped here before any branch runs, so neither the navigation nor
        // the tracking happens twice.
        if (ClickUtils.isDoubleClick()) {
            return
        }
        // STICKY, PEOPLE_AND_PETS, PHOTO_ALBUM and JOURNEY split on isPicker, while TIME, CREATION
        // and MORE navigate the same way in either mode; any other type reaches the empty else and
        // the call does nothing.
        when (type) {
            MultiItemType.STICKY -> {
                // In picker mode the context is cast to FragmentActivity so the pinned wrapper can
                // be routed inside the current activity; no tracking event is sent on this path.
                if (isPicker) {
                    // picker click
                    routeWrapperFromActivity(
                        context as FragmentActivity,
                        PickerPinnedFragmentWrapper(),
                        "PickerPinnedFragmentWrapper"
                    )
                } else {
                    // With a null context neither the jump nor the tracking call runs, since both
                    // sit inside the let.
                    context?.let {
                        PinnedJumpUtils.jumpPinnedPage(it)
                        // The more-click events vary only the tracking id, card title and position
                        // here; the remaining arguments are fixed placeholder labels.
                        FeaturedTrackUtils.trackFeaturedCardClick(
                            "403.131.5.1.37855",
                            MultiItemType.STICKY.title,
                            position,
                            "未知",
                            "未知",
                            "查看更多内容",
                            "未知"
                        )
                    }
                }
            }
            MultiItemType.PEOPLE_AND_PETS -> {
                if (isPicker) {
                    // picker click
                    routeWrapperFromActivity(
                        context as FragmentActivity,
                        PickerPeopleFragmentWrapper(),
                        "PickerPeopleFragmentWrapper"
                    )
                } else {
                    // Unlike the pinned and journey branches, context is passed on without a null
                    // check here, and the tracking call below is not guarded by one either.
                    PeopleJumpUtil.gotoPeoplePage(context)
                    FeaturedTrackUtils.trackFeaturedCardClick(
                        "403.131.4.1.37854",
                        MultiItemType.PEOPLE_AND_PETS.title,
                        position,
                        "正常",
                        "未知",
                        "查看更多内容",
                        "未知"
                    )
                }
            }
            MultiItemType.PHOTO_ALBUM -> {
                if (isPicker) {
                    // picker click
                    routeWrapperFromActivity(
                        context as FragmentActivity,
                        PickerAlbumTabFragmentWrapper(),
                        "PickerAlbumTabFragmentWrapper"
                    )
                } else {
                    // The intent targets AlbumActivity in both cases; on a NavigatorActivity it
                    // goes to FragmentJumpUtil.navigateByAutoNavInfo together with
                    // AlbumTabFragment, with the activity passed as both context arguments,
                    // otherwise it is started as a plain activity.
                    val intent = Intent(context, AlbumActivity::class.java)
                    if (context is NavigatorActivity) {
                        FragmentJumpUtil.navigateByAutoNavInfo(
                            2000,
                            intent,
                            Bundle(),
                            AlbumTabFragment::class.java,
                            context,
                            context
                        )
                    } else {
                        context?.startActivity(intent)
                    }
                    // Tracking runs after whichever of the two navigation paths was taken.
                    FeaturedTrackUtils.trackFeaturedCardClick(
                        "403.131.6.1.37856",
                        MultiItemType.PHOTO_ALBUM.title,
                        position,
                        "未知",
                        "未知",
                        "查看更多内容",
                        "未知"
                    )
                }
            }
            MultiItemType.JOURNEY -> {
                // This picker branch uses the wrapper's own TAG constant as the route tag, where
                // the other picker branches pass a literal class-name string.
                if (isPicker) {
                    // picker click
                    routeWrapperFromActivity(
                        context as FragmentActivity,
                        PickerJourneyCollectionListWrapper(),
                        PickerJourneyCollectionListWrapper.TAG
                    )
                } else {
                    context?.let {
                        JourneyRouterUtil.launchCollectionListPage(it)
                        // Journey reports the same label as both the fifth and sixth arguments,
                        // where the pinned and album branches send a placeholder as the fifth.
                        FeaturedTrackUtils.trackFeaturedCardClick(
                            "403.131.2.1.37852",
                            MultiItemType.JOURNEY.title,
                            position,
                            "正常",
                            "查看更多内容",
                            "查看更多内容",
                            "未知"
                        )
                    }
                }
            }
            // There is no picker split here, so the story list page opens the same way in picker
            // mode.
            MultiItemType.TIME -> {
                // 时光页面的更多点击跳转逻辑
                context?.let {
                    StoryRouterUtil.launchListPage(it)
                    // Unlike the other more-clicks, the last argument repeats the TIME title
                    // instead of a placeholder.
                    FeaturedTrackUtils.trackFeaturedCardClick(
                        "403.131.3.1.37853",
                        MultiItemType.TIME.title, position, "正常",
                        "查看更多内容", "查看更多内容",
                        MultiItemType.TIME.title
                    )
                }
            }
            // Creation and more pages are launched without a context null check and are reported
            // through trackCreationMoreClick, which takes fewer arguments than
            // trackFeaturedCardClick.
            MultiItemType.CREATION -> {
                CreationUtil.launchCreationPage(context)
                FeaturedTrackUtils.trackCreationMoreClick(
                    "403.131.7.1.37857",
                    "未知",
                    position,
                    "未知",
                    "查看更多创作功能"
                )
            }
            MultiItemType.MORE -> {
                FeatureMoreUtil.launchMorePage(context)
                FeaturedTrackUtils.trackCreationMoreClick(
                    "403.131.8.1.37858",
                    "更多",
                    position,
                    "未知",
                    "查看更多内容"
                )
            }
            else -> {}
        }
    }

    /**
     * Handles a tap on a single item inside a featured card. position and dataIndex are both
     * reported to tracking, and dataIndex also selects the entry inside CREATION and MORE cards;
     * beforePickCount is forwarded to tracking unchanged. coverView and callBuilder are used only
     * by the TIME branch, and fragment and pickViewModel only on the widget-album pick path.
     */
    fun clickItemToJump(
        context: Context?,
        type: MultiItemType,
        itemData: BaseChildItemData,
        position: Int,
        dataIndex: Int,
        fragment: FeaturedFragment?,
        pickViewModel: PickViewModel?,
        view: View,
        coverView: View?,
        callBuilder: Runnable?,
        isPicker: Boolean,
        beforePickCount: Int
    ) {
        // Checked before the pick-mode branch, so a rapid second tap is ignored both when picking
        // and when browsing.
        if (ClickUtils.isDoubleClick()) return
        // When albumGroupType is true, the tap is turned into a pick by pickWidgetAlbumClick
        // instead of a jump, and nothing else in this method runs.
        if (pickViewModel?.albumGroupType == true) {
            pickWidgetAlbumClick(type, itemData, fragment, pickViewModel, context)
            return
        }
        when (type) {
            MultiItemType.STICKY -> {
                (itemData as? PinnedAlbumItemData)?.let {
                    // The jump happens on the calling thread; the tracking work, including the
                    // PinnedUtils.isSystemAlbum call, is posted to ThreadManager instead of
                    // running here.
                    PinnedJumpUtils.jump(context, it, 2, view)
                    ThreadManager.execute(47) {
                        // A null or empty title is reported as the placeholder label instead.
                        val analyticsTitle = if (it.title.isNullOrEmpty()) {
                            "未知"
                        } else {
                            it.title
                        }
                        // Any exception from converting albumId or from the lookup is treated as
                        // false, so the event is still sent, labelled as pinned rather than
                        // system.
                        val isSystemAlbum: Boolean = try {
                            PinnedUtils.isSystemAlbum((itemData as PinnedAlbumItemData).albumId.toLong())
                        } catch (exception: Exception) {
                            false
                        }
                        FeaturedTrackUtils.trackFeaturedStickyCardClick(
                            "403.131.5.1.37855",
                            MultiItemType.STICKY.title,
                            if (isSystemAlbum) "系统"
                            else "置顶",
                            position,
                            "正常",
                            analyticsTitle,
                            "点击影集封面",
                            FeaturedTrackUtils.getStickyAlbumType(it),
                            beforePickCount,
                            dataIndex
                        )
                    }
                }
            }
            // Both casts are soft: a non-people item, or a context that is not a FragmentActivity,
            // makes the tap do nothing, with no tracking.
            MultiItemType.PEOPLE_AND_PETS -> {
                (itemData as? PeopleAndPetsItemData)?.let { item ->
                    (context as? FragmentActivity)?.let {
                        PeopleJumpUtil.gotoPeopleDetailPage(
                            it,
                            item,
                            3,
                            view
                        )
                        // Group is checked before pet, so an item flagged as both is reported as a
                        // group.
                        val type = if (item.isAlbumGroups) {
                            "群组"
                        } else if (item.isPet) {
                            "宠物"
                        } else {
                            "人物"
                        }
                        FeaturedTrackUtils.trackFeaturedCardClick(
                            "403.131.4.1.37854",
                            "人物与宠物",
                            position,
                            "正常",
                            if (item.title.isNullOrEmpty()) "未知"
                            else item.title,
                            "点击影集封面",
                            type,
                            beforePickCount,
                            dataIndex
                        )
                    }
                }
            }
            // The cast here is hard, unlike in the STICKY and PEOPLE_AND_PETS branches, so
            // itemData must be an AlbumChildItemData for this type.
            MultiItemType.PHOTO_ALBUM -> {
                (itemData as AlbumChildItemData).let {
                    // On a pad the whole item view is used as the transition cover; elsewhere the
                    // album_common_cover child is looked up, and the whole view is the fallback
                    // when it is missing.
                    val realCoverView =
                        if (BaseBuildUtil.isPad()) view else
                            view.findViewById<View?>(R.id.album_common_cover)
                                ?: view
                    // 卡证相册
                    if (it.source.albumId == 2147383643L && isPicker) {
                        // If no picker fragment is found from the context, nothing is routed, but
                        // the method still returns, so in picker mode this album never reaches the
                        // normal album jump.
                        val pickerFragment = context?.findPickerFragment()
                        if (pickerFragment != null) {
                            val intent = Intent()
                            intent.setClass(
                                context!!,
                                PickerCardLicenseWrapper::class.java
                            )
                            // The intent only has a class set and no extras, so intent.extras is
                            // null and the wrapper receives no arguments from this method.
                            val wrapper = PickerCardLicenseWrapper.newInstance(intent.extras)
                            pickerFragment.routePickWrapper(wrapper)
                        }
                        return
                    }

                    // 其他相册
                    if (it.source.albumId == 2147483641L && isPicker) {
                        // Same picker lookup as above, but extra_to_type 1003 is put into the
                        // intent before its extras go into a PickAlbumWrapper whose second
                        // argument is null.
                        val pickerFragment = context?.findPickerFragment()
                        if (pickerFragment != null) {
                            val intent = Intent()
                            intent.setClass(
                                context!!,
                                PickAlbumActivity::class.java
                            )
                            intent.putExtra(
                                "extra_to_type",
                                1003
                            )
                            pickerFragment.routePickWrapper(
                                PickAlbumWrapper(
                                    intent.extras,
                                    null
                                )
                            )
                        }
                        return
                    }

                    // Outside picker mode this album opens through IntentUtil.gotoOtherAlbumPage
                    // instead of the detail page, and no tracking event is sent for it.
                    if (it.source.albumId == 2147483641L) {
                        // On phones the multi-cover view other_photo_album_covers is the
                        // transition source only when images is valid and holds at least three
                        // entries; for example, with two images, or on a pad, realCoverView is
                        // used instead.
                        val otherAlbumCoverView = if (BaseBuildUtil.isPad()) realCoverView
                        else {
                            if (BaseMiscUtil.isValid(it.images) && it.images.size >= 3
                            ) view.findViewById<View>(R.id.other_photo_album_covers) else realCoverView
                        }
                        IntentUtil.gotoOtherAlbumPage(context, otherAlbumCoverView)
                    } else {
                        // 专辑跳转
                        AlbumTabFragment.jumpToAlbumDetailPage(
                            context,
                            it.title,
                            it.source,
                            4,
                            realCoverView
                        )
                        // Only the detail-page jump is tracked in this branch, and the title goes
                        // through toString() before it is reported.
                        FeaturedTrackUtils.trackFeaturedCardClick(
                            "403.131.6.1.37856",
                            MultiItemType.PHOTO_ALBUM.title,
                            position,
                            "未知",
                            itemData.getTitle().toString(),
                            "点击影集封面",
                            FeaturedTrackUtils.getPhotoAlbumType(it),
                            beforePickCount,
                            dataIndex
                        )
                    }
                }
            }
            // Tracking runs whenever context is non-null, even when itemData is not a journey bean
            // or has no localCollectionId and so no page was opened.
            MultiItemType.JOURNEY -> {
                // 影集点击跳转逻辑
                context?.let {
                    (itemData as? JourneyCollectionFeaturedItemViewBean)?.collection?.localCollectionId?.let { id ->
                        JourneyRouterUtil.launchJourneyCollectionDetailPage(it, id, view)
                    }
                    FeaturedTrackUtils.trackFeaturedCardClick(
                        "403.131.2.1.37852",
                        MultiItemType.JOURNEY.title,
                        position,
                        "正常",
                        itemData.getTitle(),
                        "点击影集封面",
                        itemData.itemType.title,
                        beforePickCount,
                        dataIndex
                    )
                }
            }
            MultiItemType.TIME -> {
                // 时光点击跳转逻辑
                val item = itemData as? StoryItem ?: return
                context?.let {
                    // coverView and callBuilder are used only here, and are passed straight to the
                    // detail page launch.
                    StoryRouterUtil.launchDetailPage(it, item.getId(), view, coverView, callBuilder)
                }
                FeaturedTrackUtils.trackFeaturedCardClick(
                    "403.131.3.1.37853",
                    MultiItemType.TIME.title,
                    position,
                    "正常",
                    item.getTitle(),
                    "点击影集封面",
                    MultiItemType.TIME.title,
                    beforePickCount,
                    dataIndex
                )
            }
            MultiItemType.CREATION -> {
                (itemData as? CreationItemData)?.let {
                    // dataIndex selects one entry of the card's datas list; an index at or beyond
                    // its size makes the tap a no-op, so with three entries dataIndex 3 does
                    // nothing.
                    if (dataIndex < it.datas.size) {
                        (it.datas[dataIndex] as? CreationData)?.let { item ->
                            CreationUtil.jump(context, item, "recommend_creation")
                            // The entry's name is preferred; when it is null or empty, the string
                            // resource nameRes is read from context instead.
                            var analyticsName = item.name
                            if (TextUtils.isEmpty(analyticsName)) {
                                analyticsName = context?.getString(item.nameRes)
                            }
                            // The fourth argument reports how many entries the card holds,
                            // converted to a string.
                            FeaturedTrackUtils.trackCreationMoreClick(
                                "403.131.7.1.37857",
                                "创作",
                                position,
                                it.datas.size.toString(),
                                analyticsName!!,
                                beforePickCount,
                                dataIndex
                            )
                        }
                    }
                }
            }
            MultiItemType.MORE -> {
                (itemData as? MoreItemData)?.let {
                    // The same bounds rule as in CREATION, applied to the data list.
                    if (dataIndex < it.data.size) {
                        (it.data[dataIndex] as? MoreData)?.let { item ->
                            FeatureMoreUtil.jump(context, item)
                            FeaturedTrackUtils.trackCreationMoreClick(
                                "403.131.8.1.37858",
                                "更多",
                                position,
                                it.data.size.toString(),
                                when {
                                    // The reported label comes from the first non-null of the
                                    // media-group, trash and tags-album beans, checked in that
                                    // order.
                                    item.mediaGroupTypeViewBean != null -> {
                                        item.mediaGroupTypeViewBean?.title
                                    }
                                    item.trashTypeViewBean != null -> {
                                        item.trashTypeViewBean?.title
                                    }
                                    else -> item.tagsAlbumItemViewBean?.title
                                }!!,
                                beforePickCount,
                                dataIndex
                            )
                        }
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Converts a tapped item into a BasePickItem made of an id string, a WidgetAlbumType, a cover
     * id and a cover path, then picks it. The defaults are ALBUM, cover id 0 and an empty path,
     * and each branch overrides only what its data supplies. STICKY, PEOPLE_AND_PETS and JOURNEY
     * use soft casts, so a mismatched item keeps the default cover values and gets a null id.
     */
    fun pickWidgetAlbumClick(
        type: MultiItemType,
        data: BaseChildItemData,
        fragment: FeaturedFragment?,
        pickViewModel: PickViewModel?,
        context: Context?
    ) {
        var widgetAlbumType = WidgetAlbumType.ALBUM
        var albumCoverId: Long = 0
        var albumCoverPath = ""
        // albumName holds an identifier: the pinned or journey localCollectionId, the people
        // groupId, the album id as text, or data.albumId for any other type.
        val albumName: String? = when (type) {
            MultiItemType.STICKY -> {
                (data as? PinnedAlbumItemData).let {
                    // mType chooses the widget type: 5 becomes FAVORITE_ALBUM, 9 JOURNEY, 12
                    // PEOPLE and 13 PEOPLE_GROUP, while the listed values, any value not named,
                    // and a failed cast all keep ALBUM.
                    when (it?.mType) {
                        5 -> {
                            widgetAlbumType = WidgetAlbumType.FAVORITE_ALBUM
                        }
                        // 这些置顶类型保持普通相册类型
                        4, 1, 2, 3, 17, 16, 8 -> {
                        }
                        9 -> {
                            widgetAlbumType = WidgetAlbumType.JOURNEY
                        }
                        12 -> {
                            widgetAlbumType = WidgetAlbumType.PEOPLE
                        }
                        13 -> {
                            widgetAlbumType = WidgetAlbumType.PEOPLE_GROUP
                        }
                    }
                    albumCoverId = it?.albumCoverId ?: 0
                    albumCoverPath = it?.albumCoverPath ?: ""
                    it?.localCollectionId
                }
            }
            MultiItemType.PEOPLE_AND_PETS -> {
                (data as? PeopleAndPetsItemData).let {
                    // Groups map to PEOPLE_GROUP; every other item, pets included, maps to PEOPLE,
                    // and so does a failed cast, because null is not equal to true.
                    widgetAlbumType = if (it?.isAlbumGroups == true) {
                        WidgetAlbumType.PEOPLE_GROUP
                    } else {
                        WidgetAlbumType.PEOPLE
                    }
                    albumCoverId = it?.albumCoverId ?: 0
                    albumCoverPath = it?.albumCoverPath ?: ""
                    it?.groupId
                }

            }
            MultiItemType.PHOTO_ALBUM -> {
                (data as AlbumChildItemData).let {
                    // 其他相册
                    if (it.source.albumId == 2147483641L) {
                        // Same routing as the picker branch in clickItemToJump: this album is
                        // opened as a picker page instead of being picked, and the method returns
                        // before any pick happens.
                        val pickerFragment = context?.findPickerFragment()
                        if (pickerFragment != null) {
                            val intent = Intent()
                            intent.setClass(
                                context!!,
                                PickAlbumActivity::class.java
                            )
                            intent.putExtra(
                                "extra_to_type",
                                1003
                            )
                            pickerFragment.routePickWrapper(
                                PickAlbumWrapper(
                                    intent.extras,
                                    null
                                )
                            )
                        }
                        return
                    }

                    // A share album with isOwnerShareAlbum false becomes SHARE_ALBUM. Any other
                    // album whose id is 2147483642 becomes FAVORITE_ALBUM, and everything else
                    // stays ALBUM.
                    if (it.source.isShareAlbum && !it.source.isOwnerShareAlbum) {
                        widgetAlbumType = WidgetAlbumType.SHARE_ALBUM
                    } else if (it.source.albumId == 2147483642L) {
                        widgetAlbumType = WidgetAlbumType.FAVORITE_ALBUM
                    }
                    albumCoverId = it.albumCoverId
                    albumCoverPath = it.albumCoverPath ?: ""
                    // The album id is converted to text because albumName is typed String?.
                    it.source.albumId.toString()
                }
            }
            MultiItemType.JOURNEY -> {
                (data as? JourneyCollectionFeaturedItemViewBean).let {
                    // JOURNEY is set before the cast result is checked, so a non-journey item is
                    // still typed JOURNEY, with a null id and the default cover values.
                    widgetAlbumType = WidgetAlbumType.JOURNEY
                    albumCoverId = it?.albumCoverId ?: 0
                    albumCoverPath = it?.albumCoverPath ?: ""
                    it?.collection?.localCollectionId
                }
            }
            else -> {
                data.albumId
            }
        }
        // Picking happens only when mPickMode is 0, and pick() must also return true before the
        // picker is finished; with another mode or a false result, the method ends with nothing
        // further done.
        if (pickViewModel?.mPickMode == 0 &&
            pickViewModel.pick(
                BasePickItem(
                    albumName,
                    widgetAlbumType,
                    albumCoverId,
                    albumCoverPath
                )
            )
        ) {
            // The pick is finished with RESULT_OK only when this FeaturedFragment's direct parent
            // is a BaseWrapperPickerFragment; otherwise the method ends after pick() without
            // closing anything.
            if (fragment?.parentFragment is BaseWrapperPickerFragment) {
                (fragment.parentFragment as BaseWrapperPickerFragment).onDone(Activity.RESULT_OK)
            }
        }
    }

    /**
     * 小窗或多窗口模式下，通过disableBackAnimation禁用返回动效。
     */
    fun updateBackAnimate(activity: Activity?) {
        // A null activity, or one that is in neither small-window nor multi-window mode, leaves
        // the transition untouched.
        if (activity != null && (ScreenUtils.isSmallWindowMode(activity) || ScreenUtils.isWindowModeMultiWindow(activity))) {
            // Any exception from building or applying the options is only printed, so the caller
            // carries on even if the helper fails.
            try {
                val extraData = Bundle()
                extraData.putBoolean("disableBackAnimation", true)
                ActivityOptionsHelper.updateScaleUpDownData(activity, extraData)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

}
