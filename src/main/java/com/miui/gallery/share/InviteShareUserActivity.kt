/*
 * Shows a confirmation screen for inviting one known user into a shared album. The user's id,
 * nickname and avatar URL come from the launching intent, and the parent's text input is hidden.
 * The ensure button leads through onEnsureBtnClicked, optionally past a confirmation dialog, to
 * doEnsureInviteUser, which asks mViewModel to send the invite. The outcome returns through
 * inviteResultLiveData, whose observer sets the activity result, shows a toast chosen by the code
 * and finishes only on success. mConfirmDialog is shared between showConfirmDialog and onDestroy
 * so that at most one dialog stays open.
 */
package com.miui.gallery.share

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.miui.gallery.R
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.cloud.e2ee.GalleryE2EEManager
import com.miui.gallery.share.UserInfo
import com.miui.gallery.provider.ShareAlbumHelper
import com.miui.gallery.share.utils.ShareAlbumContract.TRACK_CONTENT
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.logger.logi
import miuix.appcompat.app.AlertDialog

class InviteShareUserActivity : GetInviteUserInfoActivity() {

    @JvmField
    var mUserNameText: TextView? = null
    @JvmField
    var mUserIDTV: TextView? = null
    /**
     * Built in onCreate from intent extras; its userId is the one sent with the invite.
     */
    @JvmField
    var mUserInfo: UserInfo? = null
    @JvmField
    var mConfirmDialog: AlertDialog? = null
    /**
     * Derived from mAlbumId in onCreate and stays null when mAlbumId is empty.
     */
    @JvmField
    var mServerId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val userId = intent.getStringExtra("userid")
        // finish() does not return, so setup below is skipped explicitly for an invalid id.
        if (!checkUserIdValid(userId)) {
            finish()
            return
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        mUserNameText = findViewById(R.id.user_name_text)
        mUserIDTV = findViewById(R.id.user_name_id)
        mTopHintText?.setText(R.string.invite_user_info_top_hint_text)
        // The input field is hidden, unfocused and detached from mWatcher because the user is
        // fixed by the intent. For the same reason the ensure button is enabled directly, without
        // waiting on any typed input.
        mEditText?.visibility = View.GONE
        mEditText?.clearFocus()
        mEditText?.removeTextChangedListener(mWatcher)

        mUserInfoLayout?.visibility = View.VISIBLE
        mEnsureBtn?.isEnabled = true
        mEnsureBtn?.setText(R.string.invite_user_now)
        mUserInfo = UserInfo(userId).apply {
            miliaoIconUrl = intent.getStringExtra("miliaoIconUrl")
        }
        mUserInfo?.aliasNick = intent.getStringExtra("user_name")

        mUserNameText?.text = mUserInfo?.aliasNick
        mUserIDTV?.text = userId

        // the server album id is the part after the first "-"
        if (!TextUtils.isEmpty(mAlbumId)) {
            val split = mAlbumId!!.split("-")
            // Example: "1-2468" gives "2468", while "2468" with no "-" keeps the whole id through
            // the else branch.
            if (split.size >= 2) {
                mServerId = split[1]
            } else {
                mServerId = mAlbumId
            }
        }

        // RGB_565 decoding uses less memory per pixel than ARGB_8888, and lock() makes these
        // options immutable before they are shared.
        val options = RequestOptions.formatOf(DecodeFormat.PREFER_RGB_565).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(false).lock()

        mAvatarImgView?.let {
            Glide.with(activity)
                    .load(if (TextUtils.isEmpty(mUserInfo?.miliaoIconUrl)) R.drawable.people_face_default else mUserInfo?.miliaoIconUrl)
                    .apply(options)
                    .into(it)
        }

        // The result is set before branching, so the caller receives result 101 with the
        // "invite_result" code even on failure. Only code 0 finishes the screen. Any other code,
        // such as 521, shows a toast and leaves the screen open for another try.
        mViewModel.inviteResultLiveData.observe(this) {
            Intent().run {
                putExtra("invite_result", it)
                setResult(101, this)
            }

            if (it == 0) {
                finish()
                ToastUtils.makeText(activity, R.string.invite_user_success_toast)
            } else if (it == 521) {
                ToastUtils.makeText(activity, R.string.invite_user_has_joined)
            } else if (it == 50024) {
                ToastUtils.makeText(activity, R.string.share_album_risk_control_too_many_sharers_invite)
            } else if (it == 50088) {
                ToastUtils.makeText(activity, R.string.share_album_risk_control_invalid_name)
            } else {
                ToastUtils.makeText(activity, R.string.invite_user_fail_toast)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Records a page view each time the screen resumes, not only on first creation.
        TrackController.trackView(ShareAlbumHelper.getShareAlbumGlobalParams("403.92.3.1.25170"))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses an open dialog so it is not left attached to a destroyed activity.
        if (mConfirmDialog?.isShowing == true) {
            mConfirmDialog?.dismiss()
        }
    }

    override fun onEnsureBtnClicked() {
        val isE2EEOpen = GalleryE2EEManager.isE2EEOpen()
        // Confirmation is asked only when E2EE is on and the album's local id is not a key in
        // ShareAlbumCacheManager. Every other combination invites immediately.
        val isE2EEAlbum = ShareAlbumCacheManager.getInstance().containsKey(mAlbumLocalId!!.toLong())
        if (isE2EEOpen && !isE2EEAlbum) {
            showConfirmDialog()
        } else {
            doEnsureInviteUser()
        }
    }

    fun showConfirmDialog() {
        if (mConfirmDialog?.isShowing == true) {
            mConfirmDialog?.dismiss()
        }
        // If activity is null the chain yields null and nothing is shown. The positive button runs
        // the invite, while cancel and the non-cancelable setting leave it unsent unless the user
        // confirms.
        mConfirmDialog = activity?.let { AlertDialog.Builder(it) }
                ?.setTitle(R.string.share_album_family_invite_confirm_dialog_title)
                ?.setMessage(R.string.share_album_family_invite_confirm_dialog_message)
                ?.setNegativeButton(R.string.cancel, null)
                ?.setPositiveButton(R.string.ok) { _, _ ->
                    doEnsureInviteUser()
                }?.setCancelable(false)?.create()
        mConfirmDialog?.show()
    }

    fun doEnsureInviteUser() {
        logi("ensure to invite user", "InviteShareUserActivity")
        // The click is tracked with the album id before the request is sent. The invite goes out
        // only when mAlbumId is non-null.
        val trackParams = ShareAlbumHelper.getShareAlbumGlobalParams("403.92.3.1.25172")
        trackParams!!.put("click_content", TRACK_CONTENT.INVITE_MIACCOUNT_SEND_INVITATION.type)
        trackParams.put("album_id", mAlbumId)
        TrackController.trackClick(trackParams)
        mAlbumId?.let {
            mViewModel.inviteUser(mUserInfo?.userId, it)
        }
    }

    companion object
}
