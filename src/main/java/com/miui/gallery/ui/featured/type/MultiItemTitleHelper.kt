/*
 * Resolves section titles. PEOPLE_AND_PETS first uses a memory map, then the PeopleAndPetUtil
 * cache, then its string resource; every other type uses its resource.
 */
package com.miui.gallery.ui.featured.type

import com.miui.gallery.people.util.PeopleAndPetUtil
import com.miui.gallery.util.ResourceUtils

object MultiItemTitleHelper {
    private val characterTitleCache = mutableMapOf<String, String>()

    fun getTitle(type: MultiItemType): String {
        return when(type) {
            MultiItemType.PEOPLE_AND_PETS -> {
                // 内存缓存中没有标题时，才重新获取一次标题
                var title = characterTitleCache[type.name].takeUnless { it.isNullOrEmpty() }
                // Only a non-empty title from PeopleAndPetUtil is stored, so an empty result is
                // asked for again next time.
                if (title.isNullOrEmpty()) {
                    title = PeopleAndPetUtil.getPeopleAndPetTitleFromCache()
                    if (title.isNotEmpty()) {
                        characterTitleCache[type.name] = title
                    }
                }
                return if (title.isNotEmpty()) {
                    title
                } else {
                    ResourceUtils.getString(type.titleResId)
                }
            }
            else -> {
                ResourceUtils.getString(type.titleResId)
            }
        }
    }

    /**
     * An empty newTitle stored here is skipped by getTitle, which then reads PeopleAndPetUtil
     * again.
     */
    fun updateCharacterTitle(type: String, newTitle: String) {
        characterTitleCache[type] = newTitle
    }
}
