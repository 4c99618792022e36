/*
 * Builds the Intents that open each page of the AI image feature and starts them. Each Intent
 * carries the train id, image, theme, source and similar values as extras. jumpToUpdateImagePage,
 * jumpToImageManagerPage, jumpToImageProgressPage and jumpToCreationRecordPage go through the
 * companion's startActivity. That method picks an Activity context where it can, adds
 * FLAG_ACTIVITY_NEW_TASK when there is none, checks that the Intent resolves, and logs failures
 * instead of throwing. jumpToCreateFailPage does its own null check and flag handling. The
 * remaining jumps start on the given context directly.
 */
package com.miui.gallery.ai.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.ContextThemeWrapper

import com.miui.gallery.GalleryApp
import com.miui.gallery.ai.activity.AiCreationDetailActivity
import com.miui.gallery.ai.activity.AiCreationRecordActivity
import com.miui.gallery.ai.activity.AiFreeCreationActivity
import com.miui.gallery.ai.activity.AiImageCreateFailActivity
import com.miui.gallery.ai.activity.AiImageManagerActivity
import com.miui.gallery.ai.activity.AiImageProgressActivity
import com.miui.gallery.ai.activity.AiPhotoPageActivity
import com.miui.gallery.ai.activity.AiSelectPhotoActivity
import com.miui.gallery.ai.activity.AiThemePickActivity
import com.miui.gallery.ai.activity.AiThemeSquareActivity
import com.miui.gallery.ai.bean.PersonImage
import com.miui.gallery.ai.viewmodel.AiImage
import com.miui.gallery.ai.viewmodel.Photo
import com.miui.gallery.ai.viewmodel.Theme
import com.miui.gallery.ai.viewmodel.ThemeSquareItem
import com.miui.gallery.util.logger.DefaultLogger

class IntentUtils {
    companion object {
        /** The extras that carry the AI image and the theme to the creation pages. */
        const val IMAGE = "person_image"
        const val THEME = "theme"

        fun jumpToUpdateImagePage(
            context: Context,
            personImage: PersonImage,
            trainId: String,
            mediaSha256s: List<String>,
            fromOldVersion: Boolean
        ) {
            // Opens photo selection in update mode for an existing trained image, keyed by
            // trainId, with the SHA-256 list under image_use_media_ids.
            val intent = Intent(context, AiSelectPhotoActivity::class.java)
            intent.putExtra("update_person_image", true)
            intent.putExtra("trainId", trainId)
            intent.putExtra("enter_source", "管理更新")
            // The list is copied into an ArrayList, which is Serializable, so putExtra can carry
            // it; a plain List has no matching Intent overload.
            val shaList = ArrayList(mediaSha256s)
            intent.putExtra("image_use_media_ids", shaList)
            intent.putExtra("from_old_version", fromOldVersion)
            // from_album is true only when peopleId is non-empty, and that same peopleId, possibly
            // null or empty, goes out as server_id_of_album; e.g. peopleId "" gives from_album
            // false.
            intent.putExtra("from_album", !personImage.peopleId.isNullOrEmpty())
            intent.putExtra("server_id_of_album", personImage.peopleId)
            intent.putExtra("album_name", personImage.imagePeopleName)
            startActivity(context, intent)
        }

        fun jumpToImageManagerPage(context: Context, trainId: String) {
            // AiGlobalHelper.resetFinishState() runs before the Intent is built, so it runs even
            // when the page later fails to resolve.
            AiGlobalHelper.resetFinishState()
            val intent = Intent(context, AiImageManagerActivity::class.java)
            intent.putExtra("trainId", trainId)
            startActivity(context, intent)
        }

        fun jumpToImageProgressPage(
            context: Context,
            trainId: String,
            enterSource: String = "",
            recreate: Boolean = false
        ) {
            val intent = Intent(context, AiImageProgressActivity::class.java)
            intent.putExtra("trainId", trainId)
            // show_image_progress is always true here; recreate and enterSource fall back to false
            // and an empty string when a caller omits them.
            intent.putExtra("show_image_progress", true)
            intent.putExtra("recreate_image_direct", recreate)
            intent.putExtra("enter_source", enterSource)
            startActivity(context, intent)
        }

        fun jumpToCreateFailPage(
            context: Context?,
            imageName: CharSequence,
            noImage: Boolean,
            modelId: String = "",
            entranceName: String = AiTrackUtils.AI_HOME_PAGE_SOURCE
        ) {
            // A null context ends the call with no page started and nothing logged.
            context ?: return
            val intent = Intent(context, AiImageCreateFailActivity::class.java)
            // setPackage limits resolution to this app's own package, so only its own
            // AiImageCreateFailActivity can match.
            intent.setPackage(context.packageName)
            intent.putExtra("nickname", imageName)
            intent.putExtra("modelId", modelId)
            intent.putExtra("enter_source", entranceName)
            // failReason is 1 when noImage is true and 2 otherwise.
            intent.putExtra(
                "failReason",
                if (noImage) 1 else 2
            )
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context. Unlike startActivity below, this path neither resolves the
            // Intent first nor catches exceptions.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        //安全跳转页面
        fun startActivity(context: Context, intent: Intent) {
            // Picks the context to start from: the given one, or the Activity inside a
            // ContextThemeWrapper, unwrapping one level only. A wrapper around an Activity starts
            // from that Activity with no extra flag, while the application context gets
            // FLAG_ACTIVITY_NEW_TASK.
            var usingActivityContext = context
            if (context !is Activity && context is ContextThemeWrapper && context.baseContext is Activity) {
                usingActivityContext = context.baseContext
            }
            if (usingActivityContext !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            try {
                // The Intent is checked against the application's PackageManager first. An Intent
                // that does not resolve is only logged as a warning, and any exception from
                // starting is logged as an error, so callers get no signal either way.
                if (intent.resolveActivity(GalleryApp.sGetAndroidContext().packageManager) != null) {
                    usingActivityContext.startActivity(intent)
                    DefaultLogger.i("IntentUtils", "startActivity:start")
                } else {
                    DefaultLogger.w(
                        "IntentUtils",
                        "startActivity: can't resolve activity ${intent.component}"
                    )
                }
            } catch (e: Exception) {
                DefaultLogger.e("IntentUtils", "startActivity: start activity exception ", e)
            }
        }

        fun jumpToPhotoPage(
            context: Context,
            targetList: List<Photo>,
            index: Int,
            theme: Theme,
            source: String
        ) {
            val intent = Intent(context, AiPhotoPageActivity::class.java)
            // The Photo list is copied to an ArrayList for the Serializable extra; current_index
            // is passed as given, with no range check against the list.
            intent.putExtra("data", ArrayList(targetList))
            intent.putExtra("current_index", index)
            intent.putExtra("theme", theme)
            intent.putExtra("source", source)
            // Assigning flags replaces any flags set before. This jump and the three after it
            // start on the given context directly, without the resolve check and exception
            // handling of startActivity above.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
        }

        fun jumpToCreationDetailPage(
            context: Context,
            image: AiImage,
            theme: Theme,
            creationId: String
        ) {
            val intent = Intent(context, AiCreationDetailActivity::class.java)
            intent.putExtra("theme", theme)
            // The AiImage goes under person_image, the same text as the IMAGE constant, and the
            // creation id goes under requestId.
            intent.putExtra("person_image", image)
            intent.putExtra("requestId", creationId)
            context.startActivity(intent)
        }

        fun jumpToFreeCreationPage(context: Context, image: AiImage) {
            val intent = Intent(context, AiFreeCreationActivity::class.java)
            intent.putExtra("person_image", image)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
        }

        fun jumpToThemePickPage(context: Context, image: AiImage, theme: ThemeSquareItem) {
            val intent = Intent(context, AiThemePickActivity::class.java)
            intent.putExtra("theme", theme)
            intent.putExtra("person_image", image)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
        }

        fun jumpToThemeSquarePage(context: Context, image: AiImage) {
            val intent = Intent(context, AiThemeSquareActivity::class.java)
            intent.putExtra("person_image", image)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
        }

        fun jumpToCreationRecordPage(context: Context, source: String) {
            val intent = Intent(context, AiCreationRecordActivity::class.java)
            intent.putExtra("source", source)
            // Flags are assigned before startActivity runs, because that method may add
            // FLAG_ACTIVITY_NEW_TASK on top; assigning them afterwards would wipe that flag.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(context, intent)
        }
    }
}
