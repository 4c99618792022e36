/*
 * Shows the screen that invites someone to a shared album by QR code. On view creation it reads
 * the user id, album server id and creator id from the activity intent. It then fills the hint
 * preference with the sharer's name and avatar from UserInfoCache and starts an async request for
 * the invitation URL, which the QR preference displays. The cache listener is registered only
 * between onResume and onPause, so cache changes refresh the hint while the screen is visible. The
 * retry listener repeats both steps, and the pending request is cancelled in onDestroy.
 */
package com.miui.gallery.share

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.miui.gallery.R
import com.miui.gallery.app.fragment.MiuiPreferenceFragment
import com.miui.gallery.concurrent.Future
import com.miui.gallery.util.ToastUtils
import miuix.preference.TextPreference

class QRInviteShareUserFragment : MiuiPreferenceFragment() {

    private var mShareHintPref: TextPreference? = null
    private var mShareQRPref: QRPreference? = null
    private var mFutureQR: Future<*>? = null
    private var userid: String? = null
    private var mAlbumServerId: String? = null
    private var mCreatorID: String? = null

    /**
     * Any change in UserInfoCache redraws the hint with the default crop and size; the changed key
     * is not compared with userid.
     */
    private val mUserInfoCacheListener = DBCache.OnDBCacheChangedListener<String, UserInfo> {
        updateUserInfo()
    }

    override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.qr_invite_user_preference, rootKey)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        userid = activity?.intent?.getStringExtra("userid")
        mAlbumServerId = activity?.intent?.getStringExtra("albumServerId")
        mCreatorID = activity?.intent?.getStringExtra("albumCreatorId")

        mShareHintPref = findPreference(ALBUM_QR_SHARE_HINT_PREF)
        mShareQRPref = findPreference(ALBUM_QR_SHARE_PREF)
        updateUserInfo()
        tryToRequestBarcodeUrl()
        mShareQRPref?.let { pref ->
            pref.status = QRPreference.Status.REQUESTING
            pref.setRetryListener {
                updateUserInfo()
                tryToRequestBarcodeUrl()
            }
            // Joins creator and server ids with a dash, e.g. creator "u1" and album "a9" give
            // "u1-a9".
            pref.albmId = "$mCreatorID-$mAlbumServerId"
        }
    }

    override fun onResume() {
        super.onResume()
        UserInfoCache.getInstance().addListener(mUserInfoCacheListener)
    }

    override fun onPause() {
        UserInfoCache.getInstance().removeListener(mUserInfoCacheListener)
        super.onPause()
    }

    override fun onDestroy() {
        mFutureQR?.cancel()
        super.onDestroy()
    }

    /**
     * The defaults let the cache listener and the retry listener call this with no arguments,
     * giving a circle-cropped avatar at the album_share_qr_icon_size dimension.
     */
    private fun updateUserInfo(
        option: RequestOptions = RequestOptions.circleCropTransform(),
        iconSize: Int = resources.getDimensionPixelSize(R.dimen.album_share_qr_icon_size)
    ) {
        // If userid is absent or not cached yet, userInfo is null and only the title is set; a
        // later cache change fills in the rest.
        val userInfo: UserInfo? = UserInfoCache.getInstance().getValue(userid)

        mShareHintPref?.let { pref ->
            pref.setTitle(R.string.scan_qr_to_accept_invitation)
            userInfo?.let {
                pref.summary = getString(R.string.share_from, UserInfoCache.getInstance().getDisplayUserName(it.userId))

                Glide.with(this).load(it.miliaoIconUrl150)
                    .apply(option)
                    .placeholder(R.drawable.people_face_default)
                    .override(iconSize, iconSize)
                    .into(object : SimpleTarget<Drawable>(iconSize, iconSize) {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            pref.setIcon(resource)
                            // Posted so that the icon ImageView is looked up after the preference
                            // has rebound with its new icon; it returns if the fragment's view is
                            // already gone.
                            this@QRInviteShareUserFragment.view?.post {
                                val view = this@QRInviteShareUserFragment.view ?: return@post
                                val icon = view.findViewById<ImageView>(android.R.id.icon)
                                if (icon != null) {
                                    // The box is the icon plus the end padding, e.g. a 48px icon
                                    // and 12px padding give a 60px square, so the padding does not
                                    // shrink the avatar.
                                    icon.layoutParams.height = iconSize + icon.resources.getDimensionPixelSize(R.dimen.miuix_preference_icon_padding_end)
                                    icon.layoutParams.width = iconSize + icon.resources.getDimensionPixelSize(R.dimen.miuix_preference_icon_padding_end)
                                    icon.minimumWidth = iconSize
                                    icon.minimumHeight = iconSize
                                    icon.scaleType = ImageView.ScaleType.CENTER_CROP
                                    icon.requestLayout()
                                }
                            }
                        }
                    })
            }
        }
    }

    private fun tryToRequestBarcodeUrl() {
        // Starts a request only when no QR text exists yet and none is running: a null future
        // makes isDone != false true, and a finished or cancelled future also passes.
        if (mShareQRPref?.qRText == null && (mFutureQR?.isDone != false || mFutureQR!!.isCancelled)) {
            mShareQRPref?.status = QRPreference.Status.REQUESTING
            mFutureQR = AlbumShareUIManager.requestUrlForBarcodeAsync(
                mAlbumServerId,
                { _, outgoingInvitation, errorCode, isCancelled ->
                    if (isCancelled) {
                        return@requestUrlForBarcodeAsync
                    } else if (errorCode == 0 && outgoingInvitation != null) {
                        mShareQRPref?.qRText = outgoingInvitation.url
                        mShareQRPref?.status = QRPreference.Status.SUCCESS
                    } else if (errorCode == 50024) {
                        // Too many sharers invited
                        mShareQRPref?.status = QRPreference.Status.FAILED
                        ToastUtils.makeText(
                            activity,
                            R.string.share_album_risk_control_too_many_sharers_invite
                        )
                    } else if (errorCode == 50088) {
                        // Name rejected by risk control
                        mShareQRPref?.status = QRPreference.Status.FAILED
                        ToastUtils.makeText(
                            activity,
                            R.string.share_album_risk_control_invalid_name
                        )
                    } else {
                        mShareQRPref?.status = QRPreference.Status.FAILED
                    }
                },
                mAlbumServerId, mCreatorID
            )
        }
    }

    companion object {
        private const val ALBUM_QR_SHARE_HINT_PREF = "share_hint_pref"
        private const val ALBUM_QR_SHARE_PREF = "qr_code"
    }
}
