package com.miui.gallery.picker.bottombar

import android.view.ViewGroup
import com.miui.gallery.picker.PickerActivity
import com.miui.gallery.picker.helper.PickViewModel

/**
 * The bottom bar of the pick from a search's results (picker type 2): the plain bar over the search's pick, the
 * results that the search hands in.
 */
class SearchPickerBottomBarManager(activity: PickerActivity, parent: ViewGroup, viewModel: PickViewModel) :
    UniversalPickerBottomBarManager(activity, parent, viewModel, PickerActivity.AISearchPicker(activity))
