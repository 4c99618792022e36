/*
 * Helper functions for the AI creation screens, all kept in a companion object so callers need no
 * instance. They cover a stored access flag, keyboard and navigation bar setup, the image picker
 * intent, and saving images into an ai_creation folder under names built from the file's SHA-1.
 * Those names are later matched against stored CreationRecord rows by deleteFileWithSha1, which
 * removes a file only when no record still mentions it. A creation request is gated by
 * checkCreateTime, which shows a quota dialog first, and its outcome goes through
 * handleCreateResult, which turns an error code into a toast or passes the result on.
 */
package com.miui.gallery.ai.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Outline
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.view.View
import android.view.ViewOutlineProvider
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.activity.result.ActivityResultLauncher

import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.ai.activity.AiCreationDetailActivity
import com.miui.gallery.ai.bean.CreationRecord
import com.miui.gallery.ai.viewmodel.AiCreationPreViewViewModel
import com.miui.gallery.ai.viewmodel.AiCreationResult
import com.miui.gallery.ai.viewmodel.Theme
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.compat.view.WindowCompat
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.picker.PickGalleryActivity
import com.miui.gallery.picker.helper.Picker
import com.miui.gallery.preference.PreferenceHelper
import com.miui.gallery.share.AsyncResult
import com.miui.gallery.storage.FileOperation
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.FileUtils
import com.miui.gallery.util.logger.DefaultLogger

import java.io.File
import java.io.OutputStream
import java.io.Serializable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import miuix.appcompat.app.AlertDialog
import miuix.core.util.MiuiBlurUtils
import miuix.internal.util.LiteUtils

class AiGalleryUtil {

    companion object {

        /**
         * The three access functions share one preference key: conferUseAccess sets it to true,
         * deleteAccess removes it, and a missing key reads as false here.
         */
        fun hasUseAccess() = PreferenceHelper.getBoolean(
            "ai_has_use_access",
            false
        )

        fun conferUseAccess() = PreferenceHelper.putBoolean(
            "ai_has_use_access",
            true
        )

        fun deleteAccess() = PreferenceHelper.removeKey("ai_has_use_access")

        fun showSoftInput(view: View) {
            // The work is posted with a 100 ms delay rather than run at once, so the view has a
            // chance to be attached and laid out before focus and the keyboard are requested.
            view.postDelayed({
                // requestFocus does nothing on a view that is not focusable, so both focus flags
                // are set first.
                view.isFocusable = true
                view.isFocusableInTouchMode = true
                view.requestFocus()
                val inputMethodManager = view.context.applicationContext.getSystemService(InputMethodManager::class.java)
                inputMethodManager.showSoftInput(view, 0)
            }, 100L)
        }

        fun deleteFile(filePath: String): Boolean {
            return deleteFile(File(filePath))
        }

        /**
         * Deletes a regular file, or a directory only when it is empty; a non-empty directory, a
         * missing path or any thrown error all give false.
         */
        fun deleteFile(file: File): Boolean {
            try {
                // 文件存在且是文件
                if (file.exists() && file.isFile) {
                    return file.delete()
                }
                if (file.isDirectory) {
                    // list() returns null when the directory cannot be read, and that case falls
                    // through to false as well.
                    val fileList: Array<String?>? = file.list()
                    // 文件夹存在且文件夹下没有子文件
                    if (fileList != null && fileList.isEmpty()) {
                        return file.delete()
                    }
                }
            } catch (e: Throwable) {
                DefaultLogger.w("AiGalleryUtil","deleteFile:exception,name is ${file.name}",e)
            }
            return false
        }

        /**
         * Returns null for any index outside 0 until size, for example index 3 on a list of 3
         * items; a null element in a nullable list also comes back as null.
         */
        fun <T> safeGetListValue(list: List<T>, index: Int): T? {
            if (index >= 0 && index < list.size) {
                return list[index]
            }
            return null
        }

        fun isNightMode(context: Context): Boolean {
            val uiMode = context.resources.configuration.uiMode
            // 48 and 32 are the night-mode mask and night-yes values of Configuration.uiMode, so
            // this is true only when night mode is explicitly on.
            return (uiMode and 48) == 32
        }

        fun setNavigation(activity: Activity, isTransparent: Boolean) {
            // Only gesture navigation gets a see-through bar; with button navigation the
            // translucent flag is cleared and the bar stays black.
            val isFullscreenGesture = isFullScreenGestureNav(activity)
            if (isFullscreenGesture) {
                if (isTransparent) {
                    // Content is no longer inset, so it draws under the bar; the bar colour then
                    // follows day or night mode, white by day and black by night.
                    activity.findViewById<View>(android.R.id.content).fitsSystemWindows = false
                    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                    activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    WindowCompat.setNavigationBarColor(activity.window,
                        if (AiGalleryUtil.isNightMode(activity).not()) Color.WHITE else Color.BLACK)
                } else {
                    activity.findViewById<View>(android.R.id.content).fitsSystemWindows = false
                    // The non-transparent gesture case keeps the translucent flag and a black bar,
                    // while still letting content draw under it.
                    activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                    WindowCompat.setNavigationBarColor(activity.window, Color.BLACK)
                }
            } else {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                WindowCompat.setNavigationBarColor(activity.window, Color.BLACK)
            }
        }

        fun isFullScreenGestureNav(context: Context): Boolean {
            // A missing setting reads as 0, which counts as button navigation.
            return Settings.Global.getInt(context.contentResolver, "force_fsg_nav_bar", 0) != 0
        }

        fun goToPickerGallery(
            activity: Activity,
            launcher: ActivityResultLauncher<Intent>?,
            lowerBound: Int,
            upperBound: Int,
            doneTargetAction: String?,
            resultSet: Set<String>?
        ) {
            val intent = getGalleryPickerIntent(doneTargetAction,activity,lowerBound,upperBound,resultSet)
            // Only the launcher route delivers the picked result back to the caller; startActivity
            // opens the picker with no result callback.
            if (launcher != null) {
                launcher.launch(intent)
            } else {
                activity.startActivity(intent)
            }
        }

        fun getGalleryPickerIntent(
            doneTargetAction: String?,
            activity: Activity,
            lowerBound: Int,
            upperBound: Int,
            resultSet: Set<String>?
        ): Intent {
            val intent = Intent()
            // The done-target action is added only when it is non-empty, so a blank value leaves
            // the picker's default behaviour in place.
            if (doneTargetAction.isNullOrEmpty().not()) {
                intent.putExtra("extra_picker_done_target_page_action", doneTargetAction)
            }
            intent.type = "image/*"
            intent.setClass(activity, PickGalleryActivity::class.java)
            intent.putExtra("picker_media_type", Picker.MediaType.IMAGE.ordinal)
            intent.putExtra("pick-upper-bound", upperBound)
            intent.putExtra("pick-lower-bound", lowerBound)
            intent.putExtra("pick-need-id", true)
            intent.putExtra("pick-owner", true)
            // A null set fails this check, so no preselection extra is written in that case.
            if (resultSet is Serializable) {
                intent.putExtra("picker_result_set", resultSet as Serializable)
            }
            return intent
        }

        fun savePicToFileInSha1(saveAction: (OutputStream) -> Boolean): String? {
            // The FileOperation session is closed by use on every return path, including the early
            // null returns.
            FileOperation.begin("AiGalleryUtil","saveBitmapToFile").use {
                val path = "/sdcard/Android/data/com.miui.gallery/files/ai_creation"
                val originalFile = File(path, "${System.currentTimeMillis()}.jpg")
                var absPath = originalFile.absolutePath
                // If a file with the timestamp name already exists, the loop tries name_1.jpg,
                // name_2.jpg and so on with a fresh timestamp each time until a free name is
                // found.
                var fileName = 1
                var targetFile = originalFile
                while (targetFile.isFile && targetFile.exists()) {
                    targetFile = File(path, "${System.currentTimeMillis()}_${fileName++}.jpg")
                    absPath = targetFile.absolutePath
                }
                val action = it.createAction(absPath)
                if (!action.run()) {
                    DefaultLogger.e("AiGalleryUtil","err! save action not run")
                    return null
                }
                val outPutStream = action.outputStream
                try {
                    val success = saveAction(outPutStream)
                    if (!success) return null
                    // The returned value is only the file name, such as a hash plus .jpg, not the
                    // full path; callers join it with the ai_creation folder themselves.
                    val sha1Name = FileUtils.getSha1(absPath) + ".jpg"
                    // 本地已存在 sha1 相同且大小相等的文件时，不再存储。
                    val sha1Path = "$path/$sha1Name"
                    val checkFile = it.checkAction(sha1Path).documentFile
                    // A file with the same hash name and the same byte length counts as a
                    // duplicate, so the new copy is deleted and the existing name is returned.
                    if (checkFile.exists() && checkFile.isFile && checkFile.length() == File(absPath).length()) {
                        DefaultLogger.d("AiGalleryUtil","$sha1Name" + "is already existed")
                        deleteFile(absPath)
                        return sha1Name
                    } else {
                        // 放到本地
                        val moveAction = it.moveAction(absPath, sha1Path)
                        if (!moveAction.run()) {
                            DefaultLogger.e("AiGalleryUtil","err! move action not run")
                            return null
                        }
                        DefaultLogger.d("AiGalleryUtil","success! $sha1Name saved")
                        return sha1Name
                    }
                } catch (e: Throwable) {
                    DefaultLogger.e("AiGalleryUtil","save bitmap to output stream failed %s",e)
                } finally {
                    BaseMiscUtil.closeSilently(outPutStream)
                }
                // Reached only after an exception; write failures and failed actions already
                // returned null above.
                return null
            }
        }

        fun getMergedThemeTitle(textSize: Int, context: Context, themeName: String, sceneName: String): CharSequence {
            // With theme "Art" and scene "Sea" the text is "Art | Sea", nine characters long.
            val text = "$themeName | $sceneName"
            val mergedTitle = SpannableString(text)
            val colorStyleSpan = ForegroundColorSpan(Color.parseColor("#80FFFFFF"))
            // The size span covers the whole text, since the end index equals both names plus the
            // three separator characters.
            mergedTitle.setSpan(
                AbsoluteSizeSpan(textSize),
                0,
                themeName.length + sceneName.length + 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The colour span runs from themeName.length + 1 up to themeName.length + 3, which is
            // "| " in the separator; in the example above that is indices 4 to 6.
            mergedTitle.setSpan(
                colorStyleSpan,
                themeName.length + 1,
                themeName.length + 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return mergedTitle
        }

        fun imageBase64ToCreationResult(images: List<String>): MutableList<AiCreationResult>? {
            val result = mutableListOf<AiCreationResult>()
            for (i in images.indices) {
                // Each entry is decoded without line wrapping and written as one image through
                // savePicToFileInSha1.
                val decodedBytes: ByteArray = Base64.decode(images[i], Base64.NO_WRAP)
                val hdPhotoPath = AiGalleryUtil.savePicToFileInSha1 { outputStream ->
                    outputStream.write(decodedBytes)
                    true
                }
                // Images that fail to save are skipped, but fileNo keeps the source index, so the
                // numbers in the list can have gaps.
                if (hdPhotoPath != null) {
                    val aiCreationResult = AiCreationResult(
                        fileNo = i,
                        imageUrl = hdPhotoPath,
                        isHd = false,
                        state = AiCreationPreViewViewModel.STATE_SUCCESS
                    )
                    result.add(aiCreationResult)
                }
            }
            return result
        }


        // 查询剩余创作次数，并在主线程弹出对应提示
        suspend fun checkCreateTime(context: Context,
                                    scope: CoroutineScope,
                                    block:  () -> Unit)  {
            // The work runs in the given scope, and this function returns as soon as the job is
            // launched, before any dialog appears.
            scope.launch {
                val result = withContext(Dispatchers.IO) {
                    RequestUtils.queryCreateImageTimes(2)
                }
                // If the response carries no data or no message text, nothing is shown and block
                // never runs.
                val createTimes = result.mData ?: return@launch
                val content = createTimes.content ?: return@launch
                // A count of zero or less shows the limit dialog, which has no callback; otherwise
                // the confirm dialog runs block when its button is pressed.
                if (createTimes.availableTimes <= 0) {
                    withContext(Dispatchers.Main) {
                        showCancelDialog(context, content)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        showConformDialog(context, content, block)
                    }
                }
            }
        }

        /**
         * Being inline with a crossinline callback lets successAction run directly at the call
         * site, but it may not return from the caller.
         */
        inline fun handleCreateResult(requestId: AsyncResult<String>, context: Context,theme: Theme?,name:String,
                                      crossinline successAction:  (AsyncResult<String>) -> Unit) {
            // An error code of 0 means success; each other code gets its own toast, and unlisted
            // codes fall back to the network-failure message.
            if (requestId.mError != 0) {
                when (requestId.mError) {
                    10110 -> {
                        val msg = context.getString(R.string.ai_free_creation_illegal_text_toast)
                        AiToastUtils.makeText(context, msg)
                        AiGalleryUtil.trackFreeFailReason(AiTrackUtils.AI_CREATE_FAILE_REASON_FREE_TEXT_ILLAGE)
                    }
                    10402 -> {
                        (context as? AiCreationDetailActivity)?.activity?.finish()
                        AiToastUtils.makeText(GalleryApp.sGetAndroidContext(),
                            String.format(GalleryApp.sGetAndroidContext().getString(R.string.ai_image_invalid), name))
                    }
                    else -> {
                        AiToastUtils.makeText(context,
                            context.getString(R.string.ai_network_failed))
                    }
                }
            } else {
                successAction(requestId)
            }
        }

        /**
         * Shows the limit message; its button only dismisses the dialog.
         */
        fun showCancelDialog(context: Context, content: String) {
            AlertDialog.Builder(context, R.style.AIDialog)
                .setTitle(R.string.ai_image_creation_over_limit_title)
                .setMessage(content)
                .setPositiveButton(R.string.ai_get_it_btn) {dialog, i->

                }
                .show()
        }

        /**
         * Same dialog style as showCancelDialog, but the positive button runs block to go on with
         * the creation.
         */
        fun showConformDialog(context: Context, content: String, block:  () -> Unit) {
            AlertDialog.Builder(context, R.style.AIDialog)
                .setTitle(R.string.ai_tip_title)
                .setMessage(content)
                .setPositiveButton(R.string.ai_get_it_btn) {dialog, i->
                    block()
                }
                .show()
        }

        fun deleteFileWithSha1(fileWithSha1Name: List<String>) {
            fileWithSha1Name.forEach { sha1Name ->
                val escapedName = sha1Name.replace("'", "''")
                val records =
                    GalleryEntityManager.getInstance().query(CreationRecord::class.java, "extra like '%${escapedName}%'", null)
                // The file is deleted only when no creation record mentions it, so images shared
                // by several records stay on disk.
                if (records.isNullOrEmpty()) {
                    val filePath = "/sdcard/Android/data/com.miui.gallery/files/ai_creation/$sha1Name"
                    deleteFile(filePath)
                }
            }
        }

        fun isSupportBlur(context: Context): Boolean {
            // Blur needs the effect to be enabled and the device to be outside the lite strategy;
            // either condition alone turns it off.
            return MiuiBlurUtils.isEffectEnable(context) && LiteUtils.isCommonLiteStrategy().not()
        }

        fun setRoundRect(view: View, radius: Int) {
            view.clipToOutline = true
            // The outline is read from the view's current width and height each time it is
            // requested, so the rounding follows later size changes.
            view.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(0, 0, view.width, view.height, radius.toFloat())
                }
            }
        }

        fun trackFreeFailReason(reason: String) {
            // Each call sends one exposure event with a fixed tip and source type; only the reason
            // changes.
            val params = HashMap<String,Any>()
            params["tip"] = "403.115.3.1.31634"
            params["type"] = AiTrackUtils.AI_FREE_CREATION_SOURCE
            params["reason"] = reason
            TrackController.trackExpose(params)
        }

    }
}
