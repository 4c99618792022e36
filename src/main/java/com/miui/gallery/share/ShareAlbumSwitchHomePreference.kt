/*
 * A preference row that shows a title and summary and, when tapped, opens a drop-down
 * single-choice menu anchored to the row's arrow icon. Title and summary are kept in fields so
 * that values set before binding are applied once onBindViewHolder finds the text views, while
 * later calls write straight to the bound views. The menu is assigned from outside through mMenu
 * and filled through setHomeList, and taps do nothing until it has items.
 */
package com.miui.gallery.share

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.TypedArrayUtils
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.miui.gallery.R
import com.miui.gallery.util.BuildUtil
import com.miui.gallery.util.ClickUtils
import com.miui.gallery.util.logger.logd
import com.miui.gallery.util.logger.logi
import miuix.popupwidget.widget.DropDownSingleChoiceMenu

class ShareAlbumSwitchHomePreference : Preference {
    constructor(context: Context) : this(context, null)
    /**
     * Uses the theme's preferenceStyle attribute as the default style.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, TypedArrayUtils.getAttr(context, R.attr.preferenceStyle, R.attr.preferenceStyle))
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        // The layout must contain title and summary views because the non-null casts in
        // onBindViewHolder throw without them; the arrow view may be absent.
        layoutResource = R.layout.share_album_switch_pref_layout
    }

    /**
     * Owned and assigned by the caller; while null, taps only log.
     */
    var mMenu: DropDownSingleChoiceMenu? = null

    private var title: CharSequence? = null
    private var titleView: TextView? = null
    override fun setTitle(title: CharSequence?) {
        // Kept so the text can be reapplied on every bind, since rows can be rebound to new views.
        this.title = title
        titleView?.text = title
    }

    private var summary: CharSequence? = null
    private var summaryView: TextView? = null
    override fun setSummary(summary: CharSequence?) {
        this.summary = summary
        summaryView?.text = summary
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Replaced on each bind, so the setters always write to the most recently bound row.
        titleView = holder.findViewById(R.id.title) as TextView
        summaryView = holder.findViewById(R.id.summary) as TextView
        holder.itemView.setOnClickListener {
            val arrow = holder.findViewById(R.id.arrow) as ImageView?
            if (!ClickUtils.isDoubleClick()) {
                // A null menu also counts as empty here, because null items pass isNullOrEmpty.
                if (mMenu?.items.isNullOrEmpty() || arrow == null) {
                    "home select menu not ready, ignore click".logd(TAG)
                    return@setOnClickListener
                }
                mMenu?.anchorView = arrow
                mMenu?.show()
            } else {
                "click switch home too fast, ignore".logi(TAG)
            }
        }
        titleView?.text = title
        summaryView?.text = summary
        // On tablets both sides get the same padding, the start padding plus the icon width; for
        // example 16 px + 24 px gives 40 px left and right.
        if (BuildUtil.isTablet()) {
            val padding = context.resources.getDimensionPixelSize(R.dimen.miuix_preference_item_padding_start) + context.resources.getDimensionPixelSize(R.dimen.miuix_preference_icon_width)
            holder.itemView.setPadding(padding, holder.itemView.paddingTop, padding, holder.itemView.paddingBottom)
        }
    }

    /**
     * Does nothing if mMenu has not been assigned yet, so assign the menu first.
     */
    fun setHomeList(homeList: MutableList<String>) {
        mMenu?.items = homeList

    }

    companion object {
        const val TAG = "ShareAlbumSwitchHomePreference"
    }
}
