/*
 * Feeds a single-choice RecyclerView with the user's AI images plus one extra trailing cell that
 * serves as a create entry. Positions 0 to size-1 map to entries of aiImages, and position size
 * maps to a synthetic AiImage built by getImage. onBindView picks the look and click behaviour
 * from the item's status, so the synthetic cell gets the placeholder look and starts the create
 * flow. Selection comes from the superclass's selectedItemPosition and is never drawn on the
 * trailing cell. updateData diffs and swaps the backing list, resets the selection and then
 * reports the initial pick to the listener; updateDataStatusWhenCancel patches one status in
 * place, and clicks are reported through TrackController.
 */
package com.miui.gallery.ai.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.ai.bean.PersonImage
import com.miui.gallery.ai.utils.AiIntentUtils
import com.miui.gallery.ai.utils.AiJumpGuideHelper
import com.miui.gallery.ai.utils.AiTrackUtils
import com.miui.gallery.ai.utils.IntentUtils
import com.miui.gallery.ai.viewmodel.AiImage
import com.miui.gallery.ai.widget.BorderLayout
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.glide.util.GlideUtils
import com.miui.gallery.util.anim.AnimParams
import com.miui.gallery.util.anim.FolmeUtil
import com.miui.gallery.util.assistant.CommonUtil
import com.miui.gallery.util.glide.BindImageHelper
import com.miui.gallery.util.throttleClick
import com.miui.gallery.widget.recyclerview.SingleChoiceRecyclerView

import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AiImagePickAdapter(
    var aiImages: MutableList<AiImage>,
    var initPosition: Int
) : SingleChoiceRecyclerView.SingleChoiceRecyclerViewAdapter<AiImagePickAdapter.AiImageViewHolder>() {

    /**
     * Assigned when the first holder is created; onBindView reads it, which is safe because
     * RecyclerView always creates a holder before binding one.
     */
    lateinit var mContext: Context

    init {
        // Seeds the superclass selection so the first layout already highlights initPosition.
        setLastSelectedItemPosition(initPosition)
    }

    override fun onCreateSingleChoiceViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AiImageViewHolder {
        mContext = parent.context
        val inflate = LayoutInflater.from(parent.context).inflate(
            R.layout.ai_image_pick_view, parent, false
        )
        return AiImageViewHolder(inflate)
    }

    override fun onBindViewHolder(
        holder: AiImageViewHolder,
        i: Int
    ) {
        // The last position is the synthetic create cell, so it never shows as selected even when
        // selectedItemPosition points at it. For example, with 3 images and selection 3, no cell
        // is highlighted.
        holder.setSelect(i == selectedItemPosition && i != itemCount - 1)
        holder.setItemPosition(i)
        onBindView(holder, i)
    }

    override fun onBindViewHolder(
        holder: AiImageViewHolder,
        i: Int,
        payloads: MutableList<Any?>
    ) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, i, payloads)
        } else {
            // Only payload value 1 triggers a rebind; any other non-empty payload leaves the
            // holder unchanged.
            if (payloads[0] == 1) {
                holder.setSelect(i == selectedItemPosition && i != itemCount - 1)
                holder.setItemPosition(i)
                onBindView(holder, i)
            }
        }
    }

    fun updateData(
        newDataList: MutableList<AiImage>,
        initPosition: Int
    ) {
        // The diff must be computed before aiImages is cleared below, because the callback reads
        // the old list through the same reference.
        val result = DiffUtil.calculateDiff(
            ResultDiffCallback(
                aiImages,
                newDataList
            )
        )
        aiImages.clear()
        aiImages.addAll(newDataList)
        result.dispatchUpdatesTo(this)
        this.initPosition = initPosition
        selectedItemPosition = initPosition
        // This full refresh follows the dispatched diff, so every cell, including the trailing
        // one, is rebound with the new selection.
        notifyDataSetChanged()
        // Runs last so the listener sees the new list and position.
        initPosition()
    }

    override fun onBindView(
        holder: AiImageViewHolder,
        i: Int
    ) {
        val image = getImage(i)
        // Holders are recycled between the create cell and image cells, so the previous listener
        // is reset before either branch sets its own.
        holder.setItemViewOnClickListener(null)
        // Any item with status 92 renders as the create entry, not only the synthetic one that
        // getImage builds.
        if (getImage(i).status == 92) {
            holder.imageView.background = mContext.getDrawable(R.drawable.ai_image_generate_default_bg)
            // Clears any image a recycled holder was still loading, so an old picture cannot
            // appear on the placeholder.
            Glide.with(GalleryApp.sGetAndroidContext()).clear(holder.imageView)
            holder.title.maxWidth = CommonUtil.dpToPx(70F)
            holder.defaultIcon.visibility = View.VISIBLE
            holder.generationIcon.visibility = View.GONE
            // This scope is created on each bind and is captured by the click handler below. The
            // page jump runs only from the callback that ensureJumpToCreateImage invokes.
            val coroutineScope = CoroutineScope(Dispatchers.Default)
            holder.itemView.setOnClickListener {
                AiIntentUtils.ensureJumpToCreateImage(mContext,coroutineScope, isUpdate = false){
                    coroutineScope.launch {
                        AiJumpGuideHelper.getInstance().jumpTargetPage(mContext, true,enterSource = AiTrackUtils.AI_HOME_PAGE_SOURCE)
                    }
                }
                trackImageCreateClick()
            }
        } else {
            holder.imageView.background = mContext.getDrawable(R.drawable.ai_creation_preview_bg)
            BindImageHelper.bindProfileImage(image.imageUrl, holder.imageView, RequestOptions())
            holder.title.text = image.name
            holder.defaultIcon.visibility = View.GONE
            holder.generationIcon.visibility = View.VISIBLE
            // The title bar is only visible on the selected cell (see setSelect), so this jump to
            // the image manager can only be reached from the current selection.
            holder.titleContainer.throttleClick {
                IntentUtils.jumpToImageManagerPage(mContext, image.aiImageToken)
                trackImageChangeClick(image.name)
            }
            // A plain tap on an image cell goes to the adapter's own click handling, which drives
            // the single-choice selection.
            holder.itemView.setOnClickListener(this)
        }
    }


    override fun getItemCount(): Int {
        // One extra slot for the create cell; 3 images give 4 items.
        return aiImages.size + 1
    }

    fun getImage(i: Int): AiImage {
        // Only index aiImages.size is synthesized; the fixed status 92 routes it to the create
        // branch of onBindView.
        return if (i == aiImages.size) {
            //构建一个模拟数据
            AiImage(
                aiImages.size,
                "",
                "",
                92,
                ""
            )
        } else {
            aiImages[i]
        }
    }

    //通知初始选中位置
    fun initPosition() {
        // Skipped when no listener is set or when the position is the create cell or beyond. With
        // 3 images, initPosition 3 reports nothing.
        if (mItemSelectChangeListener != null && initPosition < aiImages.size) {
            mItemSelectChangeListener.onItemSelect(this, initPosition, true)
            setLastSelectedItemPosition(initPosition)
        }
    }

    inner class AiImageViewHolder constructor(
        itemView: View
    ) : SingleChoiceRecyclerView.SingleChoiceRecyclerViewAdapter.SingleChoiceViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.theme_icon)
        val titleContainer: View = itemView.findViewById(R.id.generate_bar)
        val defaultIcon: ImageView = itemView.findViewById(R.id.default_icon)
        val title: TextView = itemView.findViewById(R.id.generation_text)
        val border: BorderLayout = itemView.findViewById(R.id.border)
        val generationIcon: ImageView = itemView.findViewById(R.id.generation_icon)

        init {
            // Gives every cell a press feedback that scales it to 95% with no tint.
            FolmeUtil.setCustomTouchAnim(
                itemView, AnimParams.Builder()
                    .setAlpha(1f)
                    .setTint(0f, 0f, 0f, 0f)
                    .setScale(0.95f)
                    .build(), null, null, true
            )
        }

        override fun setSelect(selected: Boolean) {
            border.onChecked(selected)
            if (selected) {
                // The title bar, and with it the image manager click, is shown only on the
                // selected cell.
                titleContainer.visibility = View.VISIBLE
            } else {
                titleContainer.visibility = View.GONE
            }
        }
    }

    /**
     * Either list may be null and is then treated as empty.
     */
    class ResultDiffCallback(
        val mOldList: MutableList<AiImage>?,
        val mNewList: MutableList<AiImage>?
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return mOldList?.size ?: 0
        }

        override fun getNewListSize(): Int {
            return mNewList?.size ?: 0
        }

        override fun areItemsTheSame(
            oldItemPosition: Int,
            newItemPosition: Int
        ): Boolean {
            // Items match by token; a missing item or token counts as "", so two tokenless items
            // are treated as the same item.
            return mOldList?.get(oldItemPosition)?.aiImageToken ?: "" ==
                    mNewList?.get(newItemPosition)?.aiImageToken ?: ""
        }

        override fun areContentsTheSame(
            oldItemPosition: Int,
            newItemPosition: Int
        ): Boolean {
            // Contents are compared by the id extracted from the image URL plus the status. The
            // size checks fall back to "" and 0 for positions beyond the list.
            val oldUrl = mOldList?.takeIf { index -> index.size > oldItemPosition }?.get(oldItemPosition)
                ?.let { GlideUtils.extractIdFromUrl(it.imageUrl) } ?: ""
            val oldStatus = mOldList?.takeIf { index -> index.size > oldItemPosition }?.get(oldItemPosition)?.status ?: 0

            val newUrl = mNewList?.takeIf { index -> index.size > newItemPosition }?.get(newItemPosition)
                ?.let { GlideUtils.extractIdFromUrl(it.imageUrl) } ?: ""
            val newStatus = mNewList?.takeIf { index -> index.size > newItemPosition }?.get(newItemPosition)?.status ?: 0
            return oldUrl == newUrl && oldStatus == newStatus
        }
    }

    fun trackImageChangeClick(
        imageName: String
    ) {
        val params = HashMap<String, Any?>()
        // The tip value is a fixed tracking code passed as is.
        params["tip"] = "403.105.1.1.31398"
        params["type"] = AiTrackUtils.AI_TYPE_HOME
        params["ai_image_name"] = imageName
        params["element_name"] = AiTrackUtils.AI_CLICK_ELEMENT_NAME_IMAGE_CHANGE_ENTRY
        TrackController.trackClick(params)
    }

    fun trackImageCreateClick() {
        val params = HashMap<String, Any?>()
        params["tip"] = "403.105.4.1.31444"
        params["type"] = AiTrackUtils.AI_TYPE_HOME
        params["element_name"] = AiTrackUtils.AI_CLICK_ELEMENT_NAME_IMAGE_CREATE
        TrackController.trackClick(params)
    }

    fun updateDataStatusWhenCancel(personImage: PersonImage) {
        // The status is changed in place without any notify call here, so the view shows it only
        // on a later bind. Only the first item with a matching token is updated.
        if (aiImages.isEmpty()) return
        for (aiImage in aiImages) {
            if (TextUtils.equals(personImage.imageToken, aiImage.aiImageToken)) {
                aiImage.status = personImage.status
                break
            }
        }
    }


}
