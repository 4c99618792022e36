/*
 * Offers a list of save or export choices for a burst and reports the chosen BurstPhotoOption to a
 * listener. newInstance puts three flags into the arguments, onCreate reads them and then builds
 * selectionList, and the lazily created adapter shows that same list as the dialog rows. A row
 * index is therefore both the adapter position and the index into selectionList. A tap dismisses
 * the dialog first and then calls the listener with the option at that position.
 */
package com.miui.gallery.ui.burst.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.miui.gallery.R
import com.miui.gallery.ui.burst.model.BurstPhotoOption
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.widget.GalleryDialogFragment
import miuix.appcompat.app.AlertDialog
import miuix.internal.util.AnimHelper

class BurstPhotoOptionDialog : GalleryDialogFragment() {
    var optionSelectedListener: OnBurstOptionSelectedListener? = null
    var isTimed: Boolean = false
    var supportVideoExport: Boolean = false
    var selectedCount: Int = 0
    /**
     * Each pair holds the row label and the option it stands for, kept in display order.
     */
    val selectionList = mutableListOf<Pair<String, BurstPhotoOption>>()
    /**
     * The adapter wraps this exact list rather than a copy, so the list must be filled before the
     * dialog is built, which onCreate does.
     */
    val mSelectionAdapter: BurstPhotoOptionAdapter by lazy {
        BurstPhotoOptionAdapter(selectionList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            isTimed = getBoolean("key_is_time_burst")
            supportVideoExport = getBoolean("key_support_video_export")
            selectedCount = getInt("key_selected_count")
        }
        // This must run after the arguments are read, because every branch depends on isTimed,
        // supportVideoExport and selectedCount.
        initSelectionList()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogTitle = getString(if (isTimed) R.string.time_burst_save_dialog_title else R.string.burst_save_dialog_title)
        return AlertDialog.Builder(activity!!)
                .setTitle(dialogTitle)
                .setAdapter(mSelectionAdapter) { _, position ->
                    dismissAllowingStateLoss()
                    // A position outside the list is logged and ignored, so the listener never
                    // gets an index the list cannot resolve.
                    if (position in selectionList.indices) {
                        optionSelectedListener?.onSelected(selectionList[position].second)
                    } else {
                        DefaultLogger.e("BurstPhotoOptionDialog", "onClick TaskType position[$position] error, selectionTaskTypeList.size[${selectionList.size}]")
                    }
                }
                .setNegativeButton(R.string.cancel, null)
                .create()
    }

    fun interface OnBurstOptionSelectedListener {
        fun onSelected(option: BurstPhotoOption)
    }

    fun setSelectedListener(listener: OnBurstOptionSelectedListener) {
        optionSelectedListener = listener
    }

    /**
     * Rows are appended without clearing, so a second call would duplicate them. A timed burst
     * with video export and selectedCount 0 yields a single video row. A timed burst without video
     * export and with a count of 0 yields an empty list. A non-timed burst always yields two rows,
     * whatever the count.
     */
    fun initSelectionList() {
        if (isTimed) {
            if (supportVideoExport) {
                selectionList.add(getString(R.string.time_burst_save_video) to BurstPhotoOption.TIME_BURST_EXPORT_VIDEO)
            }
            if (selectedCount > 0) {
                selectionList.add(getString(R.string.time_burst_save_all) to BurstPhotoOption.TIME_BURST_EXPORT_ALL)
                selectionList.add(getString(R.string.time_burst_save_select) to BurstPhotoOption.TIME_BURST_EXPORT_SELECTED)
            }
        } else {
            selectionList.add(getString(R.string.burst_save_all) to BurstPhotoOption.BURST_SAVE_ALL)
            // The count picks the plural form and is also inserted into the label, for example 5
            // becomes a "5 selected" style label.
            selectionList.add(resources.getQuantityString(R.plurals.burst_save_selected, selectedCount, selectedCount) to BurstPhotoOption.BURST_SAVE_SELECTED)
        }
    }

    companion object {
        fun newInstance(isTimed: Boolean, supportVideoExport: Boolean, selectedCount: Int): BurstPhotoOptionDialog {
            val dialog = BurstPhotoOptionDialog()
            val args = Bundle().apply {
                putBoolean("key_is_time_burst", isTimed)
                putBoolean("key_support_video_export", supportVideoExport)
                putInt("key_selected_count", selectedCount)
            }
            dialog.arguments = args
            return dialog
        }

        /**
         * Maps list positions directly to rows, and the row id is just the position.
         */
        class BurstPhotoOptionAdapter(private val data: List<Pair<String, BurstPhotoOption>>) : BaseAdapter() {
            override fun getCount(): Int {
                return data.size
            }

            override fun getItem(position: Int): Pair<String, BurstPhotoOption>? {
                // Out-of-range positions return null, and getView then shows no text for them
                // instead of throwing.
                return if (position in data.indices) data[position] as Pair<String, BurstPhotoOption>? else null
            }

            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val holder: ViewHolder
                val view: View
                // A new row is inflated only when there is no recycled view. Its holder is stored
                // in the tag so reused rows skip findViewById.
                if (convertView == null) {
                    view = LayoutInflater.from(parent!!.context).inflate(R.layout.text_list_item, parent, false)
                    holder = ViewHolder().apply {
                        tvContent = view.findViewById<TextView>(R.id.title)!!
                    }
                    view.tag = holder
                    // The press animation is attached once per inflated view, not on every rebind.
                    AnimHelper.addPressAnimWithBg(view)
                } else {
                    view = convertView
                    holder = convertView.tag as ViewHolder
                }

                holder.tvContent.text = getItem(position)?.first
                return view
            }

            companion object {
                class ViewHolder {
                    lateinit var tvContent: TextView
                }
            }
        }
    }
}
