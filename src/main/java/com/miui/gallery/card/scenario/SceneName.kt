/*
 * Holds one scene's display name in five locales.
 */
package com.miui.gallery.card.scenario

data class SceneName(
    val zhCNName : String,
    val enUSName: String,
    val zhTWName : String,
    val ugCNName : String,
    val boCNName : String)
