/*
 * A horizontal, vertically centred LinearLayout that inflates search_result_title into itself and
 * keeps its title and sub-title TextViews. When a suggestion is unwrapped, a BaseSuggestionSection
 * sets the title text. The sub-title is never written here, and other suggestion types leave the
 * view unchanged.
 */
package com.miui.gallery.search.resultpage

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.miui.gallery.R
import com.miui.gallery.search.core.suggestion.BaseSuggestionSection
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.navigationpage.IUnWrapSuggestion

class SearchResultTitleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), IUnWrapSuggestion {

    private lateinit var mTitle: TextView
    private lateinit var mSubTitle: TextView

    init {
        initView()
    }

    private fun initView() {
        setBackgroundColor(Color.TRANSPARENT)
        View.inflate(context, R.layout.search_result_title, this)
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL
        // Inflating with this view as root adds the layout's children here, so these lookups find
        // them; the !! throws if either id is missing.
        mTitle = findViewById<TextView>(R.id.title)!!
        mSubTitle = findViewById<TextView>(R.id.sub_title)!!
    }

    override fun unwrapSuggestion(suggestion: Suggestion) {
        when (suggestion) {
            is BaseSuggestionSection -> {
                mTitle.text = suggestion.getSectionTitle()
            }
            else -> {

            }
        }
    }
}
