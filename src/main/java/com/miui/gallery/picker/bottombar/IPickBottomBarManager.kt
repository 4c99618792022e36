/*
 * Chooses which bottom bar the picker shows, based on the view model's privacy flag, pick mode and
 * picker type. Every manager is a lifecycle observer, so whoever builds one registers it with an
 * activity lifecycle, as PickerBottomSheetModal does. The builder holds a single lateinit field
 * that newInstance fills and build hands back.
 */
package com.miui.gallery.picker.bottombar

import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import com.miui.gallery.picker.PickerActivity
import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.ui.TemplatePickerBottomBarManager

interface IPickBottomBarManager : DefaultLifecycleObserver {

    companion object {
        class Builder {
            private lateinit var mPickBottomBarManager: IPickBottomBarManager

            fun newInstance(
                activity: PickerActivity,
                parent: ViewGroup,
                viewModel: PickViewModel
            ): Builder {
                // Branches are tried top to bottom, so their order matters. Type 1 with mode 0
                // gets the empty bar before the type-1 template branch is reached. Type 1 with
                // mode 1 gets the template manager. Type 0 with privacy protection on, or any type
                // other than 1 and 2, falls through to the universal manager.
                mPickBottomBarManager = when {
                    !viewModel.enablePrivacyProtection &&
                            viewModel.mPickMode == 0 &&
                            viewModel.mPickerType == 0 -> {
                        EmptyBottomBar()
                    }
                    viewModel.mPickMode == 0 &&
                            viewModel.mPickerType == 1 -> {
                        EmptyBottomBar()
                    }
                    viewModel.mPickerType == 1 -> {
                        TemplatePickerBottomBarManager(parent, PickerActivity.VideoEditorPicker(activity))
                    }
                    viewModel.mPickerType == 2 -> {
                        SearchPickerBottomBarManager(activity, parent, viewModel)
                    }
                    else -> {
                        UniversalPickerBottomBarManager(activity, parent, viewModel)
                    }
                }
                return this
            }

            /**
             * Throws if newInstance was not called first, because the lateinit field is still
             * unset.
             */
            fun build(): IPickBottomBarManager {
                return mPickBottomBarManager
            }
        }
    }

}
