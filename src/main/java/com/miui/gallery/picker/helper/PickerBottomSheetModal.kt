/*
 * Hosts the picker in a full-height, draggable bottom sheet. The constructor locks the sheet to
 * full height and inflates the fragment container. The first show finds the modal layout, turns on
 * its touch interception, builds the bottom bar for the view model and registers it with the
 * activity lifecycle. Later shows skip that setup, so each instance creates and registers its bar
 * once. setFragment puts the picker fragment into the container and reuses one already there.
 */
package com.miui.gallery.picker.helper

import android.view.View
import android.widget.LinearLayout
import com.miui.gallery.R
import com.miui.gallery.activity.BaseActivity
import com.miui.gallery.picker.PickerActivity
import com.miui.gallery.picker.bottombar.IPickBottomBarManager
import com.miui.gallery.picker.widget.ModalLinearLayout
import com.miui.gallery.util.logger.DefaultLogger
import miuix.bottomsheet.BottomSheetModal

class PickerBottomSheetModal(val activity: PickerActivity, val viewModel: PickViewModel) :
    BottomSheetModal(activity) {
    /**
     * Null until the first show finds it in the sheet.
     */
    var modalLinearLayout: ModalLinearLayout? = null
        private set
    /**
     * Becomes true once dismiss has run, and is never set back.
     */
    var isDismissing: Boolean = false
        private set
    /**
     * Guards the one-time setup in show.
     */
    var mFirstShow = true

    init {
        this.setDragHandleViewEnabled(true)
        behavior.apply {
            state = 3
            isForceFullHeight = true
            modeConfig = 0
            isDraggable = true

            // Skip the half-expanded and collapsed states
            isSkipHalfExpanded = true
            isSkipCollapsed = true
        }
        setContentView(R.layout.picker_bottom_sheet_fragment_container)

    }

    override fun show() {
        super.show()
        // Setup runs after super.show and only once, so a second show does not register a second
        // bar.
        if (mFirstShow) {
            mFirstShow = false
            modalLinearLayout =
                rootView.findViewById(R.id.pick_modal_linear_layout)
            modalLinearLayout?.setInterceptTouch(true)
            DefaultLogger.i(
                TAG,
                "ModalLinearLayout ${modalLinearLayout} setInterceptTouch: true"
            )
            val layout = rootView.findViewById<LinearLayout>(R.id.picker_bottom_bar)
            val bottomBarManager =
                IPickBottomBarManager.Companion.Builder()
                    .newInstance(activity, layout!!, viewModel).build()
            // From here on the bar receives the activity's lifecycle callbacks.
            activity.lifecycle.addObserver(bottomBarManager)
        }
    }

    fun setTouchOutsideListener(listener: View.OnClickListener) {
        // Does nothing if the root view or the touch_outside view is missing.
        rootView?.findViewById<View>(R.id.touch_outside)?.setOnClickListener(listener)
    }

    override fun dismiss() {
        super.dismiss()
        // The flag is set only after super.dismiss returns.
        isDismissing = true
    }

    fun setFragment(fragmentCreator: BaseActivity.FragmentCreator, addToBackStack: Boolean) {
        // A fragment already in the container is reused; the creator is called, with null, only
        // when the container is empty.
        var fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (fragment == null) {
            fragment = fragmentCreator.create(null)
        }
        val transaction = activity.supportFragmentManager.beginTransaction()
        // The activity's simple class name tags both the back stack entry and the fragment.
        val tag = activity.javaClass.simpleName
        // An already-added fragment is left alone, so the back stack flag only has effect when a
        // fragment is actually added.
        if (!fragment!!.isAdded) {
            DefaultLogger.w(TAG, "add fragment %s", fragment)
            if (addToBackStack) {
                transaction.addToBackStack(tag)
            }
            transaction.add(R.id.fragment_container, fragment, tag)
            transaction.commitAllowingStateLoss()
        }
    }

    companion object {
        private const val TAG = "PickerBottomSheetModal"
    }
}
