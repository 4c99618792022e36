/*
 * Gates entry into image creation behind a network check and a server query of the remaining
 * creation times. ensureJumpToCreateImage first looks for an Activity behind the given context. It
 * then shows a loading dialog from AiLoadingDialogManager and runs the query on
 * Dispatchers.Default. A successful result goes to dealNetData. dealNetData either runs the jump
 * block at once, shows a notice-only dialog, or shows a confirm dialog whose button launches the
 * block in the caller's scope. Dialogs are built on Dispatchers.Main because dealNetData switches
 * context before calling either builder.
 */
package com.miui.gallery.ai.utils

import android.app.Activity
import android.content.Context
import android.view.ContextThemeWrapper
import com.miui.gallery.R
import com.miui.gallery.ai.bean.ImageCreateTimes
import com.miui.gallery.share.AsyncResult
import com.miui.gallery.util.BaseNetworkUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import miuix.appcompat.app.AlertDialog

class AiIntentUtils {
    companion object {
        // finish context 方法
        fun finishActivity(context: Context) {
            // A plain Activity finishes directly. A ContextThemeWrapper is unwrapped one level
            // only, so a wrapper around another wrapper finishes nothing.
            if (context is Activity) {
                context.finish()
            } else if (context is ContextThemeWrapper) {
                (context.baseContext as? Activity)?.finish()
            }
        }


        /**
         * Returns the context itself if it is an Activity, or a ContextThemeWrapper's base when
         * that base is an Activity. Otherwise it returns the given context unchanged, so the
         * result is not guaranteed to be an Activity.
         */
        fun tryToGetActivityContext(context: Context): Context {
            var ctx = context
            if (context is Activity) {
                return context

            }
            if (context is ContextThemeWrapper) {
                if (context.baseContext is Activity) {
                    ctx = context.baseContext
                }
            }
            return ctx
        }

        /**
         * @param context 用于展示弹窗的 context，最好为 Activity 或者 Activity 的 Wrapper
         *
         */
        fun ensureJumpToCreateImage(
            context: Context, scope:
            CoroutineScope, enterSource: String = AiTrackUtils.AI_HOME_PAGE_SOURCE,
            isUpdate: Boolean, jumpBlock: () -> Unit
        ) {
            // The check runs before any dialog is created, so an offline tap only shows a toast
            // and never leaves a loading dialog open.
            if (!BaseNetworkUtils.isNetworkConnected()) {
                AiToastUtils.makeText(context, R.string.ai_no_net_toast)
                return;
            }

            val ctx = tryToGetActivityContext(context)
            val dialog = AiLoadingDialogManager.getLoadingDialog(ctx)
            dialog.show()
            scope.launch {
                // The loading dialog is dismissed on Main inside the background block, before the
                // result is returned. It therefore closes whether or not the query reports
                // success.
                val result = async(Dispatchers.Default) {
                    val result = RequestUtils.queryCreateImageTimes(0)
                    withContext(Dispatchers.Main){
                        dialog.dismiss()
                    }
                    result
                }.await()
                // Only error code 0 with non-null data goes on. Any other result shows the
                // network-failed toast on the original context, not the unwrapped one.
                if (result.mError == 0 && result.mData != null) {
                    dealNetData(result, ctx, scope, isUpdate, jumpBlock)
                } else {
                    AiToastUtils.makeText(context, R.string.ai_network_failed)
                }
            }

        }

        suspend fun dealNetData(
            result: AsyncResult<ImageCreateTimes>,
            context: Context,
            scope: CoroutineScope,
            isUpdate: Boolean,
            block: () -> Unit
        ) {
            // availableTimes picks the dialog. For example, 0 or -1 shows the notice-only dialog,
            // while 3 shows the confirm dialog.
            val goToUpdate = result.mData.availableTimes
            val content = result.mData.content
            // A null or empty content means there is no message to show. The jump then runs
            // immediately without any dialog, whatever availableTimes holds.
            if (content.isNullOrEmpty()) {
                block.invoke()
                return
            }
            if (goToUpdate <= 0) {
                //无法升级开通
                withContext(Dispatchers.Main){
                    showCancelDialog(context, content, isUpdate)
                }
            } else {
                //升级到开通

                withContext(Dispatchers.Main){
                    showCreateDialog(context, scope, content, isUpdate, block)
                }
            }

        }

        /**
         * The single positive button has an empty handler, so it only closes the dialog. The title
         * changes with isUpdate.
         */
        fun showCancelDialog(
            context: Context,
            message: String?,
            isUpdate: Boolean
        ) {
            AlertDialog.Builder(
                context,
                R.style.AIDialog
            ).setMessage(message ?: "")
                .setTitle(
                    context.getString(
                        if (isUpdate) R.string.ai_image_over_limit_title_update
                        else R.string.ai_image_over_limit_title
                    )
                )
                .setCancelable(true)
                .setPositiveButton(context.getString(R.string.ai_image_over_limit_button_cancel)) { _, _ ->
                }
                .show()
        }

        /**
         * block runs only when the positive button is pressed. It is launched in the caller's
         * scope, so cancelling that scope stops it. Dismissing the dialog any other way skips the
         * jump.
         */
        fun showCreateDialog(
            context: Context, scope: CoroutineScope,
            message: String?,
            isUpdate: Boolean,
            block: () -> Unit
        ) {
            AlertDialog.Builder(
                context,
                R.style.AIDialog
            ).setMessage(message ?: "")
                .setTitle(context.getString(R.string.ai_creation_delete_title))
                .setCancelable(true)
                .setPositiveButton(
                    context.getString(
                        if (isUpdate) R.string.ai_continue_update_image_btn
                        else R.string.ai_image_over_limit_button_create
                    )
                ) { _, _ ->
                    scope.launch {
                        block.invoke()
                    }
                }
                .show()
        }
    }
}
