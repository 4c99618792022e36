/*
 * Binds the card-license hint row: a container (`album_common_main`) that is shown or hidden from
 * a stored preference, plus close and collect buttons. The constructor's `init` block looks up the
 * container, so it is ready before `bind` or `handlePayload` run. `bind` records the mode, sets
 * start/end margins outside NC mode, and wires both buttons. Both buttons clear the hint flag and
 * post a card-license switch event. The collect button also enables the feature, posts an album
 * collection update and may show a one-time toast. `bind` then sets the container's bottom margin
 * and its visibility. `handlePayload` lets a partial update re-read the preference and toggle
 * visibility without a full rebind.
 */
package com.miui.gallery.ui.featured.viewholder

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.collection.ArrayMap
import androidx.lifecycle.Lifecycle

import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.bus.GalleryEventBus
import com.miui.gallery.bus.GalleryForegroundEventHelper
import com.miui.gallery.bus.contract.IGalleryEventContract
import com.miui.gallery.bus.event.foreground.GalleryForegroundEvent
import com.miui.gallery.bus.event.foreground.GalleryForegroundEventFactory
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.ui.featured.FeaturedFragment
import com.miui.gallery.ui.featured.base.BaseMultiTypeItem
import com.miui.gallery.ui.featured.base.BaseViewHolder
import com.miui.gallery.ui.featured.view.RecyclerViewClickListener
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.assistant.CommonUtil

class VerticalCardLicenseHintItemViewHolder(
    itemView: View,
    context: Context?,
    protected var lifecycle: Lifecycle,
    private val viewType: Int,
    private val listener: RecyclerViewClickListener?,
    private var isNCMode: Boolean,
    private val isFromPick: Boolean
) : BaseViewHolder<BaseMultiTypeItem>(context, itemView) {
    /**
     * The hint container; its visibility drives `cardLincenseState`, and its bottom margin is set
     * in `setCardHintBottomMargin`.
     */
    private val album_common_main: View
    lateinit var collect_card_license: View
    lateinit var btn_close:View
    val cardLincenseState: Boolean
        get() = album_common_main.getVisibility() == View.VISIBLE

    /**
     * Acts only outside NC mode, where the start margin is `childColumnSpacing` and the end margin
     * is the policy's extra padding converted from dp to px. In NC mode the existing margins are
     * left untouched. Layout params that are not margin params cause a silent return.
     */
    fun initViewPadding() {
        if (!isNCMode) {
            val layoutParams: ViewGroup.LayoutParams? = itemView.getLayoutParams()
            val marginLayoutParams: ViewGroup.MarginLayoutParams =
                (if (layoutParams is ViewGroup.MarginLayoutParams) layoutParams else null)
                    ?: return
            marginLayoutParams.setMarginStart(childColumnSpacing)
            marginLayoutParams.setMarginEnd(CommonUtil.dpToPx(FeaturedFragment.policy.getExtraPaddingDp()))
            itemView.setLayoutParams(marginLayoutParams)
        }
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
        initViewPadding()
        // Views are looked up and click listeners replaced on every bind, so a recycled holder
        // does not keep stale handlers.
        collect_card_license = itemView.findViewById<View>(R.id.collect_card_license)!!
        btn_close=itemView.findViewById(R.id.btn_close)!!
        btn_close.setOnClickListener(View.OnClickListener {
            // Setting the flag to 0 is followed by a switch event carrying false.
            GalleryPreferences.CardLicense.setFeaturedCardLicenseHintFlag(0)
            GalleryForegroundEventHelper.postCardLicenseSwitchEvent(false)
        })
        collect_card_license.setOnClickListener(View.OnClickListener {
            GalleryPreferences.CardLicense.setFeaturedCardLicenseHintFlag(0)
            // Unlike close, collect turns the feature on and reports true, then notifies the album
            // module that its collection changed.
            GalleryPreferences.CardLicense.setMyCardLicenseEnableState(true)
            GalleryForegroundEventHelper.postCardLicenseSwitchEvent(true)
            val event: GalleryForegroundEvent =
                GalleryForegroundEventFactory.createCollectionUpdateEvent(
                    IGalleryEventContract.Module.ALBUM, null
                )
            GalleryEventBus.getInstance().postForegroundEvent(event)
            // A stored preference limits the toast to the first time collect is used; later taps
            // skip it.
            if (!GalleryPreferences.CardLicense.getCardLicenseAlbumOpenToast()) {
                GalleryPreferences.CardLicense.setCardLicenseAlbumOpenToast(true)
                ToastUtils.makeTextLong(
                    GalleryApp.sGetAndroidContext(),
                    R.string.added_to_album_module
                )
            }
        })
        setCardHintBottomMargin(CommonUtil.dpToPx(FeaturedFragment.policy.getExtraPaddingDp()))
        checkHintVisible(GalleryPreferences.CardLicense.needShowCardLicenseHint())
    }

    /**
     * Params that are not margin params leave the margin unchanged.
     */
    fun setCardHintBottomMargin(bottomMargin: Int) {
        val layoutParams: ViewGroup.LayoutParams? = album_common_main.getLayoutParams()
        val marginLayoutParams: ViewGroup.MarginLayoutParams =
            (if (layoutParams is ViewGroup.MarginLayoutParams) layoutParams else null)
                ?: return
        marginLayoutParams.bottomMargin = bottomMargin
        album_common_main.setLayoutParams(marginLayoutParams)
    }

    /**
     * False uses GONE, so the hint takes no layout space rather than leaving a gap.
     */
    fun checkHintVisible(notHideHint: Boolean) {
        if (notHideHint) {
            album_common_main.setVisibility(View.VISIBLE)
        } else {
            album_common_main.setVisibility(View.GONE)
        }
    }

    /**
     * Only the first payload is inspected, and only an `ArrayMap` containing the key
     * "card_license_hint_key" triggers a refresh. The map's value is ignored, and visibility is
     * recomputed from the stored preference.
     */
    fun handlePayload(payloads: List<Any?>) {
        if (payloads.isEmpty()) {
            return
        }
        val payload: Any? = payloads[0]
        if (payload is ArrayMap<*, *>) {
            val arrayMap: ArrayMap<*, *>? = payload as ArrayMap<String?, Any?>?
            if (!arrayMap!!.isEmpty() && arrayMap.containsKey("card_license_hint_key")) {
                checkHintVisible(GalleryPreferences.CardLicense.needShowCardLicenseHint())
            }
        }
    }

    init {
        album_common_main = itemView.findViewById(R.id.album_common_main)!!
    }
}
