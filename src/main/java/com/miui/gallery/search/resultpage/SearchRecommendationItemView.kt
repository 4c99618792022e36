/*
 * Shows a search recommendation as highlighted text plus a type icon, and cross-fades to each new
 * recommendation using two inflated child views. The first updateText fills the first child
 * directly. Each later call fills the hidden target child, makes it visible and runs a Folme value
 * animation whose two progress values drive the alpha of both children. When the animation
 * completes, the listener hides the old child and swaps mShowingView with mTargetView, so the next
 * update writes into the child that just faded out. Width and clearing are applied to both
 * children so either one can be shown next.
 */
package com.miui.gallery.search.resultpage

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.miui.gallery.R
import com.miui.gallery.search.utils.TextHighlighter
import com.miui.gallery.util.logger.DefaultLogger
import miuix.animation.Folme
import miuix.animation.FolmeEase
import miuix.animation.IStateStyle
import miuix.animation.ValueTarget
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo
import miuix.animation.property.ValueProperty
import miuix.animation.utils.EaseManager

class SearchRecommendationItemView : FrameLayout {

    /**
     * Stays null until the first updateText; that null is how updateText recognises the first
     * call, and clearItem does nothing before it.
     */
    var mShowingView: View? = null
    var mTargetView: View? = null
    /**
     * Set by initView, which the three-argument constructor calls, so both children exist once
     * construction finishes.
     */
    lateinit var mItemView1: View
    lateinit var mItemView2: View
    /**
     * The value target has no view; it only carries SHOW_PROGRESS and HIDE_PROGRESS, which
     * mTransitionListener turns into alpha changes.
     */
    private val iStateStyle: IStateStyle by lazy { Folme.useValue(ValueTarget()) }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        initView()
    }

    /**
     * Delegates with defStyleAttr 0, so this path inflates the children too.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    fun initView() {
        // attachToRoot true adds the container layout's children directly under this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.search_recommendataion_item_container, this, true)
        // The !! throws during construction if the layout lacks either child id.
        mItemView1 = findViewById<View>(R.id.search_recommendation_child_item1)!!
        mItemView2 = findViewById<View>(R.id.search_recommendation_child_item2)!!
    }

    /**
     * 接收新的搜索意图，更新UI
     */
    fun updateText(query: String, content: Bundle) {
        if (mShowingView == null) {
            // 第一次更新，直接使用mShowingView
            mShowingView = mItemView1
            mTargetView = mItemView2
            updateShowView(mShowingView, query, content)
        } else {
            // 此处切换为view2，View1准备隐藏
            mTargetView?.visibility = VISIBLE
            updateShowView(mTargetView, query, content)
            animateChange()
        }
    }

    /**
     * Blanks both children but keeps their showing and target roles.
     */
    fun clearItem() {
        mShowingView?.let {
            clearItemChild(it)
        }
        mTargetView?.let {
            clearItemChild(it)
        }
    }

    fun clearItemChild(view: View) {
        // Only the content is blanked; visibility and alpha are left unchanged.
        view.findViewById<TextView>(R.id.recommendation_text)!!.text = ""
        view.findViewById<ImageView>(R.id.recommendation_icon)!!.setImageResource(R.drawable.transparent_background)
    }

    fun animateChange() {
        // setTo jumps to the start values at once (target alpha 0, showing alpha 1), then animates
        // to the reverse. The alpha values are applied by mTransitionListener.onUpdate.
        val fromState = AnimState().add(SHOW_PROGRESS, 0f).add(HIDE_PROGRESS, 1f)
        val toState = AnimState().add(SHOW_PROGRESS, 1f).add(HIDE_PROGRESS, 0f)
        iStateStyle.setTo(fromState).to(toState, animConfig)
    }

    /**
     * Lazy because the config references mTransitionListener, which is declared further down. An
     * eager initializer would run before that field is set; built on the first animateChange, it
     * sees the listener already initialised.
     */
    private val animConfig: AnimConfig by lazy {
        AnimConfig().apply {
            ease = FolmeEase.spring(0.95f, 0.45f)
            // Both progress values get the same special ease, so the fade-in and fade-out stay in
            // step.
            setSpecial(SHOW_PROGRESS, EaseManager.getStyle(1, 250f))
            setSpecial(HIDE_PROGRESS, EaseManager.getStyle(1, 250f))
            addListeners(mTransitionListener)
        }
    }

    companion object {
        /**
         * Shared keys: the states in animateChange write these values and the listener reads them
         * back through UpdateInfo.findBy.
         */
        val SHOW_PROGRESS = ValueProperty<Any>("showProgress")
        val HIDE_PROGRESS = ValueProperty<Any>("hideProgress")
    }

    /**
     * 将ShowView实例指向另一个实例，进行隐藏显示的转换
     */
    fun exchangeView() {
        // Called from onComplete after visibility is settled; the view that just faded out becomes
        // the target for the next updateText.
        val tmpShowView = mShowingView
        mShowingView = mTargetView
        mTargetView = tmpShowView
    }

    fun updateShowView(showView: View?, text: String, suggestDetail: Bundle) {
        if (showView == null) {
            return
        }
        // A missing key gives an empty string. The displayed text is the suggested query, with the
        // user's query mapped to the highlight colour.
        val suggestQuery = suggestDetail.getString("suggest_query", "")
        val textView = showView.findViewById<TextView>(R.id.recommendation_text)!!
        val colorMap = linkedMapOf(
            text to context.getColor(R.color.search_recommendation_text_high)
        )
        val highlightText = TextHighlighter.highlightText(suggestQuery, colorMap)
        textView.text = highlightText

        // 设置图标
        val typeId = suggestDetail.getInt("suggest_query_type")
        DefaultLogger.d("SearchRecommendationItemView", "text is $suggestQuery, type is ${typeToString(typeId)}, type id is $typeId")
        showView.findViewById<ImageView>(R.id.recommendation_icon)!!
            .setImageResource(getImageResByType(typeId))
    }

    /**
     * Setting the width on both children means the hidden one already has it when it fades in.
     */
    fun updateTextWidth(textWidth: Int) {
        setChildTextViewWidth(mShowingView, textWidth)
        setChildTextViewWidth(mTargetView, textWidth)
    }

    fun setChildTextViewWidth(view: View?, width: Int) {
        view ?: return
        // Returns silently when a child or its text view is missing, unlike updateShowView, which
        // uses !!.
        val textView = view.findViewById<TextView?>(R.id.recommendation_text) ?: return
        val layoutParams = textView.layoutParams
        layoutParams.width = width
        textView.layoutParams = layoutParams
    }

    /**
     * Used only in the debug log; 4 and every unknown id both give "content".
     */
    fun typeToString(type: Int): String {
        return when (type) {
            1 -> "daily"
            2 -> "location"
            3 -> "person"
            5 -> "pet"
            4 -> "content"
            else -> "content"
        }
    }

    /**
     * 搜索推荐词的类型转图标资源id
     */
    fun getImageResByType(type: Int): Int {
        // Type 4 and every unknown id share the search icon.
        return when (type) {
            1 -> R.drawable.icon_recommendation_daily
            2 -> R.drawable.icon_recommendation_location
            3 -> R.drawable.icon_recommendation_person
            4 -> R.drawable.icon_recommendation_search
            5 -> R.drawable.icon_recommendation_pet
            else -> R.drawable.icon_recommendation_search
        }
    }

    /**
     * animateChange监听器，完成淡入淡出动画实现
     */
    private val mTransitionListener = object : TransitionListener() {
        // On each frame the target's alpha follows SHOW_PROGRESS (0 to 1) and the showing view's
        // alpha follows HIDE_PROGRESS (1 to 0).
        override fun onUpdate(toTag: Any?, update: MutableCollection<UpdateInfo>?) {
            super.onUpdate(toTag, update)
            var showUpdate = UpdateInfo.findBy(update, SHOW_PROGRESS)
            showUpdate?.let {
                val showProgress = it.floatValue
                mTargetView?.alpha = showProgress
                DefaultLogger.d("SearchRecommendationItemView", "show progress is $showProgress")
            }

            var hideUpdate = UpdateInfo.findBy(update, HIDE_PROGRESS)
            hideUpdate?.let {
                val hideProgress = it.floatValue
                DefaultLogger.d("SearchRecommendationItemView", "hide progress is $hideProgress")
                mShowingView?.alpha = hideProgress
            }

        }

        override fun onComplete(toTag: Any?) {
            super.onComplete(toTag)
            DefaultLogger.i("SearchRecommendationItemView", "anima complete")
            // Visibility is set using the old roles before exchangeView flips them. The faded view
            // is left GONE with alpha 0 until a later updateText makes it visible again.
            mTargetView?.visibility = VISIBLE
            mShowingView?.visibility = GONE
            exchangeView()
        }
    }

}
