/*
 * A card cover whose initViews inflates the guide cover layout into itself, keeps its
 * BottomCropImageView, and reads the banner flag from the CardCoverView attributes.
 */
package com.miui.gallery.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.miui.gallery.R

class GuideCardCoverView : CardCoverView {

    private var mGuideCoverImageView: BottomCropImageView? = null

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun initViews(context: Context?, attrs: AttributeSet?) {
        View.inflate(context, R.layout.guide_card_cover_layout, this)
        mGuideCoverImageView = findViewById(R.id.guide_cover_image)
        attrs?.let {
            // A null context with non-null attrs throws here. Index 1 of the styleable defaults to
            // false, and the array is recycled right after it is read.
            val typedArray = context!!.obtainStyledAttributes(it, R.styleable.CardCoverView)
            mIsBannerCardView = typedArray.getBoolean(1, false)
            typedArray.recycle()
        }
    }

}
