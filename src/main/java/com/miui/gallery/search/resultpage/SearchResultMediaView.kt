/*
 * Draws one search result as a square grid cell. unwrapSuggestion stores the suggestion, shows a
 * duration label for a MediaItemSuggestion with a positive duration, refreshes the check mark,
 * then loads the icon with Glide. The checked state is not held by the view: it is read from and
 * written to the MediaItemSuggestion, so it follows the item when a cell is rebound. A suggestion
 * of any other type never reads as checked. setSize must come before unwrapSuggestion, because the
 * size is read only when a load starts.
 */
package com.miui.gallery.search.resultpage

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.miui.gallery.R
import com.miui.gallery.glide.GlideApp
import com.miui.gallery.glide.GlideOptions
import com.miui.gallery.glide.load.model.GalleryModel
import com.miui.gallery.search.core.suggestion.MediaItemSuggestion
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.navigationpage.IUnWrapSuggestion
import com.miui.gallery.ui.Checkable
import com.miui.gallery.util.FormatUtil

/**
 * One cell of the result page's media grid: the photo's or video's thumbnail, a video's duration,
 * and the check mark of the multiple choice. Square: the page gives its side through setSize.
 */
class SearchResultMediaView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IUnWrapSuggestion, Checkable {

    /**
     * Null until the first bind, and isChecked is false until then.
     */
    var suggestion: Suggestion? = null
        private set

    private val mImage = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
        contentDescription = null
    }
    private val mDuration = TextView(context).apply {
        setTextColor(-0x1)
        textSize = 11f
        visibility = GONE
    }
    private val mCheckBox = ImageView(context).apply {
        setImageResource(R.drawable.grid_item_checkbox)
        visibility = GONE
    }
    private var mSize = 0

    init {
        // The image is added first so that the duration label and the check mark draw over it.
        addView(mImage, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(mDuration, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.END))
        addView(mCheckBox, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.TOP or Gravity.END))
    }

    fun setSize(size: Int) {
        mSize = size
    }

    override fun unwrapSuggestion(suggestion: Suggestion) {
        this.suggestion = suggestion
        val media = suggestion as? MediaItemSuggestion
        // A zero or negative duration, as a photo has, hides the label.
        if (media != null && media.duration > 0) {
            mDuration.text = FormatUtil.formatVideoDuration(media.duration)
            mDuration.visibility = VISIBLE
        } else {
            mDuration.visibility = GONE
        }
        refreshIndicator()
        val icon = suggestion.suggestionIcon
        // With no icon, any earlier Glide request on this recycled cell is cleared so it cannot
        // land over the default cover. The clear is skipped for a destroyed or finishing activity,
        // because Glide rejects those.
        if (icon.isNullOrEmpty()) {
            val host = context as? Activity
            if (host == null || !(host.isDestroyed || host.isFinishing)) {
                GlideApp.with(context).clear(mImage)
            }
            mImage.setImageResource(R.drawable.image_default_cover)
            return
        }
        val activity = context as? Activity
        // With an icon but a dying activity, nothing is loaded and the cell keeps whatever it
        // showed before.
        if (activity != null && (activity.isDestroyed || activity.isFinishing)) {
            return
        }
        var options = GlideOptions.microThumbOf().placeholder(R.drawable.image_default_cover)
        // A known side, such as 270 for a 1080-pixel width split into 4 columns, decodes the
        // bitmap at that size; 0 keeps the size set by the options.
        if (mSize > 0) {
            options = options.override(mSize)
        }
        GlideApp.with(context).asBitmap().load(GalleryModel.of(icon)).apply(options).into(mImage)
    }

    override fun setChecked(checked: Boolean) {
        (suggestion as? MediaItemSuggestion)?.isChecked = checked
        refreshIndicator()
    }

    override fun isChecked(): Boolean = (suggestion as? MediaItemSuggestion)?.isChecked == true

    override fun toggle() {
        setChecked(!isChecked())
    }

    /** Outside the choice mode no check mark shows. */
    override fun setCheckable(checkable: Boolean) {
        // Hides the mark outside the choice mode; inside it, the mark shows only for a checked
        // item.
        mCheckBox.visibility = if (checkable && isChecked()) VISIBLE else GONE
    }

    /** Shows the check mark of a checked item. */
    fun refreshIndicator() {
        mCheckBox.visibility = if (isChecked()) VISIBLE else GONE
        // The selected state lets the checkbox drawable pick its checked look.
        mCheckBox.isSelected = isChecked()
    }
}
