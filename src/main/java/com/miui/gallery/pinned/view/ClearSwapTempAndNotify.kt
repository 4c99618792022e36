/*
 * Clears the temporary swap list and refreshes the grid unless the mask's menu is showing.
 */
package com.miui.gallery.pinned.view

fun GalleryPinnedGridPageView.clearSwapTempAndNotify() {
    if (mask?.isMenuShowing != true) {
        swapTempPinnedDataList.clear()
        mAdapter?.notifyDataSetChanged()
    }
}
