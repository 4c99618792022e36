/*
 * Renders the featured screen's creation card: createView inflates the container layout, and
 * bindView fills its card group with one inflated row per entry of a CreationItemData, each with a
 * title, an icon loaded through Glide and a themed foreground. Taps on a row reach the
 * RecyclerViewClickListener as sub-item clicks tagged with the CREATION type. bindView also sets
 * the item size, which depends on pick mode and, outside it, on
 * BaseBuildUtil.isFoldInternalScreen.
 */
package com.miui.gallery.ui.featured.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.miui.gallery.R
import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo
import com.miui.gallery.ui.featured.base.BaseChildItem
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.data.CreationItemData
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.utils.FeaturedUiUtils
import com.miui.gallery.ui.featured.view.FeaturedCardViewGroup
import com.miui.gallery.ui.featured.view.RecyclerViewClickListener
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.StaticContext
import com.miui.mediaeditor.api.MediaEditorApiHelper
import miuix.internal.util.AttributeResolver

class CreationChildItem : BaseChildItem() {

    /**
     * Set on every bindView and returned by getRootView, which therefore yields null until the
     * first bind.
     */
    private var mRootView: ConstraintLayout? = null
    private var mCardGroup: FeaturedCardViewGroup? = null
    override fun bindView(
        data: BaseChildItemData?,
        position: Int,
        view: View,
        viewType: Int,
        isGroup: Boolean,
        isPick: Boolean,
        listener: RecyclerViewClickListener?,
        colPosition: Int
    ) {
        mRootView = view.findViewById<ConstraintLayout>(R.id.album_common_main)
        mCardGroup = view.findViewById<FeaturedCardViewGroup>(R.id.card_group)
        // Runs before any row is added, so each bind rebuilds the group from the current data
        // instead of appending to rows from an earlier bind of a reused view.
        mCardGroup?.clearAllView()
        if (data is CreationItemData) {
            val rootViewContext = mRootView?.context
            // The large-font row layout is chosen only in pick mode when a context exists and
            // FeaturedUiUtils.isFixedFontSize reports true; every other case uses the standard
            // row.
            val layoutId =
                if (isPick && rootViewContext != null && FeaturedUiUtils.isFixedFontSize(
                        rootViewContext
                    )
                ) {
                    R.layout.creation_header_item_large_font
                } else {
                    R.layout.creation_header_item
                }
            data.datas.forEach {
                // Inflated against the card group so its layout parameters apply, but not attached
                // here; the row is handed to addItem below.
                val itemView = LayoutInflater.from(view.context)
                    .inflate(layoutId, mCardGroup, false)
                val ivIcon = itemView.findViewById<ImageView>(R.id.iv_icon)!!
                val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)!!
                // -1 serves as the no-resource value: a string resource id wins over the plain
                // name, and a drawable id wins over the icon that MediaEditorApiHelper resolves
                // from mIconResUri.
                if (it.nameRes != -1) {
                    tvTitle.text = view.context.getText(it.nameRes)
                } else {
                    tvTitle.text = it.name
                }
                if (it.iconDrawable != -1) {
                    Glide.with(view.context)
                        .load(it.iconDrawable)
                        .into(ivIcon)
                } else {
                    Glide.with(view.context)
                        .load(
                            MediaEditorApiHelper.getFunctionIcon(
                                StaticContext.sGetAndroidContext(),
                                it.mIconResUri
                            )
                        )
                        .into(ivIcon)
                }
                val foregroundDrawable = AttributeResolver.resolveDrawable(
                    view.context,
                    R.attr.cardItemForeground
                )
                itemView.foreground = foregroundDrawable
                mCardGroup?.addItem(
                    itemView
                )
            }
            mCardGroup?.run {
                // The position passed in is the one reported by the card group, forwarded together
                // with colPosition and the whole CreationItemData.
                setItemClickListener { clickedView: View, position: Int ->
                    listener?.onSubItemClick(
                        getItemType(),
                        colPosition,
                        position,
                        data,
                        clickedView
                    )
                }
                isLongClickable = false
            }
        }

        // Sizing runs even when data is not a CreationItemData, in which case the group stays
        // empty. Outside pick mode the width is a dp integer resource converted to pixels, chosen
        // by the fold check.
        if (isPick) {
            setItemWidthAndHeight(0, -1)
        } else {
            setItemWidthAndHeight(
                FeaturedUiUtils.dp2px(
                    if (BaseBuildUtil.isFoldInternalScreen()) {
                        ResourceUtils.getInt(R.integer.featured_creation_more_fold_width)
                    } else {
                        ResourceUtils.getInt(R.integer.featured_creation_more_phone_width)
                    }
                ),
                -1
            )
        }
    }


    override fun playImage() {

    }


    override fun pauseImage() {
    }

    fun getItemType(): MultiItemType {
        return MultiItemType.CREATION
    }

    override fun createView(parent: ViewGroup, isGroup: Boolean): View {
        return LayoutInflater.from(parent.context)
            .inflate(R.layout.featured_creation_child_item, parent, false)
    }

    override fun getRootView(): View? {
        return mRootView
    }

    override fun updateCarouselData(resultImagePath: List<ImagePreferInfo>) {
    }
}
