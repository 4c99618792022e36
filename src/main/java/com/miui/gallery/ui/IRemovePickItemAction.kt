/*
 * Contract for removing a picked item from a picker; the item may be null.
 */
package com.miui.gallery.ui

import com.miui.gallery.picker.helper.BasePickItem
import com.miui.gallery.picker.helper.Picker

interface IRemovePickItemAction{
    fun remove(picker: Picker, item: BasePickItem?)
}
