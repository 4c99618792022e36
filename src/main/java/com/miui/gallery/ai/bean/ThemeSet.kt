/*
 * Groups ThemeItem entries under a main and sub theme, with a type, image URLs and an integer
 * priority.
 */
package com.miui.gallery.ai.bean

data class ThemeSet(val mainTheme:String, val subTheme:String, val type:Int, val imageUrl:List<String>, val priority:Int, val themes:List<ThemeItem>)
