/*
 * Picks the display text for a scene name by looking up only its zhCNName field.
 */
@file:JvmName("SceneNameKt")

package com.miui.gallery.card.scenario

import com.miui.gallery.search.utils.SearchTextResMapUtil

fun SceneName.getSceneNameByLanguage(): String{
    return SearchTextResMapUtil.getMatchOsText(zhCNName)
}
