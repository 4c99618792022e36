/*
 * Hosts the family device grid using the layout from getLayoutResourceId. Each bind attaches
 * GridPreferenceBase's mAdapter to the device_list GridView.
 */
package com.miui.gallery.share

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView
import androidx.preference.PreferenceViewHolder
import com.miui.gallery.R

class ShareFamilyDeviceGridPreference : GridPreferenceBase {

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val gridView = holder.findViewById(R.id.device_list) as GridView
        // The cast throws unless mAdapter is a ShareDeviceAdapter.
        gridView.adapter = mAdapter as ShareDeviceAdapter
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.share_album_device_grid_pref_view
    }
}
