/*
 * Binds one row in a selectable list of people: the name, a face-cropped cover image and a
 * selection marker, with all image inputs fetched from the adapter by position. bindData drives
 * the binding and calls changeSelectState, which first calls resetView to set the row's bottom
 * margin from where the row sits relative to the selected one. People who already have an AI image
 * are greyed out and disabled, and a tip appears whose text depends on their status. Touch and
 * hover feedback is attached once, when the holder is built.
 */
package com.miui.gallery.ai.viewholder

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.ai.adapter.AiPersonAlbumAdapter
import com.miui.gallery.ai.ext.dp2px
import com.miui.gallery.glide.GlideOptions
import com.miui.gallery.people.PeopleDisplayHelper
import com.miui.gallery.util.face.PeopleItem
import com.miui.gallery.widget.CircleAppCompatImageView
import miuix.animation.Folme
import miuix.animation.IHoverStyle

class AiPersonItemViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    val mItemContainer: View = itemView.findViewById(R.id.item_container)
    var mName: TextView = itemView.findViewById(R.id.album_name)
    var mSelectImageView: ImageView = itemView.findViewById(R.id.select_bg)

    var mCoverView: CircleAppCompatImageView = itemView.findViewById(R.id.album_cover)

    val mContentContainer: LinearLayout = itemView.findViewById(R.id.content_container)

    val mHasImageTip: TextView = itemView.findViewById(R.id.has_image_tip)

    /**
     * Holds the position from the latest bindData call; it stays -1 until the first bind.
     */
    var mPosition = -1

    init {
        // The press effect is drawn on the content container but is triggered by touches anywhere
        // on the whole item view.
        Folme.useAt(mContentContainer).touch().handleTouchOf(itemView, true)
        Folme.useAt(mCoverView).hover().setEffect(IHoverStyle.HoverEffect.NORMAL).handleHoverOf(mCoverView)
    }

    /**
     * resetView runs before the marker is toggled, so a holder reused from another position also
     * gets the margin that fits its new position.
     */
    fun changeSelectState(isSelect: Boolean, position: Int, selectedPosition: Int) {
        resetView(position, selectedPosition)
        if (isSelect) {
            mSelectImageView.visibility = View.VISIBLE
        } else {
            mSelectImageView.visibility = View.GONE
        }
    }

    fun bindData(
        position: Int,
        selectedPosition: Int,
        peopleItem: PeopleItem,
        media: AiPersonAlbumAdapter
    ) {
        mPosition = position
        // Both a null name and an empty name fall back to the localized "unnamed" text.
        mName.text = if (TextUtils.isEmpty(peopleItem.name)) {
            GalleryApp.sGetAndroidContext().getString(R.string.people_page_unname)
        } else {
            peopleItem.name
        }
        // The path, download URI, face rectangle, file length and download type all come from the
        // adapter for the same position, and the placeholder shows while the load runs.
        PeopleDisplayHelper.bindImage(
            mCoverView,
            media.getBindImagePath(position),
            media.getDownloadUri(position),
            GlideOptions.peopleFaceOf(
                media.getFaceRegionRectF(
                    position
                ), media.getFileLength(position)
            ).placeholder(R.drawable.ai_album_cover_place_holder).centerCrop(),
            media.getDownLoadType(position)
        )
        // Selection is plain index equality, so at most the one row whose position equals
        // selectedPosition shows the marker.
        changeSelectState(position == selectedPosition, position, selectedPosition)
        // Each branch sets the tip, text colour, background, alpha and enabled flag, so a recycled
        // holder never keeps the look of the person it showed before.
        if (peopleItem.isHasAiImage) {
            mHasImageTip.visibility = View.VISIBLE
            mName.setTextColor(getColor(R.color.ai_select_people_item_name_disable_text_color))
            mContentContainer.setBackgroundColor(getColor(R.color.ai_person_album_item_content_disable_bg))
            mCoverView.alpha = 0.3f
            itemView.isEnabled = false
            // 91: the AI image for this person is still being created
            if (peopleItem.aiImageStatus == 91) {
                mHasImageTip.setText(R.string.ai_album_creating_image_tip)
            } else {
                mHasImageTip.setText(R.string.ai_has_image_tip)
            }
        } else {
            mHasImageTip.visibility = View.GONE
            mName.setTextColor(mName.context.getColor(R.color.ai_select_people_item_name_text_color))
            mContentContainer.setBackgroundColor(getColor(R.color.ai_person_album_item_content_bg))
            mCoverView.alpha = 1f
            itemView.isEnabled = true
        }
    }

    /**
     * Resolves the colour through the application context, not through this view's own context.
     */
    fun getColor(id: Int): Int {
        return GalleryApp.sGetAndroidContext().getColor(id)
    }

    fun resetView(position: Int, selectedPosition: Int) {
        val layoutParams = mItemContainer.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            // The selected row and the row just above it get the tight 4dp gap. For example, with
            // selectedPosition 5, rows 4 and 5 get 4dp and every other row gets 12dp.
            if (selectedPosition == position || position == selectedPosition - 1) {
                layoutParams.bottomMargin = dp2px(4f).toInt()
            } else {
                layoutParams.bottomMargin = dp2px(12f).toInt()
            }
            // Assigning the params back is what makes the changed margin take effect in layout.
            mItemContainer.layoutParams = layoutParams
        }
    }
}
