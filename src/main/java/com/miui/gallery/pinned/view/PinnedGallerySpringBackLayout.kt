/*
 * A spring-back layout that forwards each size change to one registered listener, after the parent
 * class has handled it.
 */
package com.miui.gallery.pinned.view

import android.content.Context
import android.util.AttributeSet

import miuix.springback.view.SpringBackLayout

class PinnedGallerySpringBackLayout(
    context: Context?,
    attrs: AttributeSet?,
) : SpringBackLayout(context, attrs) {
    @JvmField
    var mSizeChangeListener: OnSizeChangeListener? = null

    /**
     * Replaces any earlier listener rather than adding another, and passing null clears it;
     * returns this so calls can be chained.
     */
    fun addSizeChangeListener(
        sizeChangeListener: OnSizeChangeListener?
    ): PinnedGallerySpringBackLayout {
        mSizeChangeListener = sizeChangeListener;
        return this
    }
    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mSizeChangeListener?.onSizeChanged(w, h, oldw, oldh)
    }
    interface OnSizeChangeListener {
        fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int)
    }
}
