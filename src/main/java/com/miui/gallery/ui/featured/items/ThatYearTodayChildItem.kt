/*
 * Shows a fixed card: createView inflates that_year_today_item, and bindView loads one built-in
 * drawable into its head image with Glide. The item data and click listener are ignored.
 * getRootView returns the root found during bindView, so it is null until the first bind. The
 * carousel hooks do nothing.
 */
package com.miui.gallery.ui.featured.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.miui.gallery.R
import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo
import com.miui.gallery.ui.featured.base.BaseChildItem
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.view.RecyclerViewClickListener

/**
 * 往年今日卡片样式
 */
class ThatYearTodayChildItem : BaseChildItem() {
    var mRootView: FrameLayout? = null
    var imageView: ImageView? = null

    override fun createView(parent: ViewGroup, groupPosition: Boolean): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.that_year_today_item, parent, false)
    }

    /**
     * Only rootView is used. No click listener is attached, so tapping this card does nothing
     * here.
     */
    override fun bindView(itemData: BaseChildItemData?, headerPosition: Int, rootView: View, resultImagePath: Int, hasFaceRecommendFunction: Boolean, isPicked: Boolean, recyclerViewClickListener: RecyclerViewClickListener?, childItemPosition: Int) {
        mRootView = rootView.findViewById(R.id.album_common_main)
        imageView = rootView.findViewById(R.id.headImage)
        // imageView!! throws if the inflated layout has no view with the headImage id.
        Glide.with(rootView.context).load(R.drawable.featured_temp_bg).into(imageView!!)
    }

    /**
     * This returns null when called before bindView has stored the root.
     */
    override fun getRootView(): View? {
        return mRootView
    }

    override fun updateCarouselData(resultImagePath: List<ImagePreferInfo>) {
        // carousel do not use in this scene
    }

    override fun pauseImage() {
        // carousel do not use in this scene
    }

    override fun playImage() {
        // carousel do not use in this scene
    }
}
