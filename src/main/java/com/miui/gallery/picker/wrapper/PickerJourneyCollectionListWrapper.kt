/*
 * Picker page listing journey collections: on creation it starts a JourneyCollectionListFragment,
 * titles itself with the journey string, and pairs a BackDecor with the matching back-decor theme.
 */
package com.miui.gallery.picker.wrapper

import android.os.Bundle

import com.miui.gallery.R
import com.miui.gallery.biz.journey.ui.list.JourneyCollectionListFragment
import com.miui.gallery.picker.base.BaseWrapperPickerFragment
import com.miui.gallery.picker.decor.BackDecor
import com.miui.gallery.picker.decor.Decor

class PickerJourneyCollectionListWrapper : BaseWrapperPickerFragment() {

    companion object {
        val TAG = "PickerJourneyCollectionListWrapper"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs after super.onCreate, so the child is started once the base setup is done.
        startFragment(JourneyCollectionListFragment(), "JourneyCollectionListFragment", false, true)
    }

    override fun updateMainTitle() {
        mDecor.setPickerTitle(resources.getString(R.string.journey))
    }

    override fun getThemeRes(): Int {
        return R.style.GalleryTheme_Picker_BackDecor
    }

    override fun onCreateDecor(): Decor {
        return BackDecor(this)
    }
}
