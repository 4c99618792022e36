/*
 * Shows up to five query suggestions in a card that is inflated lazily from a ViewStub, sizes the
 * card to fit the widest suggestion, and animates its width and height with Folme. updateContent
 * fills the item views and computes the target size in getTargetPosition. It then calls anim,
 * which moves the card from the previous size (mStartPosition) to the new one (mEndPosition).
 * dismiss animates back to zero size, or collapses at once when the card is already at zero, and
 * the animation listener clears the items when a collapse ends. attach must run before
 * updateContent, because the stub it stores is what gets inflated.
 */
package com.miui.gallery.search.suggestionpage

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.search.resultpage.SearchRecommendationItemView
import com.miui.gallery.search.utils.TextHighlighter
import com.miui.gallery.util.ScreenUtils
import com.miui.gallery.util.logger.DefaultLogger
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo
import miuix.animation.property.ViewProperty
import miuix.animation.utils.EaseManager
import miuix.cardview.HyperCardView
import miuix.core.util.HyperMaterialUtils

class SearchRecommendationHelper {
    private var mRecommendationStub: ViewStub? = null
    private var mRecommendationContent: View? = null
    private var mQueryText: String = ""
    private var mClickItemListener: IOnclickSuggestionItem? = null

    /**
     * Evaluated once, on first access, from the application context, so later changes to the
     * feature flag are not picked up.
     */
    private val mEnableHyperMaterial by lazy {
        HyperMaterialUtils.isFeatureEnable(GalleryApp.sGetAndroidContext())
    }

    interface IOnclickSuggestionItem {
        fun onClickItem(query: String)
    }

    /**
     * Fixed slots in the inflated layout, so at most five suggestions are shown and extra list
     * entries are ignored.
     */
    private val mRecommendationItemIdList = arrayOf(
        R.id.recommendation1,
        R.id.recommendation2,
        R.id.recommendation3,
        R.id.recommendation4,
        R.id.recommendation5,
    )

    companion object {
        private const val TAG = "SearchRecommendationHelper"
    }

    /**
     * Only stores references; the stub is inflated on the first updateContent call.
     */
    fun attach(recommendationStub: ViewStub, mClickItemListener: IOnclickSuggestionItem?) {
        mRecommendationStub = recommendationStub
        this.mClickItemListener = mClickItemListener
    }

    fun updateQueryText(queryText: String) {
        mQueryText = queryText
    }

    private var mCurrentContentList: List<Bundle>? = null
    /**
     * Returns early when the list equals mCurrentContentList, which the completed collapse
     * animation resets to null.
     */
    fun updateContent(contentList: List<Bundle>) {
        if (mCurrentContentList == contentList) {
            DefaultLogger.w(TAG, "updateContent: contentList is same")
            return
        }
        // If no stub was attached, the content stays null and the method returns at the elvis
        // check without touching any view.
        if (mRecommendationContent == null) {
            mRecommendationContent = mRecommendationStub?.inflate()
            if (mRecommendationContent is HyperCardView && mEnableHyperMaterial) {
                val cardView = mRecommendationContent as HyperCardView
                TextHighlighter.enableHyperMaterial(cardView, cardView.context)
            }
        }
        val convertView = mRecommendationContent ?: return
        var index = 0
        val nowSize = contentList.size
        // The previous target becomes the start so the animation runs from the current size; this
        // must happen before getTargetPosition overwrites mEndPosition.
        mStartPosition = mEndPosition
        val recommendationTextWidth = getTargetPosition(contentList, convertView.context)
        for (itemId in mRecommendationItemIdList) {
            val textView =
                convertView.findViewById<SearchRecommendationItemView>(itemId)!!
            // Slots past the list size are neither hidden nor cleared here; clearing happens only
            // after a collapse.
            if (index < nowSize) {
                textView.visibility = View.VISIBLE
                textView.updateTextWidth(recommendationTextWidth)
                textView.updateText(mQueryText, contentList[index])
                // Captured per item so each click reports its own Bundle's "suggest_query" value,
                // or "" when that key is absent.
                val queryString = contentList[index]
                textView.setOnClickListener {
                    mClickItemListener?.onClickItem(queryString.getString("suggest_query", ""))
                }
            }
            index += 1
        }
        anim(convertView)
    }

    /**
     * At zero size there is nothing to animate, so the view is shrunk and cleared directly.
     */
    fun dismiss() {
        if (mEndPosition == ORIGINAL_PAIR) {
            dismissWithOutAnim()
        } else {
            mRecommendationContent?.let {
                mStartPosition = mEndPosition
                mEndPosition = ORIGINAL_PAIR
                anim(it)
            }
        }
    }

    private val ORIGINAL_PAIR = Pair(0f, 0f)
    private var mStartPosition: Pair<Float, Float> = ORIGINAL_PAIR
    private var mEndPosition: Pair<Float, Float> = ORIGINAL_PAIR
    /**
     * Only dimensions that differ are animated; for example, (300,200) to (300,150) animates
     * height alone. When neither dimension differs and both are zero, the card collapses without
     * animation; otherwise its size is left unchanged.
     */
    private fun anim(view: View) {
        val startState = AnimState()
        val endState = AnimState()
        var canAnim = false
        if (mStartPosition.first != mEndPosition.first) {
            startState.add(ViewProperty.WIDTH, mStartPosition.first)
            endState.add(ViewProperty.WIDTH, mEndPosition.first)
            canAnim = true
        }
        if (mStartPosition.second != mEndPosition.second) {
            startState.add(ViewProperty.HEIGHT, mStartPosition.second)
            endState.add(ViewProperty.HEIGHT, mEndPosition.second)
            canAnim = true
        }
        if (canAnim) {
            Folme.use(view)
                .state()
                .setTo(startState)
                .to(endState, animConfig)
        } else {
            if (mStartPosition == ORIGINAL_PAIR && mEndPosition == ORIGINAL_PAIR) {
                dismissWithOutAnim()
            }
            android.util.Log.i(TAG, "should not anim, startPosition is $mStartPosition, endPosition is $mEndPosition")
        }
    }

    /**
     * Both callbacks act only when the latest target is zero size, that is, after a collapse.
     */
    private val animConfig = AnimConfig().setDelay(10).setEase(EaseManager.getStyle(-2, 0.95f, 0.35f, 1f, 200f)).addListeners(object : TransitionListener() {
        override fun onUpdate(toTag: Any?, updateList: MutableCollection<UpdateInfo>?) {
            super.onUpdate(toTag, updateList)
        }

        // Resetting mCurrentContentList lets the same list be shown again after the card
        // collapses.
        override fun onComplete(toTag: Any?) {
            super.onComplete(toTag)
            if (mEndPosition == ORIGINAL_PAIR) {
                mRecommendationContent?.let { clearRecommendationView(it) }
                mCurrentContentList = null
            }
        }

        // A cancelled collapse clears the items but keeps mCurrentContentList.
        override fun onCancel(toTag: Any?) {
            super.onCancel(toTag)
            if (mEndPosition == ORIGINAL_PAIR) {
                mRecommendationContent?.let { clearRecommendationView(it) }
            }
        }
    })

    /**
     * Returns the widest query text width in pixels and stores the full card size in mEndPosition.
     * Height is the item height times the item count plus 12dp. Width is the widest text plus
     * twice the horizontal space, the icon size and the child space. For example, with item height
     * 40, two items, 12dp = 36, space 16, icon 24, child space 8 and widest text 150, the end size
     * is (150+32+24+8, 80+36) = (214, 116).
     */
    private fun getTargetPosition(contentList: List<Bundle>, context: Context): Int {
        // An empty list targets zero size, so anim collapses the card.
        if (contentList.isEmpty()) {
            mEndPosition = ORIGINAL_PAIR
            return 0
        }
        var maxWidth = 0
        val resources = context.resources
        val maxHeight = resources.getDimensionPixelSize(R.dimen.search_recommendation_item_height) * contentList.size + ScreenUtils.dpToPixel(12f)
        val recommendationTextWidth = resources.getDimensionPixelSize(R.dimen.search_recommendation_view_horizontal_space) * 2 +
                resources.getDimensionPixelSize(R.dimen.search_recommendation_item_icon_wh) +
                resources.getDimensionPixelSize(R.dimen.search_recommendation_item_child_space)

        for (result in contentList) {
            val queryString = result.getString("suggest_query", "")
            val textWidth = getTextWidth(queryString, context)
            DefaultLogger.i(TAG, "content $result width is $textWidth")
            if (maxWidth < textWidth) {
                maxWidth = textWidth
            }
        }
        DefaultLogger.w(TAG, "maxWidth: $maxWidth")
        mEndPosition = Pair(maxWidth + recommendationTextWidth.toFloat(), maxHeight.toFloat())

        return maxWidth
    }

    /**
     * Measures off screen with a throwaway single-line TextView that uses the recommendation text
     * size in pixels and a MiSans typeface at weight 380.
     */
    private fun getTextWidth(s: String, context: Context): Int {
        val textView = TextView(context).apply {
            text = s
            maxLines = 1
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.search_recommendation_text_size).toFloat())
            typeface = Typeface.Builder("MiSans").setWeight(380).build()
        }
        // An AT_MOST width of 10000 lets the text take its natural width; a height spec of 0 means
        // UNSPECIFIED.
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST)
        textView.measure(widthMeasureSpec, 0)
        // Capped at 192dp, so a very long query widens the card to at most that plus the fixed
        // extras.
        return textView.measuredWidth.coerceAtMost(ScreenUtils.dpToPixel(192f).toInt())
    }

    /**
     * The size drops to 0x0 at once, and the item views are cleared in a task posted to the view's
     * queue.
     */
    private fun dismissWithOutAnim() {
        mStartPosition = ORIGINAL_PAIR
        mEndPosition = ORIGINAL_PAIR
        mRecommendationContent?.let {
            val lp = it.layoutParams
            lp.width = 0
            lp.height = 0
            it.layoutParams = lp
            it.post {
                clearRecommendationView(it)
            }
        }
    }

    private fun clearRecommendationView(view: View) {
        for (itemId in mRecommendationItemIdList) {
            val textView = view.findViewById<SearchRecommendationItemView>(itemId)!!
            textView.clearItem()
        }
    }

    /**
     * Before inflation the margins go on the stub; ViewStub.inflate hands its layout params to the
     * inflated view, so the margins still apply. Params without margins are left untouched.
     */
    fun updateRecommendationViewMargin(topMargin: Int, leftMargin: Int, rightMargin: Int) {
        (mRecommendationContent ?: mRecommendationStub)?.let { view ->
            val lp = view.layoutParams
            if (lp is ViewGroup.MarginLayoutParams) {
                lp.topMargin = topMargin
                lp.leftMargin = leftMargin
                lp.rightMargin = rightMargin
                view.layoutParams = lp
            }
        }
    }

}
