/*
 * Shows search results as a horizontal strip of cards. unwrapSuggestion takes a
 * FlatDataSuggestion, sends its list to a diffing adapter that shows at most 10 items, and reads
 * flags from the suggestion's extra Bundle. A SearchResultBannerItemViewFactory builds the item
 * holders and hands each BannerItemView the current click listener, and each card then binds
 * itself from a BaseSuggestion. Selectable mode dims the strip, blocks scrolling and item
 * accessibility, and drives a MultiSelectStateManager. That manager keeps the strip from jumping
 * back to the first card while multi-select is being entered or left.
 */
package com.miui.gallery.search.resultpage

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Priority
import com.miui.gallery.R
import com.miui.gallery.glide.GlideApp
import com.miui.gallery.glide.GlideOptions
import com.miui.gallery.glide.load.model.GalleryModel
import com.miui.gallery.people.group.GroupCreatorHelper
import com.miui.gallery.search.SearchConstants
import com.miui.gallery.search.adapter.AdapterViewFactory
import com.miui.gallery.search.adapter.DiffResultSearchPageAdapter
import com.miui.gallery.search.core.suggestion.BaseSuggestion
import com.miui.gallery.search.core.suggestion.FlatDataSuggestion
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.navigationpage.IUnWrapSuggestion
import com.miui.gallery.search.navigationpage.SearchHorizontalItemDecoration
import com.miui.gallery.search.utils.SearchActionUtils
import com.miui.gallery.search.utils.SearchForBuriedPointsUtil
import com.miui.gallery.search.utils.SearchUtils
import com.miui.gallery.util.ActionURIHandler
import com.miui.gallery.util.LiveDataBus
import com.miui.gallery.util.Scheme
import com.miui.gallery.util.ScreenUtils
import com.miui.gallery.util.throttleClick
import com.miui.gallery.util.logger.DefaultLogger
import kotlin.math.min
import miuix.recyclerview.widget.RecyclerView

class SearchResultBanner : RecyclerView, IUnWrapSuggestion {
    companion object {
        private const val TAG = "SearchResultBanner"
        /**
         * Shared micro-thumbnail request options with the default cover as placeholder; lock()
         * freezes this shared instance against further changes.
         */
        @JvmField
        val REQUEST_OPTIONS = GlideOptions.microThumbOf().placeholder(R.drawable.image_default_cover).lock()
    }

    /**
     * Held so that the listener can be passed to a factory created later; setResultClickListener
     * keeps it and the factory's copy in step.
     */
    private var mItemClickListener: IResultMediaItemClickListener? = null

    private var showOverlay = false
    /**
     * Cleared while the strip is in selectable mode; the touch overrides below read it.
     */
    private var isScrollEnabled = true

    /**
     * The factory is created in initView and is only reused if it was already set.
     */
    var itemViewFactory: SearchResultBannerItemViewFactory? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    /**
     * Assigned in initView, which the constructor calls, so it is ready before unwrapSuggestion
     * can run.
     */
    private lateinit var mAdapter: DiffResultSearchPageAdapter

    private fun initView() {
        // A touch-down anywhere on the strip posts true to the "keyDismissBus" channel; this also
        // happens in selectable mode, because the listener runs before onTouchEvent.
        setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> LiveDataBus.get().with("keyDismissBus")
                    .postValue(true)
            }

            // Returning false leaves the event to the normal RecyclerView touch handling.
            false
        }
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        addItemDecoration(
            SearchHorizontalItemDecoration(
                ScreenUtils.dpToPixel(12f).toInt()
            )
        )
        // During construction mItemClickListener is still null, so the new factory starts without
        // a listener until setResultClickListener is called.
        val viewFactory = itemViewFactory ?: SearchResultBannerItemViewFactory(mItemClickListener).also {
            itemViewFactory = it
        }
        // Views scrolled off screen are not kept in the bound-view cache, so items that come back
        // are bound again through the adapter.
        setItemViewCacheSize(0)

        mAdapter = object : DiffResultSearchPageAdapter(viewFactory) {
            override fun getItemCount(): Int {
                // Caps the visible cards at 10 even when more data is held; for example, 14
                // suggestions still show 10 cards.
                return min(super.getItemCount(), 10)
            }

            override fun getDiffCallback(newData: List<Suggestion>): DiffUtil.Callback {
                return object : DiffUtil.Callback() {
                    override fun getOldListSize(): Int {
                        return mData.size
                    }

                    override fun getNewListSize(): Int {
                        return newData.size
                    }

                    /**
                     * Items count as the same when their sectionType matches; a null entry in the
                     * new list is never the same as an old item.
                     */
                    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                        val old = mData[oldItemPosition]
                        val new = newData[newItemPosition] ?: return false
                        return old.sectionType == new.sectionType
                    }

                    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                        val old = mData[oldItemPosition]
                        val new = newData[newItemPosition] ?: return false

                        if (old.sectionType != new.sectionType) {
                            return false
                        }

                        // Only BaseSuggestion pairs are compared field by field: id, title, icon
                        // and subtitle.
                        if (old is BaseSuggestion && new is BaseSuggestion) {
                            return TextUtils.equals(old.suggestionId, new.suggestionId) &&
                                    TextUtils.equals(old.suggestionTitle, new.suggestionTitle) &&
                                    TextUtils.equals(old.suggestionIcon, new.suggestionIcon) &&
                                    TextUtils.equals(old.suggestionSubTitle, new.suggestionSubTitle)
                        }
                        // Any other suggestion type counts as changed, so it is always bound
                        // again.
                        return false
                    }
                }
            }
        }
        adapter = mAdapter
        // Registers this strip with the banner tracking helper once its adapter is attached.
        SearchForBuriedPointsUtil.initBannerTrack(this)
    }

    /**
     * Dims the strip to 30% opacity while overlaid and hides it, along with its cards, from
     * accessibility.
     */
    fun handleOverlay(isOverlay: Boolean) {
        showOverlay = isOverlay
        alpha = if (isOverlay) 0.3f else 1f
        importantForAccessibility = if (showOverlay) {
            IMPORTANT_FOR_ACCESSIBILITY_NO
        } else {
            IMPORTANT_FOR_ACCESSIBILITY_YES
        }
        // 封面覆盖图时，禁用其无障碍焦点
        for (position in 0 until childCount) {
            // Only cards attached right now are updated; a card bound later keeps whatever
            // accessibilityEnabled value its view already has.
            val child = getChildAt(position) as? BannerItemView ?: continue
            child.accessibilityEnabled = !showOverlay
        }
    }

    /**
     * With scrolling disabled, every event is intercepted, so the cards never receive taps or
     * drags.
     */
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        return if (isScrollEnabled) super.onInterceptTouchEvent(e) else true
    }

    /**
     * With scrolling disabled, the intercepted events are not consumed here either, so they go
     * back up to the parent.
     */
    override fun onTouchEvent(e: MotionEvent): Boolean {
        return if (isScrollEnabled) super.onTouchEvent(e) else false
    }

    private fun setScrollEnable(enable: Boolean) {
        isScrollEnabled = enable
    }

    /**
     * Selectable mode and scrolling are opposites: entering it disables scrolling and turns on the
     * overlay.
     */
    fun setSelectableMode(enable: Boolean) {
        // True when the mode actually flips; for example, if scrolling is on and enable is true,
        // the strip is entering selectable mode.
        val modeChanged = isScrollEnabled == enable
        setScrollEnable(!enable)
        handleOverlay(enable)
        // The state manager is only told about real transitions, so repeated calls with the same
        // value leave its flags alone.
        if (modeChanged && enable) {
            multiSelectStateManager.onEnterMultiSelect()
        } else if (modeChanged) {
            multiSelectStateManager.onExitMultiSelect()
        }
    }

    private val multiSelectStateManager = MultiSelectStateManager()

    /**
     * Ignores anything that is not a FlatDataSuggestion whose flatData is a List.
     */
    override fun unwrapSuggestion(suggestion: Suggestion) {
        if (suggestion is FlatDataSuggestion<*>) {
            val dataList = suggestion.flatData
            if (dataList is List<*>) {
                // The cast to List<Suggestion> is unchecked; the element types are not verified
                // here.
                val mList = dataList as List<Suggestion>
                val extra = suggestion.extra

                // When "all_notify_data" is true, resetData is used instead of dispatchData.
                if (extra is Bundle && extra.getBoolean("all_notify_data", false)) {
                    mAdapter.resetData(mList)
                } else {
                    mAdapter.dispatchData(mList)
                }

                // A missing key means leaving selectable mode, so an update without it while
                // selectable records an exit in multiSelectStateManager.
                if (extra is Bundle && extra.containsKey("selectableModeForResultBanner")) {
                    // This runs before the scroll check below, so an update that enters or leaves
                    // selectable mode also blocks its own scroll to the first card.
                    setSelectableMode(extra.getBoolean("selectableModeForResultBanner"))
                } else {
                    setSelectableMode(false)
                }
                // 建议搜索结果且不处于多选切换过程中时，回到第一张卡片
                if (extra is Bundle && TextUtils.equals(SearchConstants.SearchType.SEARCH_TYPE_SUGGESTION.getName(), extra.getString("searh_type", "")) && multiSelectStateManager.shouldScrollToTop()) {
                    scrollToPosition(0)
                }
            }
        }
    }

    /**
     * Views that were already created keep the listener they got when their holder was built.
     */
    fun setResultClickListener(listener: IResultMediaItemClickListener?) {
        mItemClickListener = listener
        itemViewFactory?.mItemClickListener = listener
    }

    /**
     * Builds card holders and copies the current listener into each BannerItemView as it is
     * created.
     */
    open class SearchResultBannerItemViewFactory(var mItemClickListener: IResultMediaItemClickListener?) : AdapterViewFactory() {
        override fun createViewHolder(parent: ViewGroup, pos: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
            val holder = super.createViewHolder(parent, pos)
            val itemView = holder.itemView
            if (itemView is BannerItemView) {
                itemView.setResultClickListener(mItemClickListener)
            }
            return holder
        }

        /**
         * View type -1 maps to -1; every other type uses one banner item layout, which is the lite
         * version when only lite search is supported.
         */
        override fun getViewIdByType(viewType: Int): Int {
            return when (viewType) {
                -1 -> -1
                else -> {
                    if (SearchUtils.isOnlySupportLiteSearch()) {
                        R.layout.search_result_banner_item_view_lite
                    } else {
                        R.layout.search_result_banner_item_view
                    }
                }
            }
        }
    }

    /**
     * A single result card that inflates its own layout and binds itself from a BaseSuggestion.
     */
    open class BannerItemView : FrameLayout, IUnWrapSuggestion {
        private lateinit var mImage: ImageView
        private lateinit var mTitle: TextView
        private lateinit var mSubTitle: TextView
        private lateinit var mContentContainer: ViewGroup

        var mItemClickListener: IResultMediaItemClickListener? = null

        /**
         * Turning this off removes the card from accessibility and also makes it unfocusable and
         * unclickable.
         */
        var accessibilityEnabled = true
            set(value) {
                field = value
                importantForAccessibility = if (value) {
                    IMPORTANT_FOR_ACCESSIBILITY_YES
                } else {
                    IMPORTANT_FOR_ACCESSIBILITY_NO
                }
                isFocusable = value
                isClickable = value
            }

        constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
        constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
            initItemView()
        }

        /**
         * Besides the view flags, this removes the click action from the accessibility node, so
         * accessibility services cannot click a disabled card.
         */
        override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
            super.onInitializeAccessibilityNodeInfo(info)
            if (!accessibilityEnabled) {
                info.isClickable = false
                info.isFocusable = false
                info.isLongClickable = false
                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK)
            }
        }

        fun setResultClickListener(listener: IResultMediaItemClickListener?) {
            mItemClickListener = listener
        }

        fun initItemView() {
            if (SearchUtils.isOnlySupportLiteSearch()) {
                inflate(context, R.layout.search_result_banner_item_lite, this)
            } else {
                inflate(context, R.layout.search_result_banner_item, this)
            }
            // The !! throws if the inflated layout lacks any of these ids, so both layout variants
            // must define all four.
            mImage = findViewById<ImageView>(R.id.image)!!
            mTitle = findViewById<TextView>(R.id.title)!!
            mSubTitle = findViewById<TextView>(R.id.sub_title)!!
            mContentContainer = findViewById<ViewGroup>(R.id.content_container)!!
        }

        override fun unwrapSuggestion(mData: Suggestion) {
            // All binding runs in a posted block, so it happens after the current message;
            // anything other than a BaseSuggestion is ignored.
            post {
                if (mData is BaseSuggestion) {
                    val activity = GroupCreatorHelper.tryGetActivity(context)
                    // The activity is looked up at bind time and captured here; the click
                    // dismisses the keyboard bus, opens the action URI with mImage, and records
                    // history.
                    throttleClick {
                        LiveDataBus.get().with("keyDismissBus")
                            .postValue(true)
                        if (activity != null && !TextUtils.isEmpty(mData.intentActionURI)) {
                            val intent = Uri.parse(mData.intentActionURI)
                            ActionURIHandler.handleUri(activity, intent, mImage)
                        }
                        mItemClickListener?.recordHistoryOnClick(mData)
                    }

                    mTitle.text = mData.suggestionTitle
                    mSubTitle.text = mData.suggestionSubTitle
                    // Each step waits for a layout pass: the title's line count is needed for the
                    // image height, and the container's height is then logged in the margin check.
                    mTitle.post {
                        resetImageHeight()
                        mContentContainer.post {
                            ensureResetTitleMargin()
                        }
                    }
                    // The icon source is chosen in this order: an empty icon uses the default
                    // cover, the drawable scheme uses a bundled resource, and anything else goes
                    // through Glide.
                    if (mData.suggestionIcon.isNullOrEmpty()) {
                        mImage.setImageResource(R.drawable.image_default_cover)
                    } else if (mData.suggestionIcon.startsWith(Scheme.DRAWABLE.scheme)) {
                        mImage.setImageResource(SearchActionUtils.getSearchItemIconByUri(mData.suggestionIcon))
                    } else {
                        // Glide only loads while the activity exists and is neither finishing nor
                        // destroyed; otherwise the image is left as it is.
                        if (context != null && isValidActivity(activity)) {
                            GlideApp.with(context)
                                .asBitmap()
                                .load(GalleryModel.of(mData.suggestionIcon))
                                .apply(GlideOptions.microThumbOf())
                                .priority(Priority.HIGH)
                                .into(mImage)
                        }
                    }
                }

            }
        }

        fun isValidActivity(activity: FragmentActivity?): Boolean {
            return !(activity == null || activity.isDestroyed || activity.isFinishing)
        }

        /**
         * Runs after layout, when the subtitle's measured text can be compared with its view
         * height.
         */
        fun ensureResetTitleMargin() {
            DefaultLogger.w(TAG, "reset title margin, contentHeight:" + mContentContainer.height + ", originalHeight:" + resources.getDimensionPixelSize(R.dimen.search_result_banner_height))
            mSubTitle.post {
                val layout = mSubTitle.layout
                if (layout != null) {
                    // The layout's height is the full height of the text, which exceeds the view
                    // height when the text is clipped.
                    val realHeight = layout.height
                    //判断文字是否因系统字体变大而超出副标题高度，未超出则不需要调整
                    if (realHeight > mSubTitle.height) {
                        val params = mTitle.layoutParams
                        if (params is MarginLayoutParams) {
                            //副标题被截断时，缩小标题上边距
                            val defaultHeight = resources.getDimensionPixelSize(R.dimen.search_result_banner_title_top_margin) / 16
                            // Shrinks the title's top margin to 1/16 of its dimension; for
                            // example, 32px becomes 2px.
                            params.topMargin = defaultHeight
                            mTitle.layoutParams = params
                            DefaultLogger.w(TAG, "reset title margin, topMargin:" + params.topMargin)
                        }
                    }
                    // The title's line limit is set here only when the subtitle already has a
                    // layout.
                    if (isLargeFontEnabled(context)) {
                        mTitle.maxLines = 1
                    } else {
                        mTitle.maxLines = 2
                    }
                }
                // Runs whether or not the subtitle had a layout.
                setSubTitleTextSize()
            }
        }

        /**
         * 大字体下按比例调整标题与副标题的字号
         */
        fun setSubTitleTextSize() {
            // Applies only from a font scale of 1.5, the same threshold that isLargeFontEnabled
            // uses.
            val fontScale = context.resources.configuration.fontScale
            if (fontScale >= 1.5) {
                // setTextSize(float) takes sp, which the view multiplies by scaledDensity again;
                // for example, 30px with scaledDensity 4.5 and fontScale 1.5 gives 30/6.75*1.3 ≈
                // 5.78sp, drawn at about 26px.
                val dps = resources.getDimensionPixelSize(R.dimen.search_result_banner_subtitle_size) / (resources.displayMetrics.scaledDensity * fontScale) * 1.3f
                mSubTitle.setTextSize(dps)
                val dps2 = resources.getDimensionPixelSize(R.dimen.search_result_banner_title_size) / (resources.displayMetrics.scaledDensity * fontScale) * 1.5f
                mTitle.setTextSize(dps2)
            }

        }

        /**
         * Shortens the image by half the title height when the title wraps and large font is off;
         * for example, a 300px image with an 80px title becomes 260px.
         */
        fun resetImageHeight() {
            val offset = if (mTitle.lineCount > 1 && !isLargeFontEnabled(context)) {
                mTitle.height / 2
            } else {
                0
            }
            val params = mImage.layoutParams
            val oldHeight = mImage.context.resources.getDimensionPixelSize(R.dimen.search_banner_img_height)
            val newHeight = oldHeight - offset

            // Assigns layoutParams only when the height changes, which avoids an extra layout
            // request on each bind.
            if (params.height != newHeight) {
                params.height = newHeight
                mImage.layoutParams = params
            }
        }

        fun isLargeFontEnabled(context: Context): Boolean {
            return context.resources.configuration.fontScale >= 1.5
        }
    }

    /**
     * Keeps the strip from scrolling to the first card while multi-select is entered, and for one
     * check after it is left.
     */
    class MultiSelectStateManager {
        private var enterMode: Boolean = false
        private var exitMode: Boolean = false

        /**
         * After an enter, shouldScrollToTop keeps returning false until an exit is recorded.
         */
        fun onEnterMultiSelect() {
            enterMode = true
            exitMode = false
        }

        /**
         * An exit blocks exactly one later scroll check, and the flag is cleared by that check.
         */
        fun onExitMultiSelect() {
            enterMode = false
            exitMode = true
        }

        /**
         * true代表需要滑到首位
         */
        fun shouldScrollToTop(): Boolean {
            // While entered, this returns false and keeps the state; after an exit, the first call
            // returns false and clears the flag, and later calls return true.
            if (enterMode || exitMode) {
                if (!enterMode && exitMode) {
                    exitMode = false
                }
                return false
            }
            return true
        }
    }
}
