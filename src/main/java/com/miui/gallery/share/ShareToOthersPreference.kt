/*
 * A preference row that shows a set of album invite actions and routes taps on them. When bound,
 * each action view in actionList gets this object as its click listener and a Folme touch effect
 * on its icon, and some actions are hidden by build type and device type. A tap first passes a
 * sharer-count check and a repeat-tap check, then records a tracking event and either hands the
 * chosen method to mOnAddSharerListener or starts GetInviteUserInfoActivity. The owner must set
 * the album and role fields before any tap, because both the checks and the tracking read them.
 */
package com.miui.gallery.share

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

import com.miui.gallery.R
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.provider.ShareAlbumHelper
import com.miui.gallery.share.utils.ShareAlbumContract.TRACK_CONTENT
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.ClickUtils
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.logger.logi
import com.miui.gallery.util.logger.logw

import miui.os.Build

import miuix.animation.Folme
import miuix.preference.PreferenceStyle

class ShareToOthersPreference : Preference, View.OnClickListener, PreferenceStyle {
    private val TAG: String = "ShareToOthersPreference"

    // 埋点需要的字段
    var mIsOwner: Boolean = false
    var mIsShareAlbum: Boolean = false
    /**
     * mAlbumId is checked by isTooManySharers, mAlbumServerId feeds the "albumid" extra and
     * tracking, and mAlbumlocalId feeds the "localAlbumid" extra; each stays an empty string if it
     * is never set.
     */
    var mAlbumId = ""
    var mAlbumServerId = ""
    var mAlbumlocalId = ""
    private val actionList = arrayListOf(R.id.invite_wechat, R.id.invite_miaccount,  R.id.invite_sms,  R.id.invite_qrcode, R.id.invite_link) // 微信、小米账号、短信、二维码、链接
    /**
     * Maps an action id to the spacer view hidden with it. Only three actions have an entry, so
     * hiding qrcode or link would leave their spacers visible.
     */
    private val emptyViewMap = HashMap<Int, Int>()
    var mCreatorId: String = ""

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Set here so every constructor path inflates the same layout whose ids actionList and
        // emptyViewMap refer to.
        layoutResource = R.layout.share_to_others_pref_view
        emptyViewMap.put(R.id.invite_wechat, R.id.empty_view_0)
        emptyViewMap.put(R.id.invite_miaccount, R.id.empty_view_1)
        emptyViewMap.put(R.id.invite_sms, R.id.empty_view_2)
    }

    /**
     * If this is null, taps on wechat, sms, qrcode and link still record tracking but start no
     * invite.
     */
    var mOnAddSharerListener: OnAddSharerListener? = null

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // init view
        for (actionId in actionList) {
            // If the layout lacks an id, the safe calls below skip the listener and the hiding for
            // that action.
            val actionView: View? = holder.findViewById(actionId)
            val iconView: ImageView? = actionView?.findViewById(R.id.icon)
            // add click lis
            actionView?.apply {
                setOnClickListener(this@ShareToOthersPreference)
            }

            // add anim
            Folme.useAt(iconView).touch().handleTouchOf(actionView)

            // Global builds hide the wechat and miaccount actions and their spacers. The pad check
            // below is separate, so a global pad hides three actions.
            if (Build.IS_GLOBAL_BUILD) {
                if ((actionId == R.id.invite_wechat) || (actionId == R.id.invite_miaccount)) {
                    actionView?.apply { visibility = View.GONE }
                    emptyViewMap.get(actionId)?.let {emptyViewResId ->
                        holder.findViewById(emptyViewResId)?.apply { visibility = View.GONE }
                    }
                }
            }
            if (BaseBuildUtil.isPad()) {
                if ((actionId == R.id.invite_sms)) {
                    actionView?.apply { visibility = View.GONE }
                    emptyViewMap.get(actionId)?.let {emptyViewResId ->
                        holder.findViewById(emptyViewResId)?.apply { visibility = View.GONE }
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        //local
        if (ShareAlbumHelper.isTooManySharers(mAlbumId)) {
            ToastUtils.makeText(context, R.string.share_album_risk_control_too_many_sharers_invite)
            logi("cannot invite since too many sharers local", TAG)
            return
        }

        if (!ClickUtils.isDoubleClick()) {
            when (v?.id) {
                R.id.invite_wechat -> {
                    trackClick(TRACK_CONTENT.INVITE_WECHAT)
                    // setMethod must come before invite so the listener knows which channel the
                    // invite uses.
                    mOnAddSharerListener?.setMethod(ShareAlbumInviteFragment.INVITE_METHOD.METHOD_SHARE_BY_WECHAT)
                    mOnAddSharerListener?.invite()
                }
                // 小米账号
                R.id.invite_miaccount -> {
                    trackClick(TRACK_CONTENT.INVITE_MIACCOUNT)
                    // This action bypasses the listener and opens its own activity, passing the
                    // server and local album ids.
                    val intent = Intent(context, GetInviteUserInfoActivity::class.java)
                    intent.putExtra("albumid", mAlbumServerId)
                    intent.putExtra("localAlbumid", mAlbumlocalId)
                    context.startActivity(intent)
                }
                R.id.invite_sms -> {
                    trackClick(TRACK_CONTENT.INVITE_SMS)
                    mOnAddSharerListener?.setMethod(ShareAlbumInviteFragment.INVITE_METHOD.METHOD_SHARE_BY_SMS)
                    mOnAddSharerListener?.invite()
                }
                R.id.invite_qrcode -> {
                    trackClick(TRACK_CONTENT.INVITE_QR)
                    mOnAddSharerListener?.setMethod(ShareAlbumInviteFragment.INVITE_METHOD.METHOD_SHARE_BY_BARCODE)
                    mOnAddSharerListener?.invite()
                }
                R.id.invite_link -> {
                    trackClick(TRACK_CONTENT.INVITE_LINK)
                    mOnAddSharerListener?.setMethod(ShareAlbumInviteFragment.INVITE_METHOD.METHOD_SHARE_BY_LINK)
                    mOnAddSharerListener?.invite()
                }
                else -> {
                    logw("Unrecognized invite icon", TAG)
                }
            }
        } else {
            logi("click invite too fast, ignore", TAG)
        }
    }


    /**
     * onClick always calls setMethod right before invite, so an implementation can read the stored
     * method inside invite.
     */
    interface OnAddSharerListener {
        fun invite()
        fun setMethod(inviteMethod: ShareAlbumInviteFragment.INVITE_METHOD)
    }

    override fun enabledCardStyle(): Boolean {
        return false
    }

    override fun isTouchAnimationEnable(): Boolean {
        return false
    }

    private fun trackClick(content: TRACK_CONTENT) {
        // The !! throws if the helper returns null. Example: an owner tapping link in a shared
        // album sends INVITE_LINK, CREATOR and ALBUM_TYPE_SHARE values along with mAlbumServerId.
        ShareAlbumHelper.getShareAlbumGlobalParams("403.92.0.1.25138")!!.apply {
            put("click_content", content.type)
            put("role", if (mIsOwner) TRACK_CONTENT.CREATOR.type else TRACK_CONTENT.MEMBER.type)
            put("album_id", mAlbumServerId)
            put("album_type", if (mIsShareAlbum) TRACK_CONTENT.ALBUM_TYPE_SHARE.type else TRACK_CONTENT.ALBUM_TYPE_NORMAL.type)
        }.apply {
            TrackController.trackClick(this)
        }
    }
}
