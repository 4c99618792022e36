package com.miui.gallery.share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.miui.gallery.R
import com.miui.gallery.util.logger.DefaultLogger

/**
 * The invitation QR code of a share album page (written from its callers): while the link is asked for it says so,
 * once the link is there it shows the link as a QR code, and when asking failed a tap asks again (the retry listener).
 */
class QRPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Preference(context, attrs) {

    enum class Status {
        REQUESTING, SUCCESS, FAILED
    }

    var status: Status = Status.REQUESTING
        set(value) {
            field = value
            notifyChanged()
        }

    /** The invitation link that the code shows. */
    var qRText: String? = null
        set(value) {
            field = value
            notifyChanged()
        }

    /** The album the code invites to ("creator-serverId"). */
    var albmId: String? = null

    private var mRetryListener: (() -> Unit)? = null

    fun setRetryListener(listener: () -> Unit) {
        mRetryListener = listener
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val root = holder.itemView as? ViewGroup ?: return
        root.removeAllViews()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
        }
        val size = context.resources.displayMetrics.widthPixels / 2
        val text = qRText
        val code = if (status == Status.SUCCESS && text != null) encode(text, size) else null
        if (code != null) {
            content.addView(ImageView(context).apply { setImageBitmap(code) }, LinearLayout.LayoutParams(size, size))
        } else {
            content.addView(TextView(context).apply {
                setText(if (status == Status.REQUESTING) R.string.album_share_subtitle_requesting else R.string.retry_to_request_qr_code)
            })
        }
        root.addView(content, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        if (status == Status.FAILED) {
            root.setOnClickListener { mRetryListener?.invoke() }
        } else {
            root.setOnClickListener(null)
            root.isClickable = false
        }
    }

    companion object {
        private const val TAG = "QRPreference"

        /** The QR code of a text, black on white, size by size pixels; null when it cannot be encoded. */
        @JvmStatic
        fun encode(text: String, size: Int): Bitmap? {
            return try {
                val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
                val pixels = IntArray(size * size) { i -> if (matrix.get(i % size, i / size)) Color.BLACK else Color.WHITE }
                Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
            } catch (e: WriterException) {
                DefaultLogger.w(TAG, "encode QR code failed", e)
                null
            } catch (e: IllegalArgumentException) {
                DefaultLogger.w(TAG, "encode QR code failed", e)
                null
            }
        }
    }
}
