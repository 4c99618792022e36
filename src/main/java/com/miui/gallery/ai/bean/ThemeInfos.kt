/*
 * Wraps a list of ThemeSet groups as the top level of theme data.
 */
package com.miui.gallery.ai.bean

data class ThemeInfos(val themes:List<ThemeSet>)
