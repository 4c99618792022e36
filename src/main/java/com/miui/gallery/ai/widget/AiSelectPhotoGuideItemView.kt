/*
 * Compound vertical item that shows an image above a description. Both values are read from the
 * view's styled attributes and bound to the children of the inflated layout.
 */
package com.miui.gallery.ai.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.miui.gallery.R

class AiSelectPhotoGuideItemView : LinearLayoutCompat {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(attrs)
    }

    fun init(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AiSelectPhotoGuideItemView)
        // Index 1 is the drawable and index 0 is the string, following the styleable's order.
        // Missing values come back null, which leaves the image empty and the text blank.
        val image = typedArray.getDrawable(1)
        val description = typedArray.getString(0)
        typedArray.recycle()
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        inflate(context, R.layout.ai_select_photo_guide_item, this)
        this.findViewById<ImageView>(R.id.guide_image).setImageDrawable(image)
        this.findViewById<TextView>(R.id.guide_description).text = description
    }
}
