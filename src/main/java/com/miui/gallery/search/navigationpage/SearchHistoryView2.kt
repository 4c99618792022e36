/*
 * Shows the search history block of a navigation page: a clear button above a list of past
 * queries, laid out vertically in lite search mode and horizontally otherwise. unwrapSuggestion
 * takes a section, copies its suggestions into mCurrentHistoryItems and passes them to a diffing
 * adapter. The adapter's factory binds each row to a SearchHistoryItemView. Clicks on the clear
 * button, on a row and, in lite mode, on a row's icon all go to the listener given through
 * setNavigationViewClickListener. Rows get that listener when they are bound, so it should be set
 * before data arrives. Buried-point tracking records the first exposure and each click together
 * with the current item list.
 */
package com.miui.gallery.search.navigationpage

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.text.TextUtils

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Priority
import com.miui.gallery.R
import com.miui.gallery.glide.GlideApp
import com.miui.gallery.glide.GlideOptions
import com.miui.gallery.glide.load.model.GalleryModel
import com.miui.gallery.search.adapter.AdapterViewFactory
import com.miui.gallery.search.adapter.DiffResultSearchPageAdapter
import com.miui.gallery.search.core.suggestion.BaseSuggestion
import com.miui.gallery.search.core.suggestion.BaseSuggestionSection
import com.miui.gallery.search.core.suggestion.ListSuggestionCursor
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.utils.SearchActionUtils
import com.miui.gallery.search.utils.SearchForBuriedPointsUtil
import com.miui.gallery.search.utils.SearchUtils
import com.miui.gallery.util.Scheme
import com.miui.gallery.util.ScreenUtils
import com.miui.gallery.util.throttleClick
import com.miui.gallery.util.anim.AnimParams
import com.miui.gallery.util.anim.FolmeUtil
import com.miui.gallery.util.logger.DefaultLogger

import miuix.recyclerview.widget.RecyclerView

class SearchHistoryView2 @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    i: Int = 0
) : LinearLayout(
    context,
    attributeSet,
    i
), IUnWrapSuggestion, INavigationClickableView {
    private lateinit var mActionView: View
    private lateinit var mListView: RecyclerView
    private lateinit var mAdapter: SearchHistoryAdapter
    /**
     * Makes exposure tracking fire only on the first list this view instance receives, however
     * many times data is refreshed.
     */
    private var hasExpose = false
    private var mViewClickListener: INavigationViewClickListener? = null
    /**
     * Snapshot of the last list passed to the adapter, sent along with every click so tracking
     * sees the whole list and not just the clicked entry.
     */
    private val mCurrentHistoryItems: MutableList<BaseSuggestion> = ArrayList()

    init {
        initView()
    }

    private fun initView() {
        inflate(context, R.layout.navigation_history_item, this)
        orientation = VERTICAL
        mActionView = findViewById<View>(R.id.action)!!
        mListView = findViewById<RecyclerView>(R.id.list)!!
        // Lite search stacks rows vertically; the full mode scrolls them sideways and adds the
        // 12dp spacing decoration only in that case.
        mListView.layoutManager = LinearLayoutManager(
            context,
            if (SearchUtils.isOnlySupportLiteSearch()) VERTICAL else HORIZONTAL,
            false
        )
        // With no item view cache, views scrolled off screen are not kept ready to reuse, so each
        // one goes through bindViewHolder again when it returns.
        mListView.setItemViewCacheSize(0)
        mAdapter = SearchHistoryAdapter(SearchHistoryItemViewFactory())
        mListView.adapter = mAdapter
        if (!SearchUtils.isOnlySupportLiteSearch()) {
            mListView.addItemDecoration(
                SearchHorizontalItemDecoration(
                    ScreenUtils.dpToPixel(
                        12f
                    ).toInt()
                )
            )
        }
        // Press feedback dims the clear button to 0.6 alpha with no tint and no change in scale.
        val shapeScale = AnimParams.Builder()
            .setAlpha(0.6f)
            .setTint(0f, 0f, 0f, 0f)
            .setScale(1.0f)
            .build()
        FolmeUtil.setCustomTouchAnim(mActionView, shapeScale, null, null, true)
        mActionView.throttleClick {
            mViewClickListener?.onClickClearHistory()
            // A fixed label takes the place of the suggestion title that row clicks report.
            SearchForBuriedPointsUtil.trackClickHistoryItem("清空按钮", mCurrentHistoryItems)
        }
    }

    override fun unwrapSuggestion(suggestion: Suggestion) {
        // Input that is not a section backed by a ListSuggestionCursor is ignored, and the
        // previous items stay on screen.
        if (suggestion is BaseSuggestionSection) {
            val suggestionCursor = suggestion.suggestionCursorItems
            if (suggestionCursor is ListSuggestionCursor<*>) {
                val data = suggestionCursor.suggestions as List<BaseSuggestion>
                // Clearing first replaces the snapshot instead of appending, so it always matches
                // the list the adapter last received.
                mCurrentHistoryItems.clear()
                mCurrentHistoryItems.addAll(data)
                DefaultLogger.d("SearchHistoryView2", "size is " + mCurrentHistoryItems.size)
                // getDiffCallback below defines how the adapter compares its old entries with this
                // new list.
                mAdapter.dispatchData(data)
                if (!hasExpose) {
                    hasExpose = true
                    SearchForBuriedPointsUtil.exposeSearchHistory(data)
                }
            }
        }
    }

    override fun setNavigationViewClickListener(listener: INavigationViewClickListener) {
        this.mViewClickListener = listener
    }

    /**
     * Every view type maps to the same row layout, so all rows are inflated as
     * SearchHistoryItemView.
     */
    private inner class SearchHistoryItemViewFactory : AdapterViewFactory() {
        override fun getViewIdByType(i: Int): Int {
            return R.layout.search_history_item_view
        }

        override fun bindViewHolder(
            i: Int,
            suggestion: Suggestion,
            viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder
        ) {
            // The base binding runs first, and the click handler and listener are attached
            // afterwards.
            super.bindViewHolder(i, suggestion, viewHolder)
            val itemView = viewHolder.itemView
            if (itemView is SearchHistoryItemView) {
                // The handler reads mViewClickListener when the click happens, so a listener set
                // after binding still receives row clicks.
                itemView.throttleClick {
                    mViewClickListener?.onClickHistoryItem(suggestion)
                    if (suggestion is BaseSuggestion) {
                        SearchForBuriedPointsUtil.trackClickHistoryItem(suggestion.suggestionTitle, mCurrentHistoryItems)
                    }
                }
                // This passes the listener held at bind time, which the lite-mode remove icon uses
                // later.
                itemView.setNavigationViewClickListener(mViewClickListener)
            }
        }

        /**
         * In lite mode each row fills the width with 28dp start and end margins; in the horizontal
         * mode the base class's params are left as they are.
         */
        override fun resetViewLayoutParams(itemView: View) {
            super.resetViewLayoutParams(itemView)
            if (SearchUtils.isOnlySupportLiteSearch()) {
                var params = itemView.layoutParams
                params?.let {
                    it.width = ViewGroup.LayoutParams.MATCH_PARENT
                    if (it is ViewGroup.MarginLayoutParams) {
                        val margin = ScreenUtils.dpToPixel(28f).toInt()
                        it.marginStart = margin
                        it.marginEnd = margin
                    }
                }
                // Assigning the params back makes the view request a new layout with the changed
                // width and margins.
                itemView.layoutParams = params
            }
        }
    }

    private inner class SearchHistoryAdapter(factory: SearchHistoryItemViewFactory) : DiffResultSearchPageAdapter(factory) {
        override fun getDiffCallback(newData: List<Suggestion>): DiffUtil.Callback {
            return object : DiffUtil.Callback() {
                override fun getOldListSize(): Int {
                    return this@SearchHistoryAdapter.mData.size
                }

                override fun getNewListSize(): Int {
                    return newData.size
                }

                /**
                 * Item identity isn't tracked, so any old and new entry count as the same item and
                 * differences are left to areContentsTheSame.
                 */
                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return true
                }

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    val suggestion = this@SearchHistoryAdapter.mData[oldItemPosition]
                    val suggestion2 = newData[newItemPosition]
                    // Two entries match only if section type, title and icon all agree;
                    // TextUtils.equals counts two nulls as equal. For example, the same title with
                    // a different icon makes the row update.
                    return suggestion.sectionType == suggestion2.sectionType &&
                            TextUtils.equals(suggestion.suggestionTitle, suggestion2.suggestionTitle) &&
                            TextUtils.equals(suggestion.suggestionIcon, suggestion2.suggestionIcon)
                }
            }
        }
    }

    open class SearchHistoryItemView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet?,
        i: Int = 0
    ) :
        LinearLayoutCompat(
            context,
            attributeSet,
            i
        ),
        IUnWrapSuggestion {
        private lateinit var mIcon: ImageView
        private lateinit var mTitle: TextView
        private var mHistoryText: String? = null
        private var mNavigationViewClickListener: INavigationViewClickListener? = null

        init {
            initView()
        }

        /**
         * Lite mode builds a horizontal, vertically centred row from the lite layout; otherwise
         * the item is a vertical tile centred horizontally.
         */
        private fun initView() {
            val layoutRes: Int
            if (!SearchUtils.isOnlySupportLiteSearch()) {
                orientation = VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                layoutRes = R.layout.search_history_item2
            } else {
                orientation = HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                layoutRes = R.layout.search_history_item_lite
            }
            inflate(context, layoutRes, this)
            mIcon = findViewById<ImageView>(R.id.icon)!!
            mTitle = findViewById<TextView>(R.id.title)!!
        }

        override fun unwrapSuggestion(suggestion: Suggestion) {
            // Posting delays the text and image update until the UI thread's queue reaches it,
            // instead of doing it during the adapter's bind call.
            post {
                if (suggestion is BaseSuggestion) {
                    mHistoryText = suggestion.suggestionTitle
                    // In lite mode the icon acts as a remove button for this entry and no image is
                    // loaded; the full mode formats the title and loads a picture.
                    if (SearchUtils.isOnlySupportLiteSearch()) {
                        mTitle.text = suggestion.suggestionTitle
                        mIcon.setOnClickListener {
                            mNavigationViewClickListener?.removeHistoryItem(suggestion)
                        }
                    } else {
                        mTitle.text =
                            context.getString(R.string.search_history_content, suggestion.suggestionTitle)
                        showHistoryImage(suggestion)
                    }
                }
            }
        }

        private fun showHistoryImage(suggestion: BaseSuggestion) {
            // A missing or empty icon falls back to the default cover.
            if (suggestion.suggestionIcon == null || suggestion.suggestionIcon!!.isEmpty()) {
                mIcon.setImageResource(R.drawable.image_default_cover)
                return
            }
            // Icons using the drawable scheme are resolved to a bundled resource without going
            // through Glide.
            if (suggestion.suggestionIcon!!.startsWith(Scheme.DRAWABLE.scheme)) {
                // Drawable-scheme icons map to a bundled resource
                mIcon.setImageResource(SearchActionUtils.getSearchItemIconByUri(suggestion.suggestionIcon))
            } else {
                val context = context
                // Glide rejects loads for a destroyed Activity, so loading stops when the host is
                // destroyed or finishing and the icon keeps whatever it showed before.
                if (context is Activity) {
                    if (context.isDestroyed) {
                        return
                    }
                    if (context.isFinishing) {
                        return
                    }
                }
                val builder = GlideApp.with(context).asBitmap().load(GalleryModel.of(suggestion.suggestionIcon))
                // Loads a micro thumbnail at high priority straight into the icon view.
                builder.apply(GlideOptions.microThumbOf()).priority(Priority.HIGH).into(mIcon)
            }
        }

        /**
         * The stored listener is used only by the lite-mode icon click set up in unwrapSuggestion.
         */
        fun setNavigationViewClickListener(navigationViewClickListener: INavigationViewClickListener?) {
            mNavigationViewClickListener = navigationViewClickListener
        }

        companion object {
            private val REQUEST_OPTIONS: GlideOptions =
                GlideOptions.microThumbOf().placeholder(R.drawable.image_default_cover).centerCrop().lock()
        }
    }

    companion object {
    }
}
