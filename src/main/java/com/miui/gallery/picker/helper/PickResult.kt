/*
 * Pairs a pick's updated flag with the PickCondition hint returned for it.
 */
package com.miui.gallery.picker.helper

data class PickResult(val updated: Boolean, val hint: PickCondition.PickHint)
