/*
 * Fills a "more" card in the featured feed with a row of small sub-cards. bindView finds the root
 * and card group in the inflated layout and empties the group. For MoreItemData it then adds one
 * card per entry, taking title, count and icon from whichever of three bean kinds the entry holds.
 * Sub-item clicks, and long-clicks outside pick mode, go to the supplied listener tagged
 * MultiItemType.MORE. The item width depends on whether this is a footer row and whether it runs
 * on a fold's internal screen. The root and group are kept in fields so that getRootView and
 * isFromPick can reach them after binding.
 */
package com.miui.gallery.ui.featured.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.signature.AndroidResourceSignature
import com.miui.gallery.R
import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo
import com.miui.gallery.ui.featured.base.BaseChildItem
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.data.MoreItemData
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.utils.FeaturedUiUtils
import com.miui.gallery.ui.featured.view.FeaturedCardViewGroup
import com.miui.gallery.ui.featured.view.RecyclerViewClickListener
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.glide.BindImageHelper
import com.miui.gallery.util.imageloader.ImageLoaderSupportDelegate
import com.miui.gallery.util.imageloader.imageloadiotion.AlbumImageLoadOptions

import miuix.internal.util.AttributeResolver

class MoreChildItem(@JvmField val isFromPick: Boolean) : BaseChildItem() {
    override fun createView(parent: ViewGroup, viewType: Boolean): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.featured_more_child_item, parent, false)
    }

    /**
     * Both fields are reassigned here on every bind. The group is cleared first so that a recycled
     * view does not keep cards from an earlier bind.
     */
    override fun bindView(data: BaseChildItemData?, position: Int, view: View, viewType: Int, isHeader: Boolean, isFoot: Boolean, listener: RecyclerViewClickListener?, itemPosition: Int) {
        mItemData = data
        mRootView = view.findViewById(R.id.album_common_main)
        mCardGroup = view.findViewById(R.id.card_group)
        mCardGroup?.clearAllView()
        if (data is MoreItemData) {
            // Footer rows use the large-font layout only when the context reports a fixed font
            // size. Every other row uses the header layout.
            var layoutId = R.layout.more_header_item
            if (isFoot && mRootView?.context != null && FeaturedUiUtils.isFixedFontSize(mRootView?.context!!)) {
                layoutId = R.layout.more_header_item_large_font
            }
            data?.data?.forEach {
                val cardView = LayoutInflater.from(view.context).inflate(layoutId, mCardGroup, false)
                val ivIcon = cardView.findViewById<ImageView>(R.id.iv_icon)!!
                val tvTitle = cardView.findViewById<TextView>(R.id.tv_title)!!
                val tvNum = cardView.findViewById<TextView>(R.id.tv_num)!!
                // The beans are checked in this order: media group, trash, tags. An entry with
                // several non-null beans shows the first one. An entry with none keeps the
                // layout's default text and icon.
                if (it.mediaGroupTypeViewBean != null) {
                    tvTitle.text = it.mediaGroupTypeViewBean.title
                    tvNum.text = it.mediaGroupTypeViewBean.mediaNum.toString()
                    Glide.with(view.context).load(it.mediaGroupTypeViewBean.coverResId).into(ivIcon)
                } else if (it.trashTypeViewBean != null) {
                    tvTitle.text = it.trashTypeViewBean.title
                    tvNum.text = it.trashTypeViewBean.subTitle
                    if (it.trashTypeViewBean.iconBean != null) {
                        // A trash icon is either base64 data decoded into the view or image data
                        // loaded with this context's resource signature. Without an icon bean, the
                        // view is bound with the default no-cache options only.
                        if (it.trashTypeViewBean.iconBean.isNeedUseBase64DecoderIcon) {
                            BindImageHelper.bindBase64Image(it.trashTypeViewBean.iconBean.data, ivIcon, AlbumImageLoadOptions.getInstance().defaultNoCacheModeOption)
                        } else {
                            ImageLoaderSupportDelegate.getInstance().bindImage(ivIcon, it.trashTypeViewBean.iconBean.data, AlbumImageLoadOptions.getInstance().defaultNoCacheModeOption.clone().signature(AndroidResourceSignature.obtain(view.context)))
                        }
                    } else {
                        ImageLoaderSupportDelegate.getInstance().bindImage(ivIcon, AlbumImageLoadOptions.getInstance().defaultNoCacheModeOption)
                    }
                    Glide.with(view.context).load(it.trashTypeViewBean.iconBean)
                } else if (it.tagsAlbumItemViewBean != null) {
                    tvTitle.text = it.tagsAlbumItemViewBean.title
                    tvNum.text = it.tagsAlbumItemViewBean.mediaCount.toString()
                    Glide.with(view.context).load(it.tagsAlbumItemViewBean.iconRes).into(ivIcon)
                }
                // Each card gets its own foreground resolved from the current theme's
                // cardItemForeground attribute.
                val drawable = AttributeResolver.resolveDrawable(view.context, R.attr.cardItemForeground)
                cardView.foreground = drawable
                if(mCardGroup!=null) mCardGroup?.addItem(cardView)
                // The line count is only known after layout, so the check waits 200 ms. For
                // example, a title wrapping to three lines hides its count, while one or two lines
                // shows it.
                tvTitle.postDelayed({
// hide the count when the title takes more than two lines
                    if (tvTitle != null && tvNum != null) {
                        if (tvTitle.lineCount > 2) {
                            tvNum.visibility = View.GONE
                        } else {
                            tvNum.visibility = View.VISIBLE
                        }
                    }
                }, 200)
            }
            // The click callback reports itemPosition, and the long-click callback reports
            // position.
            mCardGroup?.setItemClickListener { view, sub ->
                listener?.onSubItemClick(getItemType(), itemPosition, sub, data, view)
            }
            if (!isFromPick) {
                mCardGroup?.setItemLongClickListener { view, sub ->
                    listener?.onSubItemLongClick(getItemType(), position, sub, data, view)
                    true
                }
            }
            // The pick-mode layout change runs after the cards are added, and only for
            // MoreItemData.
            isFromPick(isFromPick)
        }
        // Footer rows pass 0 and -1 straight through. Other rows read an integer dp width from
        // resources, choosing the fold or phone value, and convert it to pixels.
        if (isFoot) {
            setItemWidthAndHeight(0, -1)
        } else {
            val width = if (BaseBuildUtil.isFoldInternalScreen()) {
                ResourceUtils.getInt(R.integer.featured_creation_more_fold_width)
            } else {
                ResourceUtils.getInt(R.integer.featured_creation_more_phone_width)
            }
            setItemWidthAndHeight(FeaturedUiUtils.dp2px(width), -1)
        }
    }

    fun getItemType(): MultiItemType {
        return MultiItemType.MORE
    }

    override fun updateCarouselData(resultImagePath: List<ImagePreferInfo>) {
    }

    override fun getRootView(): View? {
        return mRootView
    }

    override fun playImage() {

    }

    override fun pauseImage() {

    }

    /**
     * Null until bindView runs, so getRootView returns null before the first bind.
     */
    @JvmField
    var mRootView: ConstraintLayout? = null
    @JvmField
    var mCardGroup: FeaturedCardViewGroup? = null
    /**
     * Returns this for chaining, and with false it changes nothing. The change only applies when
     * the root's layout params are MarginLayoutParams. In that case the width becomes
     * MATCH_PARENT, the end margin becomes the column spacing, and the params are set again so the
     * root is laid out anew.
     */
    fun isFromPick(isFromPick: Boolean): MoreChildItem {
        if (isFromPick) {
            val layoutParams = mRootView?.layoutParams as? ViewGroup.MarginLayoutParams
            layoutParams?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                marginEnd = ResourceUtils.getDimentionPixelsSize(R.dimen.featured_child_column_spacing)
                mRootView?.layoutParams = layoutParams
            }
        }
        return this
    }
}
