/*
 * Shows the guide words from a bound section as chips in a flexbox, plus an action view that asks
 * the listener for a new set of words. On every bind, unwrapSuggestion copies the words into
 * mGuideData and rebuilds the chips. The first bind decides whether the action view is shown and,
 * after layout, reports how many chips fit on screen. Every later bind is reported as a swap
 * instead. Each chip click passes its own word to the listener.
 */
package com.miui.gallery.search.navigationpage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat

import com.google.android.flexbox.FlexboxLayout
import com.miui.gallery.R
import com.miui.gallery.search.SearchGuideWord
import com.miui.gallery.search.core.suggestion.BaseSuggestionSection
import com.miui.gallery.search.core.suggestion.ListSuggestionCursor
import com.miui.gallery.search.core.suggestion.SingleDataSuggestion
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.utils.SearchForBuriedPointsUtil
import com.miui.gallery.search.utils.SearchUtils
import com.miui.gallery.util.throttleClick
import com.miui.gallery.util.anim.AnimParams
import com.miui.gallery.util.anim.FolmeUtil

class SearchGuideWordView : LinearLayoutCompat, IUnWrapSuggestion, INavigationClickableView {
    /**
     * The words currently shown; it is replaced only when new data is non-empty.
     */
    private val mGuideData: MutableList<SearchGuideWord> = ArrayList()
    private lateinit var mFlexBox: FlexboxLayout
    private lateinit var mActionView: View
    private var mViewClickListener: INavigationViewClickListener? = null
    /**
     * Separates the first bind, which sets up the action view and records the view event, from
     * later binds, which are counted as swaps.
     */
    private var firstLoading = true

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        inflate(context, R.layout.navigation_guide_word, this)
        orientation = VERTICAL
        mActionView = findViewById<View>(R.id.action)!!
        mFlexBox = findViewById<FlexboxLayout>(R.id.flexbox)!!

        FolmeUtil.setCustomTouchAnim(mActionView, AnimParams.Builder()
            .setAlpha(0.6f)
            .setTint(0f, 0f, 0f, 0f)
            .setScale(1f)
            .build(), AnimParams.Builder()
            .setAlpha(1f)
            .setTint(0f, 0f, 0f, 0f)
            .setScale(1f)
            .build(), null, true)
        mActionView.throttleClick {
            // Hands the view's own list to the listener, so the callback sees whatever words are
            // currently displayed.
            mViewClickListener?.onClickResetGuideWord(mGuideData)
        }
    }

    override fun unwrapSuggestion(suggestion: Suggestion) {
        if (suggestion is BaseSuggestionSection) {
            val cursor = suggestion.suggestionCursorItems
            if (cursor is ListSuggestionCursor<*>) {
                // The cursor's items are assumed to wrap SearchGuideWord; the cast is unchecked.
                val rawData = cursor.getSuggestions() as List<SingleDataSuggestion<SearchGuideWord>>
                setData(rawData)
            }
            if (firstLoading) {
                ensureShowActionView(suggestion)
                firstLoading = false
                // Posted so that counting runs after layout. Only chips placed on flex lines are
                // counted, which can be fewer than mGuideData.size when the words don't all fit.
                post {
                    // Number of guide words actually laid out across the flex lines
                    var count = 0
                    for (line in mFlexBox.flexLines) {
                        count += line.itemCount
                    }
                    SearchForBuriedPointsUtil.trackGuideWordView(mGuideData, count)
                }
            } else {
                SearchForBuriedPointsUtil.trackClickSwapGuideWord()
            }
        }
    }

    fun ensureShowActionView(suggestion: BaseSuggestionSection) {
        val extras = suggestion.extras
        // A missing extras bundle or key counts as 8, so the action view is shown by default.
        val size = extras?.getInt("guide_word_count", 8) ?: Integer.valueOf(8)
        // The reset action appears only when at least 8 guide words are reported; for example, a
        // count of 5 hides it.
        if (size >= 8) {
            mActionView.visibility = VISIBLE
        } else {
            mActionView.visibility = GONE
        }
    }

    override fun setNavigationViewClickListener(listener: INavigationViewClickListener) {
        mViewClickListener = listener
    }

    fun setData(data: List<SingleDataSuggestion<SearchGuideWord>>) {
        // An empty list is ignored, so the previous words stay on screen instead of being cleared.
        if (data.isEmpty()) {
            return
        }
        mGuideData.clear()

        data.forEach {
            this.mGuideData.add(it.data)
        }

        refreshBoxView()
    }

    fun refreshBoxView() {
        if (mGuideData.isEmpty()) {
            mFlexBox.removeAllViews()
            return
        }
        mFlexBox.removeAllViews()
        addGuideWordView()
    }

    fun addGuideWordView() {
        val inflater = LayoutInflater.from(context)
        for (guideWord in mGuideData) {
            addChildItem(inflater, guideWord)
        }
    }

    fun addChildItem(inflater: LayoutInflater, guideWord: SearchGuideWord) {
        // The lite layout is chosen per chip, at the moment the chip is inflated.
        val layoutRes =
            if (SearchUtils.isOnlySupportLiteSearch()) R.layout.guide_word_item_view_lite else R.layout.guide_word_item_view
        val itemView = inflater.inflate(layoutRes, mFlexBox, false)
        val textView: TextView = itemView.findViewById(R.id.content)!!
        mFlexBox.addView(itemView)
        textView.text = guideWord.showWordName
        // Each listener captures its own word, so a tap reports the word shown on that chip.
        itemView.setOnClickListener {
            mViewClickListener?.onClickGuideWord(guideWord)
        }
        // Deferred to the next message-loop turn, so the zero padding is applied after the chip
        // has been added and its text set.
        textView.post {
            textView.setPadding(0, 0, 0, 0)
        }
    }
}
