/*
 * Pairs a status string with a list of PreWorkItem entries.
 */
package com.miui.gallery.ai.bean

data class PreWork(val status:String, val result:List<PreWorkItem>)
