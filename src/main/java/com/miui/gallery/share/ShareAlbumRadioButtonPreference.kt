/*
 * A radio button preference that uses a custom layout, can hide its radio button when bound, and
 * never shows an empty title. Only the four-argument constructor sets the hide flag; the two- and
 * three-argument constructors chain down and pass false.
 */
package com.miui.gallery.share

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.preference.PreferenceViewHolder
import com.miui.gallery.R
import miuix.preference.RadioButtonPreference

class ShareAlbumRadioButtonPreference(context: Context?,
                                      attrs: AttributeSet?,
                                      defStyleAttr: Int,
                                      private val shouldHideIcon: Boolean)
    : RadioButtonPreference(context, attrs, defStyleAttr) {

    /**
     * Used when the preference is inflated from XML. It chains to the three-argument constructor
     * with defStyleAttr set to 0.
     */
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, false)

    init {
        // Set in init, so the custom layout applies whichever constructor is used.
        layoutResource = R.layout.share_family_custom_radio_button_layout
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        if (shouldHideIcon) {
            // The lookup happens after super has bound the layout. If the layout has no
            // android.R.id.checkbox view, the safe call skips it.
            holder.findViewById(android.R.id.checkbox)?.visibility = View.GONE
        }
    }

    /**
     * TextUtils.isEmpty treats null as empty too, so a null title also becomes a single blank.
     */
    override fun setTitle(title: CharSequence?) {
        if (TextUtils.isEmpty(title)) {// an empty title is shown as a single blank
            super.setTitle(" ")
        } else {
            super.setTitle(title)
        }
    }
}
