/*
 * Picker overview page for the current selection: after the view inflates, it starts a
 * PickPreviewFragment and titles the page with the selection count. Cancel and back do not close
 * the page themselves; they only notify the OnDismissListener. While the view model's
 * previewModalShow is true, onBackPressedCallback is registered with the activity's dispatcher,
 * and it is removed when the value turns false.
 */
package com.miui.gallery.picker.wrapper

import android.os.Bundle
import android.view.View

import com.miui.gallery.R
import com.miui.gallery.picker.PickPreviewFragment
import com.miui.gallery.picker.albumdetail.OnDismissListener
import com.miui.gallery.picker.base.BaseWrapperPickerFragment
import com.miui.gallery.picker.decor.Decor
import com.miui.gallery.picker.decor.ExitDecor

class PickerPreviewWrapper : BaseWrapperPickerFragment() {
  var listener: OnDismissListener? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val previewModalShow = mViewModel.previewModalShow
    // Observing with this fragment as owner ties the observer to its lifecycle.
    previewModalShow.observe(this) {
      this.onPreViewModalVisibilityChanged(it)
    }
  }

  fun onPreViewModalVisibilityChanged(visible: Boolean) {
    if (visible) {
      // The callback is added with this fragment as lifecycle owner, so it is also dropped when
      // the fragment is destroyed.
      mActivity.onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    } else {
      onBackPressedCallback.remove()
    }
  }

  override fun onCreateDecor(): Decor {
    return ExitDecor(this).apply {
      setHideDone(true)
    }
  }

  override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
    super.onViewInflated(view, savedInstanceState)
    startFragment(PickPreviewFragment.newInstance(), "PickPreviewFragment", false, true)
  }

  override fun updateMainTitle() {
    // The count both picks the plural form and fills the number, so 3 selected items give the
    // plural text with 3.
    mDecor.setPickerTitle(resources.getQuantityString(R.plurals.picker_overview_page_title, viewModel.count(), viewModel.count()))
  }

  override fun getThemeRes(): Int {
    return R.style.GalleryTheme_Picker_ExitDecor
  }

  override fun onCancel() {
    listener?.onDismiss()
  }

  override fun onBackPressed() {
    // With no listener set, back does nothing.
    listener?.onDismiss()
  }

  /**
   * Returns false; back handling on this page comes from the callback added while the modal is
   * shown.
   */
  override fun isNeedRegisterBackDispatcher(): Boolean {
    return false
  }

  fun setOnDismissListener(listener: OnDismissListener) {
    this.listener = listener
  }

  companion object
}
