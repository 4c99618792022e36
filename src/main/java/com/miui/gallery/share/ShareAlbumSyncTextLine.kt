/*
 * A text line reports the shared-album sync status and grows or collapses its height with Folme
 * animations. refreshText picks a message for the current SyncStatus, which may include a
 * clickable action phrase built by generateText. It then sets the text and lets
 * refreshTextVisibility decide whether to show the line. Showing waits 500 ms, measures the text
 * at a capped width to get the target height, and animates to it. Hiding animates the height to 0.
 * A tap on the action span reaches the registered listener with the last state passed to
 * refreshText.
 */
package com.miui.gallery.share

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.miui.account.AccountHelper
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.base.syncstate.SyncStateInfo
import com.miui.gallery.base.syncstate.SyncStatus
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.property.ViewProperty
import java.util.Locale

class ShareAlbumSyncTextLine : TextView {
    private val TAG = "ShareAlbumSyncTextLine"
    /**
     * Damping and response values passed to the ease of the show and hide configs.
     */
    private val SYNC_TEXT_ANIM_ALPHA_DMPING: Float = 0.9f
    private val SYNC_TEXT_ANIM_SHOW_ALPHA_RESPONSE: Float = 0.5f
    private val SYNC_TEXT_ANIM_HIDE_ALPHA_RESPONSE: Float = 0.5f
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // A highlight color of 0 is transparent, so tapping the action span leaves no highlight.
        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        setHighlightColor(0)
        movementMethod = LinkMovementMethod.getInstance()
        setLineSpacing(2f, 0.8f)
        // Property initializers run before this body, so mShow is still false and the line starts
        // collapsed to zero height.
        showOrHideTextLine(mShow)
    }

    /**
     * A single builder is reused by every refresh; refreshText clears its text and spans first, so
     * generateText can treat offsets as starting at 0.
     */
    private val text: SpannableStringBuilder = SpannableStringBuilder()
    var mShow: Boolean = false
    var mHeight: Int = 0
    private var mSyncState: SyncStateInfo? = null

    /**
     * This delay stacks on the 500 ms post in showOrHideTextLine, so the height starts growing
     * about 1.5 s after a show request.
     */
    var mShowAnimConfig: AnimConfig = AnimConfig().setEase(-2, SYNC_TEXT_ANIM_ALPHA_DMPING, SYNC_TEXT_ANIM_SHOW_ALPHA_RESPONSE).setDelay(1000)
    var mHideAnimConfig: AnimConfig = AnimConfig().setEase(-2, SYNC_TEXT_ANIM_ALPHA_DMPING, SYNC_TEXT_ANIM_HIDE_ALPHA_RESPONSE)

    /**
     * updateCount selects the plural form and fills the count; isOwner and isCloudFull matter only
     * for CLOUD_SPACE_FULL. If no branch appends text, setText is skipped, so the previous text
     * stays in the view while the line collapses.
     */
    fun refreshText(state: SyncStateInfo, updateCount: Int = 1, isOwner: Boolean = true, isCloudFull: Boolean = true) {
        mSyncState = state
        text.clearSpans()
        text.clear()
        when (state.syncStatus) {
            SyncStatus.SYNCED -> {
                text.append(GalleryApp.sGetAndroidContext().resources.getString(R.string.share_album_sync_textline_synced))
                if (mShow) {
                    postDelayed({
                        showOrHideTextLine(false)
                    }, 1000)
                }
            }

            SyncStatus.SYNC_ERROR,
            SyncStatus.UNKNOWN_ERROR,
            SyncStatus.EXCEPTED_ERROR -> {
                val errorText = GalleryApp.sGetAndroidContext().resources.getString(R.string.share_album_sync_textline_action_retry)
                // This local val shadows the builder field, which is why nearby branches write to
                // this.text. The count serves as both the plural selector and the format argument,
                // so 3 yields the plural form for three with 3 filled in.
                val text = GalleryApp.sGetAndroidContext().resources.getQuantityString(R.plurals.share_album_sync_textline_retry, updateCount, updateCount)
                generateText(text, errorText)
            }

            SyncStatus.SYNC_PAUSE -> {
                val errorText = GalleryApp.sGetAndroidContext().resources.getString(R.string.share_album_sync_textline_action_continue)
                val text = GalleryApp.sGetAndroidContext().resources.getString(R.string.share_album_sync_textline_pause)
                generateText(text, errorText)
            }

            SyncStatus.SYNCED_WITH_OVERSIZED_FILE -> {
                val text = GalleryApp.sGetAndroidContext().resources.getQuantityString(R.plurals.share_album_sync_textline_oversize, updateCount, updateCount)
                this.text.append(text)
            }

            SyncStatus.DISCONNECTED -> {
                this.text.append(GalleryApp.sGetAndroidContext().resources.getString(R.string.share_album_sync_textline_error_network))
            }

            SyncStatus.NO_ACCOUNT -> {
                val errorText = GalleryApp.sGetAndroidContext().resources.getString(R.string.share_album_sync_textline_action_login)
                val text = GalleryApp.sGetAndroidContext().resources.getString(R.string.share_album_sync_textline_error_account)
                generateText(text, errorText)
            }

            SyncStatus.NO_WIFI -> {
                this.text.append(GalleryApp.sGetAndroidContext().resources.getString(R.string.backup_no_wifi_title))
            }

            SyncStatus.BATTERY_LOW -> {
                this.text.append(GalleryApp.sGetAndroidContext().resources.getString(R.string.share_album_sync_textline_error_battery))
            }

            // Only owners get the clickable upgrade action; sharers see plain text. isCloudFull
            // chooses between the space-full message and the count-based upload error.
            SyncStatus.CLOUD_SPACE_FULL -> {
                if (isOwner) {
                    val errorText = GalleryApp.sGetAndroidContext().resources.getString(R.string.share_album_sync_textline_action_upgrade_cloud)
                    if (isCloudFull) {
                        generateText(
                            GalleryApp.sGetAndroidContext().resources.getString(R.string.share_album_sync_textline_owner_cloud_full),
                            errorText
                        )
                    } else {
                        generateText(
                            GalleryApp.sGetAndroidContext().resources.getQuantityString(R.plurals.share_album_sync_textline_owner_upload_error, updateCount, updateCount),
                            errorText
                        )
                    }
                } else {
                    if (isCloudFull) {
                        this.text.append(GalleryApp.sGetAndroidContext().resources.getString(R.string.share_album_sync_textline_sharer_cloud_full))
                    } else {
                        this.text.append(
                            GalleryApp.sGetAndroidContext().resources.getQuantityString(R.plurals.share_album_sync_textline_sharer_upload_error, updateCount, updateCount)
                        )
                    }
                }
            }

            else -> {
                showOrHideTextLine(false)
            }
        }
        // This refers to the builder field, because the branch-local vals are out of scope here.
        if (!TextUtils.isEmpty(text)) {
            setText(text)
            refreshTextVisibility(state)
        }
    }

    interface OnShareSyncTextLineClickListener {
        fun onClick(info: SyncStateInfo?)
    }

    // Makes the action clickable inside the content, or appends it when the content doesn't contain it
    private fun generateText(content: String, action: String) {
        // Both strings are lowercased so the action is found regardless of case, and the index is
        // then applied to the original content. For example, content "Sync paused. Continue" with
        // action "continue" gives index 13, so characters 13 to 21 become clickable.
        val formattedContent = content.lowercase(Locale.getDefault())
        val formattedAction = action.lowercase(Locale.getDefault())
        val index: Int = formattedContent.indexOf(formattedAction)
        if (index >= 0) {
            text.append(content)
            text.setSpan(clickableSpan, index, index + action.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            // There is no separator between the two strings. For content "Paused" and action
            // "Continue", the span covers the last 8 characters.
            this.text.append(content)
            this.text.append(action)
            this.text.setSpan(clickableSpan, this.text.length - action.length, this.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    private fun refreshTextVisibility(info: SyncStateInfo) {
        when (info.syncStatus) {
            SyncStatus.SYNCED -> {
                if (mShow) {
                    postDelayed({
                        showOrHideTextLine(false)
                    }, 1000)
                }
            }
            SyncStatus.NO_ACCOUNT -> {
                // A NO_ACCOUNT state is hidden when an account is already signed in.
                if (AccountHelper.getXiaomiAccount(context) != null) {
                    showOrHideTextLine(false)
                    return
                }
                showOrHideTextLine(true)
            }

            else -> {
                showOrHideTextLine(true)
            }
        }
    }

    private fun showOrHideTextLine(show: Boolean) {
        // mShow is set at once, even though the show animation starts 500 ms later, so a SYNCED
        // refresh in between still sees the line as shown and schedules the hide.
        mShow = show
        if (mShow) {
            postDelayed({
                // The height is measured when the post runs, so it reflects whatever text was set
                // last.
                mHeight = getTextHeight()
                Folme.useAt(this).state().to(ViewProperty.HEIGHT, mHeight, mShowAnimConfig)
            }, 500)
        } else {
            Folme.useAt(this).state().to(ViewProperty.HEIGHT, 0, mHideAnimConfig)
        }
    }

    private fun getTextHeight(): Int {
        // The width is capped at the album max width with AT_MOST and the height is left
        // unspecified, so the measured height is that of the text wrapped at that width.
        measure(
            View.MeasureSpec.makeMeasureSpec(resources.getDimensionPixelSize(R.dimen.sync_text_line_share_album_max_width), View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        return getMeasuredHeight()
    }

    private var mShareSyncTextLineClickListener: OnShareSyncTextLineClickListener? = null

    fun setOnTextLineClickListener(l: OnShareSyncTextLineClickListener) {
        mShareSyncTextLineClickListener = l
    }

    /**
     * One span instance is shared by every refresh; because spans are cleared first, at most one
     * action is clickable at a time.
     */
    private val clickableSpan: ClickableSpan = object : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // The action text is drawn in the action color without the default link underline.
            ds.color = resources.getColor(R.color.sync_text_line_action_color, null)
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            // mSyncState is passed so the listener can tell which action was tapped, such as
            // retry, continue, login or upgrade.
            mShareSyncTextLineClickListener?.onClick(mSyncState)
        }
    }
}
