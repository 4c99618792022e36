/*
 * When a sort finishes, asks the fragment's view model to reload card license data with false and
 * logs the refresh. It also logs when the bottom sheet closes.
 */
package com.miui.gallery.biz.cardlicense.detail

import com.miui.gallery.ui.OnOrderCompletedCallBack
import com.miui.gallery.util.logger.DefaultLogger

class SortOrderCallback(
    private val fragment: CardLicenseFragment
) : OnOrderCompletedCallBack {

    override fun refreshCardLicenseFragment() {
        fragment.viewModel.loadCardLicenseData(false)
        DefaultLogger.d(TAG, "sort done, refresh")
    }

    override fun onDismiss() {
        DefaultLogger.d(TAG, "BottomSheet Closed")
    }

    companion object {
        private const val TAG = "CardLicenseFragment"
    }
}
