/*
 * Routes the story feature to its screens: the card list page through fragment navigation, the
 * detail activity through an animated jump, and the media editor with a loading dialog. All
 * functions live in a stateless singleton object, so callers may use them in any order. Failures
 * and launch requests are logged with one shared tag.
 */
package com.miui.gallery.biz.story.all.router

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.fragment.app.FragmentActivity
import com.miui.gallery.R
import com.miui.gallery.biz.story.StoryAlbumDownloadDialog
import com.miui.gallery.biz.story.all.data.StoryRepository
import com.miui.gallery.biz.story.all.ui.StoryListFragment
import com.miui.gallery.biz.story.all.util.CardMediaDownloadManager
import com.miui.gallery.biz.story.all.util.CardMediaRule
import com.miui.gallery.biz.story.detail.StoryDetailActivity
import com.miui.gallery.card.Card
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.ui.AllCardActivity
import com.miui.gallery.util.FragmentJumpUtil
import com.miui.gallery.util.IntentUtil
import com.miui.gallery.util.market.MediaEditorInstaller
import com.miui.mediaeditor.api.MediaEditorNavigatorFroAlbums
import com.miui.mediaeditor.config.MediaEditorAlbumType
import miuix.navigator.app.NavigatorActivity
import miuix.view.animation.SineEaseOutInterpolator

object StoryRouterUtil {
    private const val TAG = "StoryRouterUtil"

    fun launchListPage(context: Context) {
        // Navigation needs a NavigatorActivity, which goes to navigateByAutoNavInfo in two
        // parameter slots. Any other context logs an error and opens nothing.
        if (context is NavigatorActivity) {
            val intent = Intent(context, AllCardActivity::class.java)
            FragmentJumpUtil.navigateByAutoNavInfo(
                1216,
                intent,
                Bundle(),
                StoryListFragment::class.java,
                context,
                context
            )

        } else {
            DefaultLogger.e(TAG, "launchStoryListPage fail => context is not NavigatorActivity")
        }
    }



    /**
     * Shows a loading dialog at progress 0, then hands that dialog, the card's title and its row
     * id as a string to the media editor launcher.
     */
    fun launchMediaEditorPage(
        activity: FragmentActivity,
        card: Card,
        isVideo: Boolean,
        installCallback : MediaEditorInstaller.Callback
    ) {
        DefaultLogger.w(TAG, "launchDetailPage from[${activity}], card[${card.rowId}]")
        val dialog = StoryAlbumDownloadDialog(activity)
        dialog.show(
            0,
            activity.resources?.getString(R.string.loading_members)
        )
        // An exception thrown by the launcher is caught and logged instead of reaching the caller.
        // The finally block dismisses the dialog whether or not the call threw.
        try {
            MediaEditorNavigatorFroAlbums.launchMediaEditor(
                activity,
                card.title,
                card.rowId.toString(),
                MediaEditorAlbumType.STORY,
                isVideo,
                dialog,
                installCallback
            ) {
                // The media query uses only the card's selected SHA-1 list. With isVideo true it
                // filters by RULE_VIDEO, and with false by RULE_IMAGE.
                val mediaInfoList = StoryRepository.INSTANCE.queryMediaInfoSync(
                    card.selectedMediaSha1s,
                    if (isVideo) CardMediaRule.RULE_VIDEO else CardMediaRule.RULE_IMAGE
                )
                // The same isVideo flag goes to the download check. The lambda passed here
                // dismisses the dialog.
                CardMediaDownloadManager.checkDownload(
                    activity,
                    mediaInfoList,
                    isVideo
                ) {
                    // The loading dialog goes when media must be downloaded first.
                    dialog?.dismissSafely()
                }
            }
        } catch (e: Exception) {
            DefaultLogger.e(TAG, "launchDetailPage fail => ${e.message}")
        } finally {
            dialog.dismissSafely()
        }
    }

    /**
     * 跳转详情页
     */
    @JvmStatic
    @JvmOverloads
    fun launchDetailPage(context: Context, cardId: Long, fromView: View? = null, transitionView: View? = null, endAction: Runnable? = null) {
        DefaultLogger.w(TAG, "launchDetailPage from[${context}], cardId[$cardId]")
        // The card id travels in the "card_id" extra. Thanks to @JvmOverloads, Java callers can
        // leave out the trailing views and endAction, which default to null and are passed on
        // unchanged.
        val intent = Intent(context, StoryDetailActivity::class.java).putExtra("card_id", cardId)

        IntentUtil.jumpActivityAnimation(
            context,
            intent,
            fromView,
            transitionView,
            endAction,
        )
    }

    /**
     * Builds a new fade-in on each call, from alpha 0 to 1 over 400 ms with a sine ease-out, so no
     * caller shares an Animation instance.
     */
    fun generateJumpAnimation(): Animation {
        val invisibleAnim = AlphaAnimation(0f, 1f)
        invisibleAnim.interpolator =  SineEaseOutInterpolator()
        invisibleAnim.duration = 400
        return invisibleAnim
    }
}
