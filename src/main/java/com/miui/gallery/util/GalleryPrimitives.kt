/*
 * True when value lies within compare of endIndex; for example, 5, 7, 2 passes and 4, 7, 2 fails.
 */
package com.miui.gallery.util

fun rangeIn(value: Int, endIndex: Int, compare: Int): Boolean {
  return endIndex - compare <= value && value - compare <= endIndex
}
