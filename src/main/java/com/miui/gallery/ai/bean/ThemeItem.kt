/*
 * A single theme entry with content, image URL, theme id and a priority kept as a string.
 */
package com.miui.gallery.ai.bean

data class ThemeItem(val content:String, val imageUrl:String, val priority:String, val themeId:String)
