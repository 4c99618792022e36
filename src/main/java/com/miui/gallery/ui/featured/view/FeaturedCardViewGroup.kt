/*
 * A card view that inflates its layout into itself and stacks added item views, in order, inside
 * an inner LinearLayout. Click and long-click callbacks are bound per child and receive the
 * child's index.
 */
package com.miui.gallery.ui.featured.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.miui.gallery.R
import miuix.cardview.HyperCardView

class FeaturedCardViewGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : HyperCardView(context, attrs, defStyleAttr) {
    private val container: LinearLayout

    init {
        // attachToRoot true places the layout under this card; the !! fails construction if the
        // layout has no LinearLayout with id container.
        container = LayoutInflater.from(context).inflate(R.layout.featured_card_view_group, this, true)
            .findViewById<LinearLayout>(R.id.container)!!
    }

    fun addItem(item: View) {
        container.addView(item)
    }


    fun clearAllView(){
        container.removeAllViews()
    }

    /**
     * Binds only children present now, so items added later get no listener; the index passed is
     * the child's position when this ran.
     */
    fun setItemClickListener(click: (View, Int) -> Unit) {
        for (index in 0 until container.childCount) {
            val child = container.getChildAt(index)
            child.setOnClickListener {
                click(child, index)
            }
        }
    }

    /**
     * Same binding rule as setItemClickListener; the callback's result tells the view whether the
     * long click was consumed.
     */
    fun setItemLongClickListener(longClick: (View, Int) -> Boolean) {
        for (index in 0 until container.childCount) {
            val child = container.getChildAt(index)
            child.setOnLongClickListener{
                longClick(child, index)
            }
        }
    }
}
