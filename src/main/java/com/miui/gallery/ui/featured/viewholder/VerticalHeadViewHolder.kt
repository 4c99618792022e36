/*
 * Hosts the today-of-year header: a `TodayOfYearCard` and a guide `HyperCardView`, both found in
 * `init`. `init` also gives the card the lifecycle and registers a state callback. Each state
 * change is stored in `currentStatus`, which then controls card visibility, a pad-only top margin
 * in the GUIDE state, the bottom margin and forwarding to `statsCallBack`. `bind` refreshes NC
 * mode, guide margins, the card's NC mode and the bottom margin. Focus changes start or pause the
 * card's slideshow. Focus requests, visibility and exposure tracking all depend on
 * `currentStatus`. `release` detaches the callback and drops outside references.
 */
package com.miui.gallery.ui.featured.viewholder

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle

import com.miui.gallery.R
import com.miui.gallery.ui.featured.FeaturedFragment
import com.miui.gallery.ui.featured.base.BaseMultiTypeItem
import com.miui.gallery.ui.featured.base.BaseViewHolder
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.utils.FeaturedTrackUtils
import com.miui.gallery.ui.featured.view.RecyclerViewClickListener
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.assistant.CommonUtil
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.widget.TodayOfYearCard

import miuix.cardview.HyperCardView

class VerticalHeadViewHolder(
    val context: Context?,
    itemView: View,
    lifecycle: Lifecycle,
    private var listener: RecyclerViewClickListener?,
    var statsCallBack: TodayOfYearCard.OnTodayOfYearStateChangeCallback?
) :
    BaseViewHolder<BaseMultiTypeItem>(context, itemView) {
    private var todayOfYearCard: TodayOfYearCard? = null
    private var guideView: HyperCardView? = null
    /**
     * Starts as NORMAL, so focus and tracking treat the card as normal until its first state
     * report.
     */
    private var currentStatus: TodayOfYearCard.State = TodayOfYearCard.State.NORMAL
    private var isNCMode = false
    /**
     * EMPTY sends no event. NORMAL reports the card's child count, or 0 when no card was found.
     * Any other state, such as GUIDE, uses the second status label with a count of 0.
     */
    fun trackThatYearTodayExpose() {
        if (currentStatus == TodayOfYearCard.State.EMPTY) {
            return
        }
        // Six entries fit within capacity 8 at load factor 1.0, so the map never resizes.
        val map = HashMap<String, Any>(8, 1.0f)
        map["tip"] = "403.131.1.1.37842"
        map["module"] = "那年今日"
        map["module_location"] = getLayoutPosition()
        map["album_name"] = "那年今日"
        if (currentStatus == TodayOfYearCard.State.NORMAL) {
            map["album_status"] = "正常"
            map["album_num"] = todayOfYearCard?.getChildCount() ?: 0
        } else {
            map["album_status"] = "弱展示"
            map["album_num"] = 0
        }
        FeaturedTrackUtils.trackExpose(map)
    }

    /**
     * Only stores the flag; margins follow it on the next `bind` or state callback.
     */
    fun setDeviceMode(isNCMode: Boolean) {
        this.isNCMode = isNCMode
    }

    override fun itemType(): MultiItemType {
        return MultiItemType.TODAY_OF_YEAR
    }

    override fun bind(
        position: Int,
        item: BaseMultiTypeItem,
        isSelected: Boolean,
        isNCMode: Boolean,
        isFirst: Boolean,
        extra: Int
    ) {
        this.isNCMode = isNCMode
        setGuideViewMargin(guideView)
        todayOfYearCard?.updateNCMode(isNCMode)
        setCardBottomMargin(todayOfYearCard)
    }

    /**
     * The bottom margin is 0 for EMPTY and otherwise the policy's extra padding in px. This reads
     * `currentStatus`, so it must run after the status is updated.
     */
    fun setCardBottomMargin(card: TodayOfYearCard?) {
        if (card == null) {
            return
        }
        val layoutParams: ViewGroup.LayoutParams? = card.getLayoutParams()
        val marginLayoutParams: ViewGroup.MarginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
        marginLayoutParams.bottomMargin =
            if (currentStatus == TodayOfYearCard.State.EMPTY) 0 else CommonUtil.dpToPx(
                FeaturedFragment.policy.getExtraPaddingDp()
            )
        card.setLayoutParams(marginLayoutParams)
    }

    /**
     * In NC mode the start/end margins become 0 and the top margin comes from the guide dimension.
     * Otherwise start and end get the extra padding and the top margin is left alone. The early
     * return skips `setLayoutParams`, and the layout pass it requests, when the margins already
     * match; outside NC mode the top margin plays no part in that check.
     */
    fun setGuideViewMargin(view: HyperCardView?) {
        if (view == null) {
            return
        }
        val layoutParams: ViewGroup.LayoutParams? = view.getLayoutParams()
        val marginLayoutParams: ViewGroup.MarginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
        val padding: Int = if (isNCMode) 0 else CommonUtil.dpToPx(
            FeaturedFragment.policy.getExtraPaddingDp()
        )
        val topMargin: Int = if (isNCMode) ResourceUtils.getDimentionPixelsSize(R.dimen.featured_guide_view_margin_top) else 0
        if (marginLayoutParams.getMarginStart() == padding &&
            marginLayoutParams.getMarginEnd() == padding &&
            (marginLayoutParams.topMargin == topMargin || !isNCMode)
        ) {
            return
        }
        marginLayoutParams.setMarginStart(if (isNCMode) 0 else padding)
        marginLayoutParams.setMarginEnd(if (isNCMode) 0 else padding)
        if (isNCMode) {
            marginLayoutParams.topMargin = topMargin
        }
        view.setLayoutParams(marginLayoutParams)
    }

    /**
     * The slideshow runs only while this holder has focus and pauses when focus moves away.
     */
    override fun onGainFocus() {
        super.onGainFocus()
        todayOfYearCard?.startSliderShow()
        DefaultLogger.d(TAG, "headView onGainFocus")
    }

    override fun onLoseFocus() {
        super.onLoseFocus()
        todayOfYearCard?.pauseSliderShow()
        DefaultLogger.d(TAG, "headView onLoseFocus")
    }

    /**
     * Only the NORMAL state asks for focus, so GUIDE and EMPTY cards never start the slideshow
     * through focus.
     */
    override fun isNeedRequestFocus(): Boolean {
        return currentStatus == TodayOfYearCard.State.NORMAL
    }

    override fun onVisible(bForced: Boolean) {
        DefaultLogger.d(TAG, "type " + itemType().title + " onVisible forceExpose=" + bForced)
        trackThatYearTodayExpose()
    }

    /**
     * Agrees with the early return in `trackThatYearTodayExpose`: EMPTY is the only state treated
     * as not visible.
     */
    override fun isVisible(): Boolean {
        return currentStatus != TodayOfYearCard.State.EMPTY
    }

    /**
     * Clearing the card's callback and the listeners stops later state changes from reaching this
     * holder or its owners.
     */
    fun release() {
        todayOfYearCard?.setOnTodayOfYearStateChangeCallback(null)
        listener = null
        statsCallBack = null
    }

    init {
        todayOfYearCard = itemView.findViewById(R.id.today_of_year_card)
        guideView = itemView.findViewById<HyperCardView>(R.id.cl_today_of_year_guide)
        todayOfYearCard?.setLifecycle(lifecycle)
        todayOfYearCard?.setOnTodayOfYearStateChangeCallback(object :
            TodayOfYearCard.OnTodayOfYearStateChangeCallback {
            override fun onStateChange(state: TodayOfYearCard.State) {
                DefaultLogger.d(TAG, "state=$state")
                currentStatus = state
                // INVISIBLE keeps the card's layout space, unlike GONE.
                if (state == TodayOfYearCard.State.EMPTY) {
                    todayOfYearCard?.setVisibility(View.INVISIBLE)
                } else {
                    todayOfYearCard?.setVisibility(View.VISIBLE)
                }
                // This applies only in the GUIDE state on pads outside NC mode. The top margin
                // comes from a dimension, or 40 px when no context is available; other states do
                // not change the top margin here.
                if (state == TodayOfYearCard.State.GUIDE && BaseBuildUtil.isPad() && !isNCMode) {
                    val layoutParams = todayOfYearCard?.getLayoutParams() as?ViewGroup.MarginLayoutParams
                    layoutParams?.apply {
                        topMargin = context?.resources?.getDimensionPixelSize(R.dimen.assistant_today_of_year_small_window_margin_top)?: 40
                        todayOfYearCard?.setLayoutParams(this)
                    }
                }
                // Runs after `currentStatus` is set, so an EMPTY state yields a zero bottom
                // margin.
                setCardBottomMargin(todayOfYearCard)
                statsCallBack?.onStateChange(state)
            }
        })
    }
}
