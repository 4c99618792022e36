/*
 * Shows journey collections as rounded cards in a RecyclerView. The context decides everything
 * mode-specific: in picker mode it uses a different layout and a smaller image size, and it
 * installs no long-click handler. The list is replaced as a whole through setJourneyCardList,
 * which triggers a full rebind. While binding, each holder stores its bean in the item view's tag.
 * The click handlers read that tag back and pass the bean to the registered
 * JourneyItemClickListener.
 */
package com.miui.gallery.biz.journey.adapter

import android.content.Context
import android.graphics.Outline
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.miui.gallery.R
import com.miui.gallery.biz.journey.data.bean.viewbean.JourneyCollectionViewBean
import com.miui.gallery.glide.GlideOptions
import com.miui.gallery.picker.helper.isFromPick
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.util.ConvertUtils
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.glide.BindImageHelper
import com.miui.gallery.widget.editwrapper.EditableListViewItemAnimHelper

class JourneyCardAdapter(private val mContext: Context) : RecyclerView.Adapter<JourneyCardAdapter.JourneyCardViewHolder>() {
    companion object {
        /**
         * These pixel sizes are computed once, when the companion object is initialized, and are
         * shared by every adapter instance.
         */
        private val DESIGN_SIZE = Size(ConvertUtils.dp2px(218), ConvertUtils.dp2px(290))
        private val DESIGN_SIZE_PICKER = Size(ConvertUtils.dp2px(120), ConvertUtils.dp2px(120))
    }

    /**
     * autoClone makes any later change to these options act on a copy, so the shared template
     * passed to each bind stays unchanged.
     */
    private val mGlideOptions =
        GlideOptions.largeThumbOf().override(DESIGN_SIZE.width, DESIGN_SIZE.height).autoClone().centerCrop()

    private val mPickerGlideOptions =
        GlideOptions.largeThumbOf().override(DESIGN_SIZE_PICKER.width, DESIGN_SIZE_PICKER.height)
            .autoClone().centerCrop()

    /**
     * Built on first use, which is the first holder's init block. All holders then share this one
     * helper.
     */
    val mItemAnimHelper by lazy {
        EditableListViewItemAnimHelper.Builder().withDownEnlargeAnim().withUpNarrowAnim().build()
    }

    private val mRadius = ResourceUtils.getDimentionPixelsSize(R.dimen.featured_card_radius).toFloat()

    /**
     * Computes the rounded rectangle from the view's current size each time the outline is needed.
     * Combined with clipToOutline, this clips the card contents to mRadius corners.
     */
    private val mOutLineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            if (view != null && outline != null) {
                outline.setRoundRect(0, 0, view.width, view.height, mRadius)
            }
        }
    }

    private var mJourneyItemClickListener: JourneyItemClickListener? = null

    /**
     * The adapter owns this list; setJourneyCardList copies items into it rather than keeping the
     * caller's list.
     */
    private var mJourneyCardList: ArrayList<JourneyCollectionViewBean> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JourneyCardViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(
            if (mContext.isFromPick())
                R.layout.layout_journey_collection_list_item_picker
            else
                R.layout.layout_journey_album_list_item, parent, false
        ).apply {
            outlineProvider = mOutLineProvider
            clipToOutline = true
        }
        return JourneyCardViewHolder(itemView)
    }

    override fun getItemCount() = mJourneyCardList.size

    override fun onBindViewHolder(holder: JourneyCardViewHolder, position: Int) {
        val viewBean = mJourneyCardList[position]
        holder.bindJourneyData(viewBean)
        // Reads the bean from the tag set in bindJourneyData, so it always reports the bean the
        // view currently shows. A tag of any other type is ignored.
        holder.itemView.setOnClickListener {
            val viewBeanTemp = it.tag
            if (viewBeanTemp is JourneyCollectionViewBean) {
                mJourneyItemClickListener?.onJourneyItemClick(holder.itemView, viewBeanTemp)
            }
        }
        // Because mContext is fixed, holders from this adapter either all get a long-click handler
        // or none do.
        if (!mContext.isFromPick())
            holder.itemView.setOnLongClickListener {
                val viewBeanTemp = it.tag
                if (viewBeanTemp is JourneyCollectionViewBean) {
                    mJourneyItemClickListener?.onJourneyItemLongClick(holder.itemView, viewBeanTemp)
                }
                // Returning true consumes the long press even when no bean is tagged, so no
                // ordinary click follows it.
                return@setOnLongClickListener true
            }
    }

    fun setJourneyItemClickListener(listener: JourneyItemClickListener) {
        mJourneyItemClickListener = listener
    }

    fun setJourneyCardList(journeyCardList: List<JourneyCollectionViewBean>) {
        mJourneyCardList.clear()
        mJourneyCardList.addAll(journeyCardList)
        // Rebinds every visible item without computing a diff.
        notifyDataSetChanged()
    }

    /**
     * Chosen again on every bind, matching the layout picked in onCreateViewHolder.
     */
    fun getGlideOptions(): RequestOptions = if (mContext.isFromPick()) mPickerGlideOptions else mGlideOptions

    inner class JourneyCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mIvJourneyCover: ImageView
        val mTvJourneyLocation: TextView
        val mTvJourneyTime: TextView?

        init {
            // Attaches the shared press-enlarge and release-narrow touch animation to the item
            // view.
            mItemAnimHelper.setTouchListenerForExceedsTwoThirdsItemView(itemView)
            // These two views are required; a layout missing either id throws here.
            mIvJourneyCover = itemView.findViewById<ImageView>(R.id.journey_album_item_cover)!!
            mTvJourneyLocation = itemView.findViewById<TextView>(R.id.tv_journey_album_item_location)!!
            // Looked up without an assertion: a layout without this id leaves it null, and the
            // subtitle is then skipped.
            mTvJourneyTime = itemView.findViewById(R.id.tv_journey_album_item_time)
        }

        fun bindJourneyData(journeyCollection: JourneyCollectionViewBean) {
            itemView.contentDescription = journeyCollection.getTitle()
            //setTag
            itemView.tag = journeyCollection
            mTvJourneyLocation.text = journeyCollection.getTitle()
            mTvJourneyTime?.text = journeyCollection.getSubTitle()
            // Loads the cover from its path or URI at thumbnail quality, sized by the mode's Glide
            // options.
            BindImageHelper.bindImage(
                journeyCollection.getCoverPath(),
                journeyCollection.getCoverUri(),
                DownloadType.THUMBNAIL,
                mIvJourneyCover,
                getGlideOptions()
            )
        }
    }

    /**
     * Long clicks are delivered only outside picker mode, since no long-click handler is set
     * there.
     */
    interface JourneyItemClickListener {
        fun onJourneyItemClick(view: View, journeyCollection: JourneyCollectionViewBean)
        fun onJourneyItemLongClick(view: View, journeyCollection: JourneyCollectionViewBean)
    }
}
