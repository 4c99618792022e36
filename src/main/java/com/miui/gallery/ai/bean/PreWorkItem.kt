/*
 * Describes one item by request id, integer theme type, title, theme content and image data
 * strings.
 */
package com.miui.gallery.ai.bean

data class PreWorkItem(val requestId:String, val themeType:Int, val title:String, val themeContent:String, val imageData:List<String>)
