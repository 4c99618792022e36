/*
 * A preference row for one family member in album sharing, showing avatar, name, account id and a
 * share-state button; with isInvitePref it becomes the invite header row instead. Its state starts
 * in init: shared when mHasShared, waiting when ShareAlbumInviteRecord holds an invite for this
 * album and user, otherwise default. onBindViewHolder looks up the views, wires the button and
 * applies that state. A tap in default or waiting state calls inviteUser, which runs the request
 * on the misc pool and moves the row to a new state through the main handler. setShareState keeps
 * ShareAlbumInviteRecord in step, adding the pair for waiting and removing it otherwise, so a row
 * built later for the same pair starts in the state init reads back.
 */
package com.miui.gallery.share

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.android.internal.CompatHandler
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.miui.gallery.R
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.share.UserInfo
import com.miui.gallery.glide.GlideOptions
import com.miui.gallery.provider.ShareAlbumHelper
import com.miui.gallery.share.utils.ShareAlbumContract
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.anim.FolmeUtil
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logi

class ShareToFamilyMemberPreference(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    val isInvitePref: Boolean = false,
    val mMemberInfo: UserInfo? = null,
    val mAlbumServerId: String? = "",
    val mHasShared: Boolean = false,
    private val mIsOwner: Boolean = false,
) :
    Preference(context, attrs, defStyleAttr) {

    /**
     * Inflation path: every other argument keeps its default, so the row is not an invite row, has
     * no member, uses an empty album id and is neither shared nor owned.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private val TAG = "ShareToFamilyMemberPreference"
    /**
     * Used to re-enable invites after the delay and to post state changes coming back from the
     * invite request.
     */
    private val mHandler: CompatHandler = ThreadManager.getMainHandler()
    var account: TextView? = null
    var icon: ImageView? = null
    var name: TextView? = null
    var button: TextView? = null
    var divider: View? = null
    /**
     * Throttle flag. Each invite tap clears it and sets it back 600 ms later, and any tap in
     * between only shows the too-many-invites toast, whatever the state.
     */
    private var mCanInvite = true

    /**
     * Assigned only in init and setShareState, and read on each bind and tap.
     */
    private var shareType: FAMILY_MEMBER_SHARE_TYPE

    enum class FAMILY_MEMBER_SHARE_TYPE {
        TYPE_DEFAULT,
        TYPE_WAITING,
        TYPE_SHARED
    }

    /**
     * Can run again each time the row is rebound, so the view references and click listener are
     * refreshed on every call.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        account = holder.findViewById(R.id.account) as TextView
        icon = holder.findViewById(R.id.icon) as ImageView
        name = holder.findViewById(R.id.name) as TextView
        button = holder.findViewById(R.id.share_button) as TextView
        divider = holder.findViewById(R.id.divider)
        button?.setOnClickListener {
            if (mCanInvite) {
                when (shareType) {
                    FAMILY_MEMBER_SHARE_TYPE.TYPE_DEFAULT,
                    FAMILY_MEMBER_SHARE_TYPE.TYPE_WAITING -> {
                        // With a null or empty album id a tap does nothing: no request, no
                        // throttle and no tracking.
                        if (!TextUtils.isEmpty(mAlbumServerId)) {
                            inviteUser(mAlbumServerId!!, mMemberInfo?.userId)
                            // Cleared even when inviteUser returns early on its local
                            // too-many-sharers check.
                            mCanInvite = false
                            mHandler.postDelayed({
                                mCanInvite = true
                            }, 600)
                            //埋点，邀请家人
                            val param: MutableMap<String, Any> =
                                ShareAlbumHelper.getShareAlbumGlobalParams("403.92.0.1.25138")
                            param["click_content"] =
                                ShareAlbumContract.TRACK_CONTENT.INVITE_FAMILY.type
                            // role and album_type come from the constructor flags, not from the
                            // current shareType, so a row that has switched to shared still
                            // reports the album type it was built with.
                            param["role"] =
                                (if (mIsOwner) ShareAlbumContract.TRACK_CONTENT.CREATOR else ShareAlbumContract.TRACK_CONTENT.MEMBER).type
                            param["album_id"] = mAlbumServerId
                            param["album_type"] =
                                (if (mHasShared) ShareAlbumContract.TRACK_CONTENT.ALBUM_TYPE_SHARE else ShareAlbumContract.TRACK_CONTENT.ALBUM_TYPE_NORMAL).type
                            TrackController.trackClick(param)
                        }
                    }
                    FAMILY_MEMBER_SHARE_TYPE.TYPE_SHARED -> {
                        ToastUtils.makeText(context, R.string.already_share)
                    }
                    else -> {}
                }
            } else {
                ToastUtils.makeText(context, R.string.share_album_family_invite_toomuch_tip)
            }
        }
        FolmeUtil.setDefaultTouchAnim(button!!, null, true)

        // The invite row shows only its title and icon, and shareType is never applied to it.
        if (isInvitePref) {
            name?.setText(R.string.share_album_family_invite_category_title)
            account?.visibility = View.GONE
            button?.visibility = View.GONE
            divider?.visibility = View.GONE
        } else {
            name?.text = mMemberInfo?.displayName
            account?.text = mMemberInfo?.userId
            // Reapplies the stored state so a rebound view gets the right button text and colour;
            // this also writes the invite record again.
            setShareState(shareType)
        }
        setAccountIcon()
    }

    /**
     * Built once per instance and reused for every avatar load; autoClone makes later chained
     * changes work on a copy.
     */
    private val mDefaultRequestOptions: RequestOptions =
        GlideOptions.peopleFaceOf().placeholder(R.drawable.people_face_default)
            .error(R.drawable.people_face_default)
            .fallback(R.drawable.people_face_default)
            .circleCrop()
            .autoClone()

    /**
     * Falls back from the 150 icon URL to the plain icon URL and then to the default face
     * drawable; the Glide branch needs icon to be bound already.
     */
    fun setAccountIcon() {
        if (isInvitePref) {
            icon?.setImageResource(R.drawable.share_album_add_sharer_button)
        } else {
            var url = mMemberInfo?.getMiliaoIconUrl150()
            if (TextUtils.isEmpty(url)) {
                url = mMemberInfo?.getMiliaoIconUrl()
            }
            if (TextUtils.isEmpty(url)) {
                icon?.setImageResource(R.drawable.people_face_default)
            } else {
                Glide.with(icon!!)
                    .asBitmap()
                    .load(url)
                    .apply(mDefaultRequestOptions)
                    .into(icon!!)
            }
        }
    }

    /**
     * A local check runs first and can stop the invite before any request is made. Otherwise the
     * request runs on the misc pool and its result is handled in the completion callback.
     */
    fun inviteUser(albumId: String, miliaoId: String?) {
        //相册发出的邀请次数过多
        if (ShareAlbumHelper.isTooManySharers(albumId)) {
            ToastUtils.makeText(context, R.string.share_album_risk_control_too_many_sharers_invite)
            DefaultLogger.i(TAG, "cannot invite since too many sharers local")
            return
        }
        // Only used to log how long the request took.
        val startTime = System.currentTimeMillis()
        logi("start invite user", TAG)
        ThreadManager.getMiscPool().submit(
            {
                val ret =
                    AlbumShareOperations.inviteUserByUserid(miliaoId, albumId, false)
                return@submit ret
            }, {
                // A missing job or a null result is dropped without any toast or state change.
                if (it != null) {
                    if (it.get() != null) {
                        logi(
                            "inviteUser request cost: " + (System.currentTimeMillis() - startTime) + ", resultCode = " + it.get().mError,
                            TAG
                        )
                        // Code 0 moves the row to waiting. 521 uses the invite_user_has_joined
                        // toast and moves the row to shared. Both changes are posted to the main
                        // handler because they touch views.
                        if (it.get().mError == 0) {
                            ToastUtils.makeText(context, R.string.share_album_invite_send_success)
                            mHandler.post { setShareState(FAMILY_MEMBER_SHARE_TYPE.TYPE_WAITING) }
                        } else if (it.get().mError == 521) {
                            ToastUtils.makeText(context, R.string.invite_user_has_joined)
                            mHandler.post { setShareState(FAMILY_MEMBER_SHARE_TYPE.TYPE_SHARED) }
                        } else if (it.get().mError == 50024) {
                            ToastUtils.makeText(
                                context,
                                R.string.share_album_risk_control_too_many_sharers_invite
                            )
                            DefaultLogger.i(TAG, "cannot invite since too many sharers server")
                        } else if (it.get().mError == 50087) {
                            ToastUtils.makeText(
                                context,
                                R.string.share_album_risk_control_too_many_albums
                            )
                            DefaultLogger.i(TAG, "cannot invite since too many albums server")
                        } else if (it.get().mError == 50088) {
                            ToastUtils.makeText(context, R.string.share_album_risk_control_invalid_name)
                            DefaultLogger.i(TAG, "cannot invite since invalid album name server")
                        } else {
                            logi(
                                "invite User failed, reason: " + it.get().mError,
                                TAG
                            )
                            ToastUtils.makeText(context, R.string.share_album_invite_send_failed)
                        }
                    }
                }
            }
        )
    }

    /**
     * Stores the state for later taps and rebinds, always shows the button, and syncs
     * ShareAlbumInviteRecord so the waiting state survives into rows built later.
     */
    fun setShareState(type: FAMILY_MEMBER_SHARE_TYPE) {
        shareType = type
        button?.visibility = View.VISIBLE
        when (type) {
            FAMILY_MEMBER_SHARE_TYPE.TYPE_SHARED -> {
                divider?.visibility = View.GONE
                button?.run {
                    setText(R.string.already_share)
                    setTextColor(
                        context.resources.getColor(
                            R.color.black_40_transparent_with_dark_mode,
                            null
                        )
                    )
                }
                // A member who has joined no longer has a pending invite, so the record is
                // cleared.
                ShareAlbumInviteRecord.sInstance.remove(mAlbumServerId, mMemberInfo?.userId)
            }
            FAMILY_MEMBER_SHARE_TYPE.TYPE_WAITING -> {
                divider?.visibility = View.VISIBLE
                button?.run {
                    setText(R.string.share_album_family_invite_resend)
                    setTextColor(
                        context.resources.getColor(
                            R.color.share_album_family_invite_action_text_color,
                            null
                        )
                    )
                }
                // Recorded so that init on a new row for this album and user picks the waiting
                // state.
                ShareAlbumInviteRecord.sInstance.add(mAlbumServerId, mMemberInfo?.userId)
            }
            else -> {
                divider?.visibility = View.VISIBLE
                button?.run {
                    setText(R.string.share_album_family_invite_default)
                    setTextColor(
                        context.resources.getColor(
                            R.color.share_album_family_invite_action_text_color,
                            null
                        )
                    )
                }
                // Default means no pending invite, so any stale record is removed.
                ShareAlbumInviteRecord.sInstance.remove(mAlbumServerId, mMemberInfo?.userId)
            }
        }
    }

    /**
     * Runs after the property initializers declared above it, including mDefaultRequestOptions.
     */
    init {
        layoutResource = R.layout.share_to_family_member_item_pref_view
        // mHasShared takes priority over any record. For example, mHasShared=false with a record
        // present gives waiting. mAlbumServerId must not be null here unless mHasShared is true,
        // because of the non-null assertion.
        if (mHasShared) {
            shareType = FAMILY_MEMBER_SHARE_TYPE.TYPE_SHARED
        } else if (ShareAlbumInviteRecord.sInstance.hasInviteRecord(mAlbumServerId!!, mMemberInfo?.userId)) {
            //未分享 且处于待确认状态
            shareType = FAMILY_MEMBER_SHARE_TYPE.TYPE_WAITING
        } else {
            shareType = FAMILY_MEMBER_SHARE_TYPE.TYPE_DEFAULT
        }
    }
}
