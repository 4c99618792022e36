/*
 * Message bar without a close button, with a 26dp icon placed before the existing children and
 * single-line message text that scrolls endlessly. The constructor removes the close view through
 * the overridden setClosable, then builds the icon and applies the text styling.
 */
package com.miui.gallery.ai.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.miui.gallery.R
import com.miui.gallery.util.assistant.CommonUtil
import miuix.miuixbasewidget.widget.MessageView

class ImageMessageView : MessageView {
    constructor(
        context: Context, attrs: AttributeSet?
    ) : super(context, attrs) {
        setClosable(false)
        initView()
    }

    /**
     * Removes the close view whatever the argument is. Once it is gone, later calls find nothing
     * and do nothing.
     */
    override fun setClosable(closeable: Boolean) {
        val view = findViewById<View>(R.id.close)
        view?.let { removeView(it) }
    }

    private lateinit var mIconView: ImageView

    fun getIconView(): ImageView {
        return mIconView
    }

    fun initView() {
        val layoutParams = LinearLayout.LayoutParams(
            CommonUtil.dpToPx(26),
            CommonUtil.dpToPx(26)
        )
        layoutParams.marginStart = CommonUtil.dpToPx(16)
        layoutParams.marginEnd = CommonUtil.dpToPx(12)
        mIconView = ImageView(context)
        addView(mIconView, 0, layoutParams)

        val messageTextView = findViewById<TextView>(android.R.id.text1)
        messageTextView.ellipsize = TextUtils.TruncateAt.MARQUEE
        messageTextView.isSingleLine = true
        // A limit of -1 repeats the marquee forever, and the view must be selected for the marquee
        // to run.
        messageTextView.marqueeRepeatLimit = -1
        messageTextView.isSelected = true
        messageTextView.setTextColor(Color.parseColor("#80FFFFFF"))
        // Assumes the text's parent supplies params that support margins. Reassigning the params
        // applies the new end margin.
        val textLayoutParams = messageTextView.layoutParams as ViewGroup.MarginLayoutParams
        textLayoutParams.marginEnd = CommonUtil.dpToPx(12)
        messageTextView.layoutParams = textLayoutParams

    }
}
