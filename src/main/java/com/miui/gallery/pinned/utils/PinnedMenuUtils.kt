/*
 * Builds the menu entries for a pinned item from its integer type. getMenuInfos returns a new list
 * with entries in a fixed order: the pinned entry, then title, then cover, then type-specific
 * actions such as ignore, merge or closing a card license. Each entry carries an isSupport flag
 * and, where given, a label read from string resources at call time, so an entry can have text and
 * still be disabled.
 */
package com.miui.gallery.pinned.utils

import com.miui.gallery.R
import com.miui.gallery.util.ResourceUtils

object PinnedMenuUtils {
    /**
     * A null type, or any type not listed below, returns an empty list rather than null.
     */
    fun getMenuInfos(albumType: Int?): List<ChildMenuInterface> {
        val ret = mutableListOf<ChildMenuInterface>()
        when (albumType) {
            2, 1, 5, 3 -> {
                // Only these four types pass false as the first pinned-entry argument, and every
                // other listed branch passes true.
                ret.add(ChildPinnedMenuInfo(false, true))
                // Title editing is not offered, while the cover entry is supported and labeled.
                ret.add(ChildTitleMenuInfo(isSupport = false))
                ret.add(
                    ChildCoverMenuInfo(
                        isSupport = true,
                        content = ResourceUtils.getString(R.string.featured_change_album_cover)
                    )
                )
            }
            // These types, like 9 below, get the three base entries, with title and cover both
            // unsupported and unlabeled.
            15, 6, 7, 11 -> {
                ret.add(ChildPinnedMenuInfo(true, true))
                ret.add(ChildTitleMenuInfo(isSupport = false))
                ret.add(ChildCoverMenuInfo(isSupport = false))
            }
            10 -> {
                ret.add(ChildPinnedMenuInfo(true, true))
                // 编辑名称
                ret.add(
                    ChildTitleMenuInfo(
                        isSupport = true,
                        content = ResourceUtils.getString(R.string.featured_edit_time_name)
                    )
                )
                // 修改封面, 不可用
                ret.add(ChildCoverMenuInfo(isSupport = false))
            }
            13 -> {
                ret.add(ChildPinnedMenuInfo(true, true))
                // 编辑群组名称
                ret.add(
                    ChildTitleMenuInfo(
                        isSupport = true,
                        content = ResourceUtils.getString(R.string.featured_edit_group_name)
                    )
                )
                // 修改封面
                ret.add(
                    ChildCoverMenuInfo(
                        isSupport = true,
                        content = ResourceUtils.getString(R.string.replace_group_cover)
                    )
                )
                // Group items add a fourth supported entry for ignoring the group after the
                // editable name and cover.
                ret.add(
                    ChildIgnorePeopleGroupMenuInfo(
                        isSupport = true, content = ResourceUtils.getString(R.string.ignore_group)
                    )
                )
            }
            // Single-person items get five entries, and name, cover, ignore and merge are all
            // supported.
            12 -> {
                ret.add(ChildPinnedMenuInfo(true, true))
                // 编辑名称
                ret.add(
                    ChildTitleMenuInfo(
                        isSupport = true,
                        content = ResourceUtils.getString(R.string.editorial_name)
                    )
                )
                // 修改封面
                ret.add(
                    ChildCoverMenuInfo(
                        isSupport = true,
                        content = ResourceUtils.getString(R.string.change_cover)
                    )
                )
                // 忽略人物
                ret.add(
                    ChildIgnorePeopleSingleMenuInfo(
                        isSupport = true, content = ResourceUtils.getString(R.string.ignore_album)
                    )
                )
                // 合并人物相册
                ret.add(
                    ChildMergePeopleSingleMenuInfo(
                        isSupport = true, content = ResourceUtils.getString(R.string.merge_album)
                    )
                )
            }
            // Pet items follow the person layout but use the pet-specific ignore entry, while the
            // merge entry is the same class the person branch uses.
            14 -> {
                ret.add(ChildPinnedMenuInfo(true, true))
                // 编辑名称
                ret.add(
                    ChildTitleMenuInfo(
                        isSupport = true,
                        content = ResourceUtils.getString(R.string.editorial_name)
                    )
                )
                // 修改封面
                ret.add(
                    ChildCoverMenuInfo(
                        isSupport = true,
                        content = ResourceUtils.getString(R.string.change_cover)
                    )
                )
                // 忽略宠物
                ret.add(
                    ChildIgnorePetSingleMenuInfo(
                        isSupport = true, content = ResourceUtils.getString(R.string.ignore_album)
                    )
                )
                // 合并宠物相册
                ret.add(
                    ChildMergePeopleSingleMenuInfo(
                        isSupport = true, content = ResourceUtils.getString(R.string.merge_album)
                    )
                )
            }
            9 -> {
                ret.add(ChildPinnedMenuInfo(true, true))
                ret.add(ChildTitleMenuInfo(isSupport = false))
                ret.add(ChildCoverMenuInfo(isSupport = false))
            }
            18 -> {
                ret.add(ChildPinnedMenuInfo(true, true))
                // Title and cover have labels but stay unsupported, so after the pinned entry only
                // the close-card-license action is enabled.
                ret.add(
                    ChildTitleMenuInfo(
                        isSupport = false,
                        content = ResourceUtils.getString(R.string.editorial_name)
                    )
                )
                ret.add(
                    ChildCoverMenuInfo(
                        isSupport = false,
                        content = ResourceUtils.getString(R.string.change_cover)
                    )
                )
                ret.add(
                    ChildCloseCardLicenseMenuInfo(
                        isSupport = true, content = ResourceUtils.getString(R.string.card_license_operation_close)
                    )
                )
            }
        }
        // The list is built anew on each call, so a caller that casts and changes it does not
        // affect later calls.
        return ret

    }
}
