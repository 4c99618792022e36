/*
 * Asks the user to confirm an album merge in a dialog, and rewraps the dialog message so each line
 * fits its width. The short ensureRenamePeople wraps a default tip string and forwards it to the
 * full overload. That overload builds an AlertDialog whose OK button runs the caller's Runnable.
 * After the dialog is shown, the message TextView gets its text replaced, once it has been laid
 * out, by the output of autoSplitText, which inserts explicit breaks measured with the view's own
 * Paint.
 */
package com.miui.gallery.ui.renameface

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Paint
import android.text.Layout
import android.text.Spanned
import android.text.SpannedString
import android.widget.TextView

import androidx.core.util.Consumer

import com.miui.gallery.R
import com.miui.gallery.people.group.GroupCreatorHelper
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.SystemUiUtil
import com.miui.gallery.util.logger.DefaultLogger

import miuix.appcompat.app.AlertDialog

class RenameHelper {

    companion object {
        fun ensureRenamePeople(context: Context, renameRunnable: Runnable) {
            val message = context.getString(R.string.confirm_no_name_people_merge_tip)
            val sb = SpannedString.valueOf(message)
            ensureRenamePeople(context, renameRunnable, sb)
        }

        fun ensureRenamePeople(context: Context, renameRunnable: Runnable, message: Spanned) {
            val activity = GroupCreatorHelper.tryGetActivity(context)
            val createDialog: Dialog = AlertDialog.Builder(activity)
                .setTitle(R.string.confirm_merge_album_title)
                .setPositiveButton(R.string.ok) { _, _ ->
                    renameRunnable.run()
                }
                .setNegativeButton(R.string.cancel, null)
                .setMessage(message)
                .create()

            val consumer = Consumer { configuration: Configuration ->
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (createDialog.isShowing && createDialog.window != null) {
                        SystemUiUtil.hideSystemBars(createDialog.window!!.decorView, !BaseMiscUtil.isNightMode(activity), activity.isInMultiWindowMode, false)
                    }
                } else {
                    if (createDialog.isShowing && createDialog.window != null) {
                        SystemUiUtil.showSystemBars(createDialog.window!!.decorView, activity.isInMultiWindowMode, activity)
                    }
                }
            }
            createDialog.show()
            // The message view is looked up only after show(), once the dialog content exists. The
            // post below defers the split until layout has given the view a width.
            val textView = createDialog.findViewById<TextView>(R.id.message)
            if (textView != null) {
                DefaultLogger.i("RenameHelper", "textView  not null ")
                // The simple break strategy keeps the platform from rebalancing the line breaks
                // that autoSplitText inserts.
                textView.breakStrategy = Layout.BREAK_STRATEGY_SIMPLE
                textView.post {
                    val adaptiveText: String = autoSplitText(textView)
                    DefaultLogger.i("RenameHelper", "adaptiveText  = $adaptiveText ")
                    // The result is a plain String, so spans from the Spanned message are not
                    // carried over.
                    textView.text = adaptiveText
                }
            }
        }

        fun autoSplitText(tv: TextView): String {
            val text = tv.text.toString()
            val paintPX: Paint = tv.paint
            // Measured widths are compared against the view width minus its horizontal padding.
            val tvWidth = (tv.width - tv.paddingLeft - tv.paddingRight).toFloat()
            val rawText = Regex("\r").replace(text, "") // 去掉回车
            // Trailing empty pieces are dropped, so a text ending in blank lines splits without
            // them.
            val textArray = rawText.split("\n".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray() // 将字符串按\n分隔成数组
            val sbNewText = StringBuilder()
            for (rawTextLine in textArray) { // 遍历数组 按行 逐行添加到StringBuilder
                DefaultLogger.i("RenameHelper", "rawTextLine =  $rawTextLine")
                if (paintPX.measureText(rawTextLine) <= tvWidth) { // 这行字符串的像素宽度不大于TextView的像素宽度 直接添加
                    sbNewText.append(rawTextLine)
                } else { //这行字符串的像素宽度大于TextView的像素宽度 逐字符添加
                    var lineWidth = 0f
                    var cnt = 0
                    // Worked example: with tvWidth 100 and each character 30 px, "abcd" reaches 90
                    // after c. Adding d would make 120, so a break is appended, the width resets
                    // and d is measured again, giving "abc", a newline, then "d".
                    while (cnt != rawTextLine.length) {
                        val ch = rawTextLine[cnt]
                        // 空格额外多算 20 像素
                        lineWidth += if (ch == ' ') {
                            20 + paintPX.measureText(ch.toString())
                        } else {
                            paintPX.measureText(ch.toString())
                        }
                        DefaultLogger.i(
                            "RenameHelper",
                            "charAt =  $ch  lineWidth = $lineWidth   tvWidth = $tvWidth  "
                        )
                        if (lineWidth <= tvWidth) {
                            sbNewText.append(ch)
                        } else { // 如果加上这个字符的宽度超出了TextView的像素宽度 则换行
                            sbNewText.append("\n")
                            lineWidth = 0f
                            // Decrementing here and incrementing below leave cnt unchanged, so the
                            // rejected character starts the next line.
                            --cnt //退回这个字符
                        }
                        ++cnt
                    }
                }
                sbNewText.append("\n") //这行字符结束后就要换行 不然下行字符连上这行去了
            }
            // Every line got a trailing newline above. The last one is removed unless the original
            // text itself ended in a newline, so "ab", newline, "cd" comes back with no extra
            // break at the end.
            if (!text.endsWith("\n") && sbNewText.isNotEmpty()) { //若你的原汁原味的text不带换行符 那我们就把最后多出的换行删去
                sbNewText.deleteCharAt(sbNewText.length - 1)
            }
            return sbNewText.toString() // 返回最终整理好的文本
        }
    }
}
