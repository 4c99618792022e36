/*
 * Lists the video resolutions available for exporting a time burst at the given image size and
 * reports the tapped level together with its Resolution. onCreate reads the width and height from
 * the arguments and then asks Utils for a level-to-resolution map for H.264 ("video/avc"). It
 * keeps the levels that have an entry, in enum order, and the lazily created adapter displays that
 * list. Each click index is turned into a level through the list and then into a Resolution
 * through the map.
 */
package com.miui.gallery.ui.burst.dialog

import android.app.Dialog
import android.os.Bundle
import com.miui.gallery.R
import com.miui.gallery.adapter.ChoiceListDialogAdapter
import com.miui.gallery.video.timeburst.Resolution
import com.miui.gallery.video.timeburst.ResolutionLevel
import com.miui.gallery.video.timeburst.Utils
import com.miui.gallery.widget.GalleryDialogFragment
import miuix.appcompat.app.AlertDialog

class VideoResolutionDialog : GalleryDialogFragment() {
    var itemSelectedListener: OnItemSelectedListener? = null
    var imageWidth: Int = 0
    var imageHeight: Int = 0
    /**
     * Assigned only in initResolutionList, so onCreate must have run before the click handler
     * reads it.
     */
    lateinit var resolutionMap: Map<ResolutionLevel, Resolution>
    val supportVideoResolutionList: ArrayList<ResolutionLevel> = ArrayList()
    val adapter: ChoiceListDialogAdapter<ResolutionLevel> by lazy {
        ChoiceListDialogAdapter(supportVideoResolutionList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            imageWidth = getInt("key_image_width")
            imageHeight = getInt("key_image_height")
        }
        initResolutionList()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(activity!!)
                .setTitle(getString(R.string.burst_save_video_title))
                .setAdapter(adapter, { _, w ->
                    resolutionMap[supportVideoResolutionList[w]]?.let {
                        // The list is built from the map's keys, so this lookup finds an entry for
                        // every row index.
                        itemSelectedListener?.onItemSelected(supportVideoResolutionList[w], it)
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
    }

    fun initResolutionList() {
        // Clearing first makes a repeated call rebuild the list instead of appending duplicates.
        supportVideoResolutionList.clear()
        resolutionMap = Utils.getSupportResolutionList("video/avc", imageWidth, imageHeight)
        // Iterating the enum instead of the map fixes the row order to the declaration order of
        // ResolutionLevel, whatever order the map uses.
        ResolutionLevel.values().forEach {
            if (resolutionMap.containsKey(it)) {
                supportVideoResolutionList.add(it)
            }
        }
    }

    fun interface OnItemSelectedListener {
        fun onItemSelected(level: ResolutionLevel, resolution: Resolution)
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        itemSelectedListener = listener
    }

    companion object {
        fun newInstance(imageWidth: Int, imageHeight: Int): VideoResolutionDialog {
            val dialog = VideoResolutionDialog()
            val args = Bundle().apply {
                putInt("key_image_width", imageWidth)
                putInt("key_image_height", imageHeight)
            }
            dialog.arguments = args
            return dialog
        }
    }
}
