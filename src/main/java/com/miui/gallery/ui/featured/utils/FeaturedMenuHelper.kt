/*
 * Shows a long-press popup menu over a card on the featured page and carries out the item the user
 * picks. Both showLongPressMenu overloads go through showDialog, and people and pet cards can use
 * showPeopleMenuDialog. Each of these resolves the card type, mapping a pinned STICKY entry
 * through getStickyItemType. It then derives the pin type with getPinType, picks a menu resource
 * with getMenuByType and builds a Mask through MaskLayerBuilder. The mask's prepare block adjusts
 * which items are visible, and its click listener calls handleMenuItemClickEvents, which runs the
 * action and then sends a tracking event. The newest mask is held in the shared mMask field, which
 * isMenuShowing, dismissMenu and release work on.
 */
package com.miui.gallery.ui.featured.utils

import android.util.Log
import android.view.MenuItem
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.app.fragment.GalleryFragment
import com.miui.gallery.biz.story.all.bean.StoryItem
import com.miui.gallery.card.ui.detail.StoryAlbumRenameDialog
import com.miui.gallery.card.ui.mediaCollection.PeopleDBUtils
import com.miui.gallery.model.dto.Album
import com.miui.gallery.model.dto.utils.AlbumDataHelper
import com.miui.gallery.people.operation.GroupIgnoreOperation
import com.miui.gallery.people.operation.IgnoreOperation
import com.miui.gallery.pinned.utils.PinnedOperationManager
import com.miui.gallery.ui.AlbumRenameDialogFragment
import com.miui.gallery.ui.BaseFragment
import com.miui.gallery.ui.CloseCardLicenseDialogFragment
import com.miui.gallery.ui.PeopleRenameDialogFragment
import com.miui.gallery.ui.album.aialbum.viewbean.LocationAndTagsAlbumItemViewBean
import com.miui.gallery.ui.album.aialbum.viewbean.TagsAlbumItemViewBean
import com.miui.gallery.ui.album.albumdetail.utils.AlbumDetailMenuHandler
import com.miui.gallery.ui.album.common.AlbumTabToolItemBean
import com.miui.gallery.ui.album.common.MediaGroupTypeViewBean
import com.miui.gallery.ui.album.common.ReplaceAlbumCoverUtils
import com.miui.gallery.ui.album.main.utils.AlbumMaskMenuHelper
import com.miui.gallery.ui.featured.FeaturedFragment
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.data.AlbumChildItemData
import com.miui.gallery.ui.featured.data.CreationItemData
import com.miui.gallery.ui.featured.data.MoreItemData
import com.miui.gallery.ui.featured.data.PeopleAndPetsItemData
import com.miui.gallery.ui.featured.data.pinned.PinnedAlbumItemData
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.mask.Mask
import com.miui.gallery.ui.mask.MaskLayerBuilder
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.IntentUtil
import com.miui.gallery.util.logger.DefaultLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import miuix.appcompat.widget.PopupMenu

/**
 * 显示长按menu的帮助类
 */
object FeaturedMenuHelper {
    @JvmField
    var mMask: Mask? = null
    /**
     * 长按menu
     *
     * @param handler 相册场景使用该参数
     * @param onVisibilityChangedListener Mask监听器，长按时状态变化
     */
    @JvmStatic
    fun showLongPressMenu(
        fragment: GalleryFragment?,
        handler: AlbumDetailMenuHandler?,
        itemView: View,
        type: MultiItemType,
        position: Int,
        itemData: BaseChildItemData,
        replaceAlbumCoverCallback: ReplaceAlbumCoverUtils.CallBack,
        onVisibilityChangedListener: MaskLayerBuilder.OnVisibilityChangedListener?
    ) {
        // Forwards everything unchanged, so delete and hide actions get the handler and the
        // change-cover action gets the callback.
        showDialog(fragment, handler, itemView, type, position, itemData, replaceAlbumCoverCallback,onVisibilityChangedListener)
    }

    /**
     * 长按menu，不支持替换cover的场景使用
     *
     * @param listener Mask监听器，长按时状态变化
     */
    @JvmStatic
    fun showLongPressMenu(
        fragment: GalleryFragment?,
        itemView: View,
        type: MultiItemType,
        position: Int,
        itemData: BaseChildItemData,
        listener: MaskLayerBuilder.OnVisibilityChangedListener?
    ) {
        // Passes a null handler and a null cover callback. Delete and hide then do nothing,
        // because both require a handler, and a cover change runs without a callback.
        showDialog(fragment, null, itemView, type, position, itemData, null, listener)
    }



    /**
     * Shared implementation of the long-press menu. It works out what the card is, whether it is
     * pinned and which menu fits, then builds, stores and shows the mask.
     */
    @JvmStatic
    fun showDialog(
        fragment: GalleryFragment?,
        handler: AlbumDetailMenuHandler?,
        itemView: View?,
        type: MultiItemType,
        position: Int,
        itemData: BaseChildItemData,
        callBack: ReplaceAlbumCoverUtils.CallBack?,
        listener: MaskLayerBuilder.OnVisibilityChangedListener?
    ) {
        // With no fragment nothing is built and mMask keeps its previous value.
        if (fragment == null) {
            return
        }

        // itemType drives menu choice and visibility, while the original type is still used for
        // the pin type and for click handling.
        var itemType = type

        // A pinned entry's menu follows the kind of card it stands for. An mType of -1 yields
        // null, so the item stays STICKY.
        if (type == MultiItemType.STICKY && itemData is PinnedAlbumItemData) {
            itemType = getStickyItemType(itemData)?: type
        }
        // Key for the pinned-state lookup. For a MORE card it is the type string of the entry at
        // position, or an empty string when the list is null, empty or too short. Every other card
        // uses its albumId.
        val albumReminderType = if (itemType == MultiItemType.MORE) {
            if (itemData is MoreItemData) {
                if (itemData.data.isNullOrEmpty() || position >= itemData.data.size) "" else itemData.data.get(
                    position
                ).type
            } else {
                ""
            }
        } else {
            itemData.albumId
        }
        // Computed from the original type, so for a STICKY card this is simply the entry's mType.
        val pinnedType = getPinType(type, position, itemData)
        // An entry shown in the sticky section is pinned by definition, so the pinned-state lookup
        // is skipped.
        val isPinned =
            if (type == MultiItemType.STICKY && itemData is PinnedAlbumItemData) {
                true
            } else {
                PinnedOperationManager.isAlbumPinned(pinnedType, albumReminderType)
            }

        // Example: an unpinned TIME card gets featured_time_menu. A sticky entry with mType 10
        // maps to TIME with isPinned true and gets featured_unpin_time_menu.
        val menuId = getMenuByType(itemData, itemType, isPinned)

        // The prepare block runs against the inflated PopupMenu, after the menu resource has been
        // chosen.
        val maskBuilder = MaskLayerBuilder().setMenuId(menuId)
            .setOnVisibilityChangedListener(listener)
            .setPrepareMenuBlock { popupMenu: PopupMenu? ->
                val canPin =
                    PinnedOperationManager.getInstance().canUnpin(pinnedType, itemData.serverId)
                // When canUnpin reports false, both the pin and the unpin items are hidden,
                // whichever one the menu resource contains.
                if (!canPin) {
                    val menu = popupMenu?.menu
                    menu?.findItem(R.id.pin_to_collection)?.setVisible(false)
                    menu?.findItem(R.id.unpin_from_collection)?.setVisible(false)
                }
                // Photo album menus are tuned per album. The Album comes from the child data, or
                // from a database query for a sticky entry. Other data kinds get null and are left
                // unchanged.
                if (itemType == MultiItemType.PHOTO_ALBUM) {
                    val album: Album? =
                        if (itemData is AlbumChildItemData) {
                            itemData.source
                        } else {
                            if (type == MultiItemType.STICKY) {
                                AlbumDataHelper.queryAlbumForPinned(
                                    GalleryApp.sGetAndroidContext(),
                                    itemData.albumId
                                )
                            } else {
                                null
                            }
                        }
                    if (album != null) {
                        AlbumMaskMenuHelper.setMenuItemShowAndHide(popupMenu, album)
                    }
                }
            }

        // The click is handled first, and then the current mask is dismissed.
        maskBuilder.setOnMenuItemListener { item ->
            handleMenuItemClickEvents(
                fragment,
                handler,
                item,
                position,
                itemData,
                type,
                callBack
            )
            mMask?.dismiss(false)
        }
        // Replaces any earlier mask reference without dismissing the earlier mask.
        mMask = maskBuilder.createMask()
        // A null itemView leaves the mask created and stored but not shown. activity!! throws if
        // the fragment is no longer attached.
        itemView?.let { mMask?.show(fragment.activity!!, it) }
    }

    /**
     * people长按menu
     */
    @JvmStatic
    fun showPeopleMenuDialog(
        fragment: FeaturedFragment?,
        handler: AlbumDetailMenuHandler?,
        itemView: View,
        type: MultiItemType,
        position: Int,
        itemData: BaseChildItemData,
        callBack: ReplaceAlbumCoverUtils.CallBack?,
        listener: MaskLayerBuilder.OnVisibilityChangedListener?
    ) {
        // Same resolution as showDialog, except that the pinned state is looked up by albumId for
        // every card, with no MORE-entry key.
        if (fragment == null) {
            return
        }
        var itemType = type
        if (type == MultiItemType.STICKY && itemData is PinnedAlbumItemData) {
            itemType = getStickyItemType(itemData)?: type
        }
        val pinType = getPinType(type, position, itemData)
        // Example: an unpinned person card that is not a group (pin type 12) gets
        // featured_people_pets_album_menu, and the prepare block below may then reveal its merge
        // item.
        val menuId = getMenuByType(itemData, itemType, PinnedOperationManager.isAlbumPinned(pinType, itemData.albumId))

        val maskBuilder = MaskLayerBuilder().setMenuId(menuId)
            .setOnVisibilityChangedListener(listener)
            .setPrepareMenuBlock { popupMenu: PopupMenu? ->
                if (itemData is PeopleAndPetsItemData) {
                    // Group cards never get the merge item from this branch, even when
                    // isSupportMerge is set.
                    if (!itemData.isAlbumGroups && itemData.isSupportMerge) {
                        val menu = popupMenu?.menu
                        menu?.findItem(R.id.menu_merge_album_title)?.also {
                            it.setVisible(true)
                            if (itemData.isPet) {
                                it.setTitle(R.string.merge_album)
                            }
                        }
                    }
                } else if (itemData is PinnedAlbumItemData) {
                    // isSupportMerge may suspend for database work, so it is launched in the
                    // fragment's lifecycle scope. The menu is therefore changed after this block
                    // has returned, once the check completes.
                    fragment.lifecycleScope.launch {
                        if (isSupportMerge(itemData, fragment)) {
                            val menu = popupMenu?.menu
                            menu?.findItem(R.id.menu_merge_album_title)?.also {
                                it.setVisible(true)
                                // 14 is the pin type getPinType assigns to pets, so pet entries
                                // get the same title as pet cards above.
                                if (itemData.mType == 14) {
                                    it.setTitle(R.string.merge_album)
                                }
                            }
                        }
                    }
                }
            }
        // Unlike showDialog, this listener does not dismiss mMask after handling the item.
        maskBuilder.setOnMenuItemListener { item ->
            handleMenuItemClickEvents(
                fragment,
                handler,
                item,
                position,
                itemData,
                type,
                callBack
            )
        }
        mMask = maskBuilder.createMask()
        // itemView is non-null here, so the mask is shown whenever a fragment is given. activity!!
        // still throws when the fragment is detached.
        mMask?.show(fragment.activity!!, itemView)
    }

    /**
     * Decides whether a pinned people or pet entry may offer merging. It reads the first
     * PEOPLE_AND_PETS section of the fragment's feature data. It returns false when there is no
     * data, no such section, or no PeopleAndPetsItemData in that section, and in those cases the
     * database fallbacks are never reached.
     */
    suspend fun isSupportMerge(
        itemData: PinnedAlbumItemData, fragment: FeaturedFragment
    ): Boolean {
        val list = fragment.getAllFeatureData() ?: return false
        val peopleAndPes = list.filter { it.type == MultiItemType.PEOPLE_AND_PETS }
            .takeIf { it.isNotEmpty() } ?: return false
        val peopleAndPetsItems =
            peopleAndPes.get(0).data.filterIsInstance(PeopleAndPetsItemData::class.java)
        if (peopleAndPetsItems.isEmpty()) {
            return false
        }
        // For pets (14), the flag on the first pet card decides. When no pet card is loaded, the
        // check falls back to a database query on the IO dispatcher.
        if (itemData.mType == 14) {
            val petsItems = peopleAndPetsItems.filter { it.isPet }
            return if (petsItems.isEmpty()) {
                withContext(Dispatchers.IO) {
                    pinnedPetMergeSupport(itemData)
                }
            } else {
                petsItems[0].isSupportMerge
            }
        } else if (itemData.mType == 12) {
            val fItems = peopleAndPetsItems.filter { !it.isPet }
            return if (fItems.isEmpty()) {
                withContext(Dispatchers.IO) {
                    peopleMergeSupport(itemData)
                }
            } else {
                fItems[0].isSupportMerge
            }
        }
        return false
    }

    /**
     * True only when a mask exists and reports its menu as showing.
     */
    fun isMenuShowing(): Boolean {
        mMask?.let {
            if (it.isMenuShowing) {
                return true
            }
        }
        return false
    }

    /**
     * Maps a card type and pinned state to a menu resource. Creation, journey and more cards pick
     * between the pin and unpin album menus. Photo albums get a fixed menu whatever the pinned
     * state. Types not listed fall through to pin_album_menu.
     */
    @JvmStatic
    fun getMenuByType(
        itemData: BaseChildItemData,
        type: MultiItemType,
        isPinned: Boolean
    ): Int {
        var menuId = R.menu.pin_album_menu
        var unpinMenuId = R.menu.unpin_album_menu
        when (type) {
            MultiItemType.CREATION -> {
                return if (isPinned) unpinMenuId else menuId
            }
            MultiItemType.JOURNEY -> {
                return if (isPinned) unpinMenuId else menuId
            }
            MultiItemType.MORE -> {
                return if (isPinned) unpinMenuId else menuId
            }
            MultiItemType.PHOTO_ALBUM -> {
                return R.menu.featured_default_album_menu
            }
            // showDialog passes the mapped type, so STICKY reaches this branch only for entries
            // whose mType is -1.
            MultiItemType.STICKY -> {
                return unpinMenuId
            }
            // For this type the two locals are reused. menuId becomes the pinned people menu, and
            // unpinMenuId becomes the fallback for data that is neither class below.
            MultiItemType.PEOPLE_AND_PETS -> {
                menuId = R.menu.featured_unpin_people_pets_album_menu
                unpinMenuId = if (isPinned) {
                    R.menu.featured_unpin_people_pets_album_menu
                } else {
                    R.menu.featured_people_pets_album_menu
                }
                // Example: a pinned pet card that is not a group returns
                // featured_unpin_pets_album_menu, and a pinned person card returns
                // featured_unpin_people_pets_album_menu. Group cards use the group menus.
                if (itemData is PeopleAndPetsItemData) {
                    if (!itemData.isAlbumGroups) {
                        if (isPinned) {
                            if (itemData.isPet) {
                                return R.menu.featured_unpin_pets_album_menu
                            }
                            return menuId
                        } else {
                            if (itemData.isPet) {
                                return R.menu.featured_pets_album_menu

                            }
                            return R.menu.featured_people_pets_album_menu
                        }

                    } else {
                        return if (isPinned) R.menu.featured_unpin_people_pets_group_album_menu else R.menu.featured_people_pets_group_album_menu
                    }

                } else if (itemData is PinnedAlbumItemData) {
                    // Pinned entries are told apart by the codes getPinType produces: 13 for
                    // groups, 14 for pets, and anything else is treated as a person.
                    if (itemData.mType != 13) {
                        if (isPinned) {
                            if (itemData.mType == 14) {
                                return R.menu.featured_unpin_pets_album_menu
                            }
                            return menuId
                        } else {
                            if (itemData.mType == 14) {
                                return R.menu.featured_pets_album_menu

                            }
                            return R.menu.featured_people_pets_album_menu
                        }

                    } else {
                        return if (isPinned) R.menu.featured_unpin_people_pets_group_album_menu else R.menu.featured_people_pets_group_album_menu
                    }

                }
                // Reached only when itemData is neither a people card nor a pinned entry. It is
                // the pinned or unpinned people menu.
                return unpinMenuId

            }
            MultiItemType.TIME -> {
                return if (isPinned) R.menu.featured_unpin_time_menu else R.menu.featured_time_menu
            }
            else -> {}
        }
        // Fallback for types without a branch, still pin_album_menu.
        return menuId
    }

    /**
     * Translates a pinned entry's mType back to the card type whose menu it should use. The codes
     * follow those getPinType assigns, such as 9 for journey, 10 for time and 12 to 14 for people
     * and pets. Unlisted codes map to PHOTO_ALBUM.
     */
    fun getStickyItemType(itemData: PinnedAlbumItemData): MultiItemType? {
        val type = itemData.mType
        when (type) {
            -1 -> {
                // -1 gives null, and callers then keep the STICKY type.
                return null
            }
            6, 7 -> {
                return MultiItemType.MORE
            }
            15 -> {
                return MultiItemType.MORE
            }
            9 -> {
                return MultiItemType.JOURNEY
            }
            10 -> {
                return MultiItemType.TIME
            }
            12, 13, 14 -> {
                return MultiItemType.PEOPLE_AND_PETS
            }
            else -> {
                return MultiItemType.PHOTO_ALBUM
            }
        }
    }

    /**
     * Runs the action for a chosen menu item and then records a long-click tracking event with the
     * card and item details.
     */
    @JvmStatic
    fun handleMenuItemClickEvents(
        fragment: GalleryFragment,
        handler: AlbumDetailMenuHandler?,
        item: MenuItem?,
        itemPosition: Int,
        itemData: BaseChildItemData,
        type: MultiItemType,
        replaceAlbumCoverCallback: ReplaceAlbumCoverUtils.CallBack?
    ) {
        // A null item performs no action and sends no tracking event.
        item ?: return
        // Defaults taken from the card. For a MORE entry, the cover is replaced by the entry's
        // media-group bean and then by its tags bean, so the tags bean wins when both are present.
        // The name becomes the entry's type string, which is the same key showDialog uses for the
        // pinned-state lookup.
        var coverId = itemData.albumCoverId
        var albumName = itemData.albumName
        val albumId = itemData.albumId
        var coverPath = itemData.albumCoverPath
        if (type == MultiItemType.MORE && itemData is MoreItemData) {
            if(!itemData.data.isNullOrEmpty() && itemPosition<itemData.data.size){
                val data = itemData.data[itemPosition]
                if (data.mediaGroupTypeViewBean != null) {
                    coverId = (data.mediaGroupTypeViewBean as MediaGroupTypeViewBean).coverId
                    coverPath = (data.mediaGroupTypeViewBean as MediaGroupTypeViewBean).coverPath
                }
                if (data.tagsAlbumItemViewBean != null) {
                    coverId = (data.tagsAlbumItemViewBean as TagsAlbumItemViewBean).coverId.toLong()
                    coverPath = (data.tagsAlbumItemViewBean as TagsAlbumItemViewBean).coverPath
                }
                albumName = data.type
            }

        }
        when (item.itemId) {
            // A detached fragment makes this branch return early, which also skips tracking.
            // Several later branches return the same way.
            R.id.card_license_operation_close -> {
                if (fragment.activity == null) {
                    return
                }
                CloseCardLicenseDialogFragment.newInstance().show(fragment.activity)
            }
            R.id.change_album_cover -> {
                // The album may need a database query for pinned entries, so it is resolved on IO,
                // with localCollectionId used as the album id. The cover dialog is then opened
                // back on Main.
                fragment.lifecycleScope.launch(Dispatchers.IO) {
                    val activity = fragment.activity ?: return@launch
                    val album = when (itemData) {
                        is AlbumChildItemData -> itemData.source
                        is PinnedAlbumItemData -> AlbumDataHelper.queryAlbumForPinned(
                            activity,
                            itemData.localCollectionId
                        )
                        else -> null
                    }
                    // Without a resolvable album the coroutine ends and no cover dialog opens.
                    // Tracking has already been sent by then, because it runs outside the
                    // coroutine.
                    album?:return@launch

                    withContext(Dispatchers.Main) {
                        changeAlbumCover(fragment, album, replaceAlbumCoverCallback, type)
                    }
                }
            }
            // Group cover picker. A people card supplies its groupId and a pinned entry its
            // localCollectionId. Any other data, or a null id, returns before tracking.
            R.id.change_group_cover -> {
                val groupId = when (itemData) {
                    is PeopleAndPetsItemData -> itemData.groupId
                    is PinnedAlbumItemData -> itemData.localCollectionId
                    else -> null
                }
                if (groupId == null) {
                    return
                }

                IntentUtil.gotoGroupPickCoverPage(
                    fragment.activity,
                    groupId,
                    itemData.albumName,
                    88
                )
            }
            // People cover picker. It uses the same id resolution as the group branch and passes
            // false where the pet branch passes true.
            R.id.change_people_album_cover -> {
                val groupIdP = when (itemData) {
                    is PeopleAndPetsItemData -> itemData.groupId
                    is PinnedAlbumItemData -> itemData.localCollectionId
                    else -> null
                }
                if (groupIdP == null) {
                    return
                }
                IntentUtil.gotoPeoplePickCoverPage(
                    fragment.activity,
                    itemData.albumName,
                    groupIdP,
                    false,
                    88
                )
            }
            // Deleting requires album or pinned data, an albumId and a handler. Without a handler,
            // as in the overload that lacks one, this branch silently does nothing.
            R.id.delete_album -> {
                if (itemData is AlbumChildItemData || itemData is PinnedAlbumItemData) {
                    if (albumId != null && handler != null)
                        handler.onDeleteOptionClick(fragment.requireContext(), albumId.toLong(), false)
                }

            }
            R.id.edit_album_name -> {
                // albumId must be non-null here, because !! throws otherwise. The rename callback
                // is empty, so the dialog's own logic performs the rename.
                AlbumRenameDialogFragment.newInstance(albumId!!.toLong(), albumName, "FeaturedFragment") { _, _, _ ->
                }
                    .showAllowingStateLoss(fragment.childFragmentManager, "FeaturedFragment")
            }
            // Group rename. The three rename branches resolve the id the same way and differ only
            // in the mode argument passed, here 2, then 1 and 5 below. An empty or null id returns
            // before tracking.
            R.id.edit_group_name -> {
                val groupId = when (itemData) {
                    is PeopleAndPetsItemData -> itemData.groupId
                    is PinnedAlbumItemData -> itemData.localCollectionId
                    else -> null
                }
                if (groupId.isNullOrEmpty()) {
                    return
                }
                PeopleRenameDialogFragment.newInstance(
                    groupId,
                    itemData.albumName,
                    2,
                    null
                )
                    .showAllowingStateLoss(fragment.childFragmentManager, "FeaturedMenuHelper")
            }
            R.id.edit_people_album_name -> {
                val groupId = when (itemData) {
                    is PeopleAndPetsItemData -> itemData.groupId
                    is PinnedAlbumItemData -> itemData.localCollectionId
                    else -> null
                }
                if (groupId.isNullOrEmpty()) {
                    return
                }
                PeopleRenameDialogFragment.newInstance(
                    groupId,
                    itemData.albumName,
                    1,
                    null
                )
                    .showAllowingStateLoss(fragment.childFragmentManager, "FeaturedMenuHelper")
            }
            R.id.edit_pet_album_name -> {
                val groupId = when (itemData) {
                    is PeopleAndPetsItemData -> itemData.groupId
                    is PinnedAlbumItemData -> itemData.localCollectionId
                    else -> null
                }
                if (groupId.isNullOrEmpty()) {
                    return
                }
                PeopleRenameDialogFragment.newInstance(
                    groupId,
                    itemData.albumName,
                    5,
                    null
                )
                    .showAllowingStateLoss(fragment.childFragmentManager, "FeaturedMenuHelper")
            }
            // Pet cover picker. It matches the people cover branch except that it passes true.
            R.id.edit_pet_cover -> {
                val groupIdP = when (itemData) {
                    is PeopleAndPetsItemData -> itemData.groupId
                    is PinnedAlbumItemData -> itemData.localCollectionId
                    else -> null
                }
                if (groupIdP == null) {
                    return
                }
                IntentUtil.gotoPeoplePickCoverPage(
                    fragment.activity,
                    itemData.albumName,
                    groupIdP,
                    true,
                    88
                )
            }
            // Time-album rename. A StoryItem supplies its id and title. A pinned entry's
            // localCollectionId is parsed as a Long, so a non-numeric id yields null and no dialog
            // appears.
            R.id.edit_time_name -> {

                val id: Long?
                val name: String?
                when (itemData) {
                    is StoryItem -> {
                        id = itemData.id
                        name = itemData.title
                    }
                    is PinnedAlbumItemData -> {
                        name = itemData.albumName
                        id = itemData.localCollectionId.toLongOrNull()
                    }
                    else -> {
                        id = null
                        name = null
                    }
                }

                id ?: return
                // The new name is applied by renameStory in the fragment's lifecycle scope, once
                // the dialog reports it.
                StoryAlbumRenameDialog.newInstance(name, id)
                    .setOnRenameDoneListener { newName ->
                        fragment.lifecycleScope.launch {
                            renameStory(id, newName)
                        }
                    }
                    .showAllowingStateLoss(
                        fragment.childFragmentManager,
                        "StoryAlbumRenameDialog"
                    );
            }
            R.id.hide_album -> {
                if (itemData is AlbumChildItemData || itemData is PinnedAlbumItemData) {
                    if (albumId != null && handler != null)
                        handler.onHideAlbumOptionClick(albumId.toLong(), false)
                }

            }
            // Merge runs on IO. A people card supplies its ids directly. A pinned entry looks up
            // its face cluster by clusterId and takes the id, server cluster id and pet flag from
            // the first row, logging and stopping when nothing matches.
            R.id.menu_merge_album_title -> {
                fragment.lifecycleScope.launch(Dispatchers.IO) {
                    var id: String? = null
                    var serverId: String? = null
                    var groupId: String? = null
                    var pet: Boolean = false
                    when (itemData) {
                        is PeopleAndPetsItemData -> {
                            id = itemData.localId.toString()
                            serverId = itemData.serverId
                            groupId = itemData.groupId
                            pet = itemData.isPet
                        }
                        is PinnedAlbumItemData -> {
                            groupId = itemData.localCollectionId
                            itemData.localCollectionId ?: return@launch
                            val ls = PeopleDBUtils.queryFaceClusterInfoIgnoreClusterCenter(
                                "clusterId =\"" + itemData.localCollectionId + "\"", null, null, null, null
                            )
                            if (!BaseMiscUtil.isValid(ls)) {
                                Log.e(
                                    "FeaturedMenuHelper",
                                    "has no face for id: ${itemData.localCollectionId}"
                                )
                                return@launch
                            }
                            val face = ls.get(0) ?: return@launch
                            id = face.id
                            serverId = face.serverClusterId
                            pet = face.isPetCluster
                        }
                        else -> {}
                    }

                    // A null or empty groupId stops the merge. In both reachable cases id has been
                    // set by now, so the !! below holds.
                    if (groupId.isNullOrEmpty()) {
                        return@launch
                    }
                    withContext(Dispatchers.Main) {
                        mergeAlbumTitle(fragment, id!!, serverId, groupId, itemData, pet)
                    }
                }


            }
            // Ignore face or pet. Pinned entries pass a null local id, and their pet flag comes
            // from the pet pin code 14. A pinned entry without a group id returns before tracking.
            R.id.menu_ignore_face, R.id.menu_ignore_pet -> {
                var id: String? = null
                var serverId: String? = null
                var groupId: String? = null
                var pet: Boolean = false
                when (itemData) {
                    is PeopleAndPetsItemData -> {
                        id = itemData.localId.toString()
                        serverId = itemData.serverId
                        groupId = itemData.groupId
                        pet = itemData.isPet
                    }
                    is PinnedAlbumItemData -> {
                        serverId = itemData.serverId
                        groupId = itemData.localCollectionId
                        if (groupId.isNullOrEmpty()) {
                            return
                        }
                        pet = itemData.mType == 14
                    }
                    else -> {}
                }
                IgnoreOperation(
                    fragment as BaseFragment,
                    id,
                    serverId,
                    groupId,
                    itemData.albumName,
                    false,
                    pet
                ).operate()
            }
            // Group ignore resolves ids like the face branch but passes no pet flag.
            R.id.menu_ignore_group -> {
                var id: String? = null
                var serverId: String? = null
                var groupId: String? = null
                when (itemData) {
                    is PeopleAndPetsItemData -> {
                        id = itemData.localId.toString()
                        serverId = itemData.serverId
                        groupId = itemData.groupId
                    }
                    is PinnedAlbumItemData -> {
                        serverId = itemData.serverId
                        groupId = itemData.localCollectionId
                        if (groupId.isNullOrEmpty()) {
                            return
                        }
                    }
                    else -> {}
                }
                GroupIgnoreOperation(
                    fragment as BaseFragment,
                    id,
                    serverId,
                    groupId,
                    itemData.albumName,
                    false
                ).operate()
            }
            // Pinning runs in a fresh IO scope that is not tied to the fragment's lifecycle, after
            // a 200 ms delay. result and isOverLimit stay false unless the callback has run by the
            // time addPinnedOperation returns.
            R.id.pin_to_collection -> {
                CoroutineScope(Dispatchers.IO).launch {
                    delay(200)
                    var result = false
                    var isOverLimit = false
                    val pinnedType = getPinType(type, itemPosition, itemData)
                    PinnedOperationManager.getInstance().addPinnedOperation(
                        pinnedType,
                        coverId,
                        albumName,
                        albumId,
                        coverPath,
                        itemData.serverId
                    ) { success, overLimit ->
                        result = success
                        isOverLimit = overLimit
                    }
                    withContext(Dispatchers.Main) {
                        showPinResult(isOverLimit, result, fragment)
                    }
                }

            }
            // Unpinning is keyed by albumId, the pin type and albumName, and the result is shown
            // on Main after the same 200 ms delay.
            R.id.unpin_from_collection -> {
                CoroutineScope(Dispatchers.IO).launch {
                    delay(200)
                    val pinnedType = getPinType(type, itemPosition, itemData)
                    val result = PinnedOperationManager.getInstance()
                        .deletePinnedOperation(albumId, pinnedType, albumName)
                    withContext(Dispatchers.Main) {
                        unpinResult(result, fragment)
                    }
                }
            }

            else -> DefaultLogger.d(
                "FeaturedMenuHelper",
                "item=${item.title}"
            )
        }
        // Tracking label. For a MORE card it is read from the entry's tags, trash or media-group
        // bean, in that order of preference. A missing entry returns without tracking.
        var albumType: String? = null
        if (itemData is MoreItemData) {
            val data = itemData.data?.getOrNull(itemPosition)?:return
            if(data.tagsAlbumItemViewBean!=null){
                albumType = (data.tagsAlbumItemViewBean as? LocationAndTagsAlbumItemViewBean)?.albumName
            }else if(data.trashTypeViewBean!=null){
                albumType = (data.trashTypeViewBean as? AlbumTabToolItemBean)?.title
            }else if(data.mediaGroupTypeViewBean!=null){
                albumType = (data.mediaGroupTypeViewBean as? MediaGroupTypeViewBean)?.title
            }
        } else {
            albumType = itemData.albumName
        }
        albumType = albumType ?: ""
        // The card type defaults to the type's title and is refined for pinned, photo album and
        // people cards. People cards are labelled pet, group or person, with pet checked first.
        var cardType = type.title
        if (itemData is PinnedAlbumItemData) {
            cardType = FeaturedTrackUtils.getStickyAlbumType(itemData)
        } else if (itemData is AlbumChildItemData) {
            if (itemData.source != null) {
                cardType = FeaturedTrackUtils.getPhotoAlbumType(itemData)
            }
        } else if (itemData is PeopleAndPetsItemData) {
            cardType = if (itemData.isPet) {
                "宠物"
            } else if (itemData.isAlbumGroups) {
                "群组"
            } else {
                "人物"
            }
        }
        // The people and pets section is reported under one combined label. Every other type
        // reports its own title.
        val cardTypeWithName = if (type == MultiItemType.PEOPLE_AND_PETS) "人物与宠物" else type.title
        FeaturedTrackUtils.trackFeaturedCardLongClick(
            "403.143.1.1.44536",
            cardTypeWithName,
            cardType,
            albumType,
            item.title.toString()
        )
    }


    /**
     * Derives the numeric pin type for a card. It defaults to 4. Photo album checks run in order
     * and the first match wins, for example a video album gives 2 and a favorites album gives 5.
     */
    @JvmStatic
    fun getPinType(type: MultiItemType, position: Int, itemData: BaseChildItemData): Int {
        var pinnedType = 4
        when (type) {
            MultiItemType.PHOTO_ALBUM -> {
                if (itemData is AlbumChildItemData) {
                    val albumId = itemData.albumId.toLong()
                    val serverId = itemData.serverId
                    pinnedType = if (Album.isVideoAlbum(albumId)) {
                        2
                    } else if (Album.isFavoritesAlbum(albumId)) {
                        5
                    } else if (serverId != null && Album.isCameraAlbum(serverId)) {
                        1
                    } else if (Album.isScreenshotsRecorders(albumId) || Album.isScreenshotsAlbum(serverId)) {
                        3
                    } else if (Album.isHomeAlbum(albumId.toString())) {
                        17
                    } else if (Album.isShareAlbum(albumId)) {
                        16
                    } else if (Album.isOtherAlbums(albumId)) {
                        8
                    } else if (Album.isCardLicenseAlbum(albumId)) {
                        18
                    } else {
                        4
                    }
                }
            }
            MultiItemType.TIME -> {
                pinnedType = 10
            }
            MultiItemType.JOURNEY -> {
                pinnedType = 9
            }
            // Casts without checking, so a STICKY card whose data is not a PinnedAlbumItemData
            // throws ClassCastException.
            MultiItemType.STICKY -> {
                return (itemData as PinnedAlbumItemData).mType
            }
            // People cards give 13 for groups and otherwise 14 for pets and 12 for people. The
            // group test comes first, so a pet group still gives 13.
            MultiItemType.PEOPLE_AND_PETS -> {
                if (itemData is PeopleAndPetsItemData) {
                    pinnedType = if (itemData.isAlbumGroups) {
                        13
                    } else if (itemData.isPet) {
                        14
                    } else {
                        12
                    }
                }

            }
            // A trash CreationItemData gives 6. A MoreItemData entry of type "recent_delete" gives
            // 6, and any other entry or an out-of-range position gives 15. Other MORE data keeps
            // the default 4.
            MultiItemType.MORE -> {
                if (itemData is CreationItemData) {
                    val albumId = itemData.albumId.toLong()
                    if (Album.isTrashAlbums(albumId)) {
                        return 6
                    }
                }
                if (itemData is MoreItemData) {
                    if (position >= itemData.data.size) {
                        return 15
                    }
                    val albumReminderType = itemData.data[position].type
                    if (albumReminderType == "recent_delete") {
                        return 6
                    } else {
                        return 15
                    }
                }
            }
            else -> {
                pinnedType = 4
            }
        }
        return pinnedType
    }

    /**
     * Drops the mask reference without dismissing it, so isMenuShowing returns false afterwards.
     */
    fun release() {
        mMask = null
    }

    /**
     * 关闭弹窗
     */
    fun dismissMenu() {
        // Dismisses the current mask when there is one and keeps the reference, so isMenuShowing
        // can still consult it.
        mMask?.let {
            it.dismiss(false)
            DefaultLogger.d("FeaturedMenuHelper", "Mask dismiss")
        }
    }

}
