/*
 * Shows a list of Device entries as reusable rows and records which devices the user turns album
 * sharing on or off. getView inflates a row once, keeps its child views in a ViewHolder stored as
 * the view's tag, then binds the name, the Glide-loaded icon and the marks, dimming devices that
 * fail isSupportShare. A row click goes to changeDeviceSelectState, which treats the mark's
 * visibility as the selection state and writes the resulting action into mDeviceActionSet under
 * the device's id. mIsFirstEnter decides whether turning a device off needs a confirmation dialog.
 */
package com.miui.gallery.share

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.miui.gallery.R
import com.miui.gallery.share.homebean.Device
import com.miui.gallery.share.homebean.getRomName
import com.miui.gallery.share.homebean.isSupportShare
import com.miui.gallery.share.utils.ShareAlbumContract.DEVICE_ACTION_TYPE
import miuix.appcompat.app.AlertDialog

class ShareDeviceAdapter : BaseAdapter() {
    private var mInflater: LayoutInflater? = null
    private lateinit var mDeviceList: List<Device>
    /**
     * Pending action per deviceId; a later click on the same device overwrites the earlier action,
     * so only the latest choice is kept.
     */
    private lateinit var mDeviceActionSet: MutableMap<String, DEVICE_ACTION_TYPE>
    private lateinit var context: Context
    /**
     * When true, deselecting hides the mark at once instead of asking for confirmation first.
     */
    private var mIsFirstEnter: Boolean = false

    override fun getCount(): Int {
        return this.mDeviceList.size
    }

    override fun getItem(position: Int): Any {
        return this.mDeviceList[position]
    }

    override fun getItemId(position: Int): Long {
        // Every item reports id 0.
        return 0
    }

    override fun getView(position: Int, mView: View?, parent: ViewGroup?): View {
        var convertView: View? = mView
        // A recycled row already carries its ViewHolder in its tag, so inflation and view lookup
        // happen only for new rows.
        if (convertView == null) {
            convertView = mInflater?.inflate(R.layout.share_device_item, parent, false)
            val holder = ViewHolder(convertView!!)
            convertView.tag = holder
        }

        val holder = convertView.tag as ViewHolder
        val device = this.mDeviceList[position]
        holder.mDeviceName.text = device.deviceName
        // The icon's current drawable is the placeholder, so a recycled row keeps its old image
        // until the new one loads.
        Glide.with(context).load(Uri.parse(device.iconUrl))
                .apply(RequestOptions.fitCenterTransform()).placeholder(holder.mIcon.drawable).into(holder.mIcon)
        // Restore the full-opacity, enabled look first, because a recycled row may still be dimmed
        // from an unsupported device.
        convertView.isEnabled = true
        holder.mDeviceName.alpha = 1f
        holder.mIcon.alpha = 1f
        holder.mRoomName.alpha = 1f
        holder.mMark.visibility = if (device.albumEnabled && convertView.isEnabled) View.VISIBLE else View.INVISIBLE
        holder.mEmptyMark.visibility = if (device.isSupportShare()) View.VISIBLE else View.INVISIBLE
        holder.mRoomName.text = device.getRomName()
        // Unsupported devices override the defaults above: the row is disabled, dimmed to 0.3 and
        // both marks are hidden.
        if (!device.isSupportShare()) {
            convertView.isEnabled = false
            holder.mRoomName.text = device.getRomName() + " | " + context.resources.getString(R.string.share_album_home_device_low_version)
            holder.mDeviceName.alpha = 0.3f
            holder.mIcon.alpha = 0.3f
            holder.mRoomName.alpha = 0.3f
            holder.mMark.visibility = View.INVISIBLE
            holder.mEmptyMark.visibility = View.INVISIBLE
        }
        // The listener is replaced on each bind so it acts on the device at this position, not the
        // one the recycled row showed before.
        convertView.setOnClickListener {
            val tempHolder = convertView?.tag as ViewHolder
            changeDeviceSelectState(context, device, tempHolder.mMark)
        }
        return convertView
    }

    /**
     * A visible mark means selected; tapping then records TYPE_DISABLE_DEVICE, and tapping an
     * unselected row records TYPE_ENABLE_DEVICE at once. Outside the first-enter case, deselecting
     * waits for the dialog's OK button, and cancel leaves both the mark and the map unchanged. The
     * device must have a non-null deviceId, or the !! throws.
     */
    fun changeDeviceSelectState(context: Context, device: Device, view: ImageView) {
        if (view.visibility == View.VISIBLE) {
            if (mIsFirstEnter) {
                view.visibility = View.INVISIBLE
                mDeviceActionSet[device.deviceId!!] = DEVICE_ACTION_TYPE.TYPE_DISABLE_DEVICE
            } else {
                AlertDialog.Builder(context).setTitle(R.string.share_album_home_cancel_device_share_dialog_title)
                        .setMessage(context.resources.getString(R.string.share_album_home_cancel_device_share_dialog_message, device.deviceName))
                        .setPositiveButton(R.string.ok) { _, _ ->
                            view.visibility = View.INVISIBLE
                            mDeviceActionSet[device.deviceId!!] = DEVICE_ACTION_TYPE.TYPE_DISABLE_DEVICE
                        }
                        .setNegativeButton(R.string.cancel, null).create().show()
            }
        } else {
            view.visibility = View.VISIBLE
            mDeviceActionSet[device.deviceId!!] = DEVICE_ACTION_TYPE.TYPE_ENABLE_DEVICE
        }
    }

    /**
     * Looks up the five child views once per inflated row; each cast throws if the layout puts a
     * different view type under that id.
     */
    class ViewHolder(v: View) {
        val mIcon: ImageView = v.findViewById<View>(R.id.device_icon) as ImageView
        val mMark: ImageView = v.findViewById<View>(R.id.device_mark) as ImageView
        val mEmptyMark: ImageView = v.findViewById<View>(R.id.device_mark_empty) as ImageView
        val mDeviceName: TextView = v.findViewById<View>(R.id.device_name) as TextView
        val mRoomName: TextView = v.findViewById<View>(R.id.device_description) as TextView
    }
}
