/*
 * Shows one Device as a preference row with its icon, name, ROM description and a selection check
 * box. Each onBindViewHolder fetches the row's views again and styles them. A supported device
 * gets a visible check box and full opacity. Any other device is dimmed, its check box is removed,
 * a colored low-version note is added to its description, and the row is disabled. Taps toggle the
 * check box and write TYPE_ENABLE_DEVICE or TYPE_DISABLE_DEVICE into the shared actionMap, and
 * deselecting needs confirmation. checkState keeps the user's choice so a later rebind does not
 * reset it to the device's stored albumEnabled value.
 */
package com.miui.gallery.share

import android.content.Context
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.miui.gallery.R
import com.miui.gallery.share.homebean.Device
import com.miui.gallery.share.homebean.isSupportShare
import com.miui.gallery.share.utils.ShareAlbumContract.DEVICE_ACTION_TYPE
import com.miui.gallery.util.ClickUtils
import miuix.appcompat.app.AlertDialog

class ShareDevicePreference(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    private val device: Device? = null, private val actionMap: MutableMap<String, DEVICE_ACTION_TYPE>? = null
) : Preference(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * A row built this way has no device or actionMap, so binding takes the unsupported branch and
     * clicks record nothing.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        setLayoutResource(R.layout.share_album_device_layout)
    }

    private var icon: ImageView? = null
    var deviceName: TextView? = null
        private set
    var deviceDescription: TextView? = null
        private set
    var checkBox: ImageView? = null
        private set

    /**
     * -1 means the user has not changed this row yet, 0 means deselected and 1 means selected.
     */
    private var checkState = -1

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // View references are refreshed on every bind because the holder may belong to a recycled
        // row.
        icon = holder.findViewById(R.id.device_icon) as ImageView
        deviceName = holder.findViewById(R.id.device_name) as TextView
        deviceDescription = holder.findViewById(R.id.device_description) as TextView
        checkBox = holder.findViewById(R.id.check_box) as ImageView
        holder.itemView.setOnClickListener(this)
        icon?.let {
            Glide.with(it.context).load(Uri.parse(device?.iconUrl))
                .apply(RequestOptions.fitCenterTransform()).placeholder(it.drawable).into(it) }
        deviceName?.text = device?.deviceName
        if (device != null && device.isSupportShare()) {
            deviceDescription?.text = device.deviceRom
            checkBox?.visibility = View.VISIBLE
            icon?.alpha = 1f
            deviceName?.alpha = 1f
            deviceDescription?.alpha = 1f
        } else {
            // A null ROM becomes an empty prefix, so the text then starts with " | ".
            val deviceRom = device?.deviceRom
            val romText = context.resources.getString(R.string.share_album_home_device_low_version)

            val span = SpannableStringBuilder()
            // Example: a 5-character ROM name gives the colored range 8 to 8 plus the note's
            // length, which skips the name and the three-character separator.
            span.append("${deviceRom ?: ""} | $romText")
            val foregroundColorSpan = ForegroundColorSpan(
                context.resources.getColor(
                    R.color.share_album_home_device_not_support_text_color,
                    null
                )
            )
            // Color only the low-version text that follows the " | " separator
            span.setSpan(
                foregroundColorSpan,
                (deviceRom?.length ?: 0) + 3,
                (deviceRom?.length ?: 0) + 3 + romText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            deviceDescription?.text = span
            checkBox?.visibility = View.GONE
            icon?.alpha = 0.3f
            deviceName?.alpha = 0.3f
            deviceDescription?.alpha = 0.3f
            holder.itemView.isEnabled = false
        }
        // Until the user clicks, the selection comes from device.albumEnabled, or false if there
        // is no device. After a click, checkState decides it, so scrolling away and back keeps the
        // choice.
        if (checkState == -1) {
            checkBox?.isSelected = device?.albumEnabled ?: false
        } else {
            checkBox?.isSelected = checkState == 1
        }
        // The description is built when accessibility asks for it, so it reflects any clicks made
        // after this bind.
        ViewCompat.setAccessibilityDelegate(holder.itemView, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                val state = StringBuilder()
                if (checkBox != null && checkBox!!.isSelected) {
                    state.append(context.resources.getString(R.string.checked))
                } else {
                    state.append(context.resources.getString(R.string.unchecked))
                }
                info.contentDescription =
                    state.append(" ").append(deviceName?.text?.toString()).append(" ").append(deviceDescription?.text?.toString()).toString()
            }
        })
    }

    override fun onClick(v: View?) {
        // Taps that ClickUtils reports as repeats within 800 ms are ignored, so one dialog or
        // toggle happens per tap burst.
        if (ClickUtils.isDoubleClick(800)) {
            return
        }
        // Before the first bind checkBox is null, so a click changes nothing.
        if (checkBox != null) {
            if (checkBox!!.isSelected) {
                AlertDialog.Builder(context)
                        .setTitle(R.string.share_album_home_cancel_device_share_dialog_title)
                        .setMessage(context.resources.getString(R.string.share_album_home_cancel_device_share_dialog_message, device?.deviceName))
                        .setPositiveButton(R.string.ok) { _, _ ->
                            checkBox?.isSelected = false
                            // checkState and actionMap change only when OK is pressed; cancel
                            // leaves the row selected.
                            checkState = 0
                            device?.let { actionMap?.set(it.deviceId!!, DEVICE_ACTION_TYPE.TYPE_DISABLE_DEVICE) }
                        }
                        .setNegativeButton(R.string.cancel, null).create().show()
            } else {
                checkBox!!.isSelected = true
                checkState = 1
                device?.let { actionMap?.set(it.deviceId!!, DEVICE_ACTION_TYPE.TYPE_ENABLE_DEVICE) }
            }
        }
    }
}
