/*
 * Shows a shared album privacy consent dialog that the user cannot dismiss by back press or
 * outside touch, and whose message embeds locale-specific agreement and privacy links. The confirm
 * and cancel buttons each store the consent answer in GalleryPreferences before invoking the
 * optional listener registered through the setters. onCreateDialog builds the alert around
 * genMessage, and onStart then makes those links tappable.
 */
package com.miui.gallery.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import com.miui.gallery.R
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.util.FileSizeFormatter
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.widget.GalleryDialogFragment
import java.util.Locale
import miuix.appcompat.app.AlertDialog

class ShareAlbumPrivacyDialogFragment : GalleryDialogFragment() {
    private var onConfirmClickListener: OnConfirmClickListener? = null
    private var onCancelClickListener : OnCancelClickListener? = null
    /**
     * genMessage fills this with Locale.toString(), so the path segment looks like en_US.
     */
    private val URL_PRIVACY: String = "https://privacy.cloud.example/%s"
    /**
     * Filled with the language and country codes, e.g. lang=en&region=US.
     */
    private val URL_USER_AGREEMENT: String = "https://agreement.cloud.example/useragreement?lang=%s&region=%s"

    fun setOnConfirmClickListener(onConfirmClickListener: OnConfirmClickListener?) {
        this.onConfirmClickListener = onConfirmClickListener
    }

    /**
     * The cancel listener also chooses the negative button label in onCreateDialog, so it must be
     * set before the dialog is created for the label to match.
     */
    fun setOnCancelClickListener(onCancelClickListener: OnCancelClickListener?) {
        this.onCancelClickListener = onCancelClickListener
    }

    /**
     * Agreement is stored before the caller is notified, so the listener already sees the flag as
     * true.
     */
    private val onDialogConfirmListener = DialogInterface.OnClickListener { _, _ ->
        DefaultLogger.i("AlbumTabFragment", "confirm agree share album privacy dialog")
        GalleryPreferences.ShareAlbum.setIsShareAlbumPrivacyPolicyAgreed(true)
        onConfirmClickListener?.onClick()
    }

    /**
     * Cancelling writes false explicitly instead of leaving any earlier answer in place.
     */
    private val onDialogCancelListener = DialogInterface.OnClickListener { _, _ ->
        DefaultLogger.i("AlbumTabFragment", "cancel agree share album privacy dialog")
        GalleryPreferences.ShareAlbum.setIsShareAlbumPrivacyPolicyAgreed(false)
        onCancelClickListener?.onClick()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        if (activity == null) {
            super.onCreateDialog(savedInstanceState)
        } else {
            // The key listener returns true for back, consuming it. Together with
            // setCancelable(false), only the buttons close the dialog for the user.
            AlertDialog.Builder(activity!!)
                .setTitle(R.string.privacy_share_album_confirm)
                .setMessage(genMessage())
                .setCancelable(false)
                .setOnKeyListener { dialog, keyCode, event ->
                    keyCode == KeyEvent.KEYCODE_BACK
                }
                .setPositiveButton(R.string.privacy_cloud_confirm_detail_positive, onDialogConfirmListener)
                .setNegativeButton(
                    if (null == onCancelClickListener) R.string.cancel else R.string.privacy_cloud_confirm_detail_negative ,
                    onDialogCancelListener)
                .create()
        }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val alertDialog = dialog as AlertDialog
            alertDialog.setCanceledOnTouchOutside(false)
            // Without LinkMovementMethod, the anchors produced by Html.fromHtml are shown but do
            // not respond to taps.
            alertDialog.messageView.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    fun genMessage(): CharSequence {
        val context = context!!
        // Locale.US is used when no locale can be derived. For en_US the agreement link gets
        // lang=en&region=US and the privacy link ends in en_US.
        val locale: Locale = FileSizeFormatter.localeFromContext(context) ?: Locale.US
        return Html.fromHtml(getString(R.string.privacy_share_album_confirm_detail,
            String.format(Locale.US, URL_USER_AGREEMENT, locale.language, locale.country),
            String.format(Locale.US, URL_PRIVACY, locale.toString())
        ), Html.FROM_HTML_MODE_LEGACY)
    }

    interface OnConfirmClickListener {
        fun onClick()
    }

    interface OnCancelClickListener {
        fun onClick()
    }

    companion object
}
