/*
 * Feeds a RecyclerView with theme cards followed by one footer row. getItemViewType gives each
 * position its theme's own type, or TYPE_FOOTER for the slot after the last theme.
 * onCreateViewHolder turns that type into one of four holders, and onBindViewHolder casts the
 * holder back by checking the same theme type, so both methods must keep the same type-to-holder
 * mapping. Free and normal cards load remote images through Glide, open a page on tap and report
 * click and exposure events through TrackController; the default card only shows a bundled
 * drawable and the footer stays empty. The free and normal holders set up their blur backgrounds
 * and touch animation once, when created, not on each bind.
 */
package com.miui.gallery.ai.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.ai.utils.AiGalleryUtil
import com.miui.gallery.ai.utils.AiTrackUtils
import com.miui.gallery.ai.utils.IntentUtils
import com.miui.gallery.ai.viewmodel.AiImage
import com.miui.gallery.ai.viewmodel.ThemeSquareItem
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.util.anim.AnimParams
import com.miui.gallery.util.anim.FolmeUtil
import miuix.theme.token.BlurToken
import miuix.view.MiuiBlurUiHelper
import java.util.HashMap

/**
 * context starts the navigation intents and builds the blur helpers, and image is passed unchanged
 * to every page opened from a card.
 */
class AiThemeAdapter(
    private val themes: MutableList<ThemeSquareItem>,
    private val context: Context,
    private val image: AiImage
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Compared with ThemeSquareItem.type, which getItemViewType passes through unchanged as the
     * view type.
     */
    private val TYPE_NORMAL = 1
    private val TYPE_FREE = 2
    private val TYPE_DEFAULT = 999
    /**
     * getItemViewType assigns this to position themes.size, the slot after the last theme.
     */
    private val TYPE_FOOTER = 998

    /**
     * An empty theme list still yields a count of 1, so only the footer shows.
     */
    override fun getItemCount(): Int {
        // one extra slot for the footer
        return themes.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // With 3 themes, positions 0 to 2 take their themes' types and position 3 is the
            // footer.
            position == themes.size -> TYPE_FOOTER
            else -> themes[position].type
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Any view type not matched here, TYPE_NORMAL included, falls to the ThemeViewHolder
        // branch.
        return when {
            viewType == TYPE_FREE -> FreeThemeViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.ai_free_theme_item,
                    parent,
                    false
                )
            )

            viewType == TYPE_DEFAULT -> DefaultViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.ai_defalut_theme_item,
                    parent,
                    false
                )
            )

            viewType == TYPE_FOOTER -> FooterViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.ai_theme_square_footer,
                    parent,
                    false
                )
            )

            else -> ThemeViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.ai_normal_theme_item,
                    parent,
                    false
                )
            )
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables", "CheckResult")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The footer has no theme behind it, and returning first keeps themes[position] from being
        // read at themes.size, one past the end.
        if (holder is FooterViewHolder) {
            return
        }

        val theme = themes[position]

        // The cast below holds because onCreateViewHolder built a FreeThemeViewHolder for this
        // same type.
        if (theme.type == TYPE_FREE) {
            val freeHolder = holder as FreeThemeViewHolder
            val imageView = freeHolder.imageView;
            // Only the first URL is read, directly by index, so a free theme needs at least one
            // entry in imageUrl.
            Glide.with(GalleryApp.sGetAndroidContext())
                .load(theme.imageUrl[0])
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(imageView)
            val textView = freeHolder.title;
            textView.text = theme.title
            // Both the title and the whole card open the free creation page and log a click with
            // this position.
            textView.setOnClickListener {
                IntentUtils.jumpToFreeCreationPage(context, image)
                trackItemClick(theme, position)
            }

            freeHolder.itemView.setOnClickListener {
                IntentUtils.jumpToFreeCreationPage(context, image)
                trackItemClick(theme, position)
            }
            // Exposure is logged on every bind, so a card scrolled out and back in is reported
            // again.
            trackItemExpose(theme, position)

            return
        }

        // The default card shows a bundled drawable; it sets no click listener and logs no event.
        if (theme.type == TYPE_DEFAULT) {
            val defaultHolder = holder as DefaultViewHolder
            Glide.with(GalleryApp.sGetAndroidContext())
            .load(context.getDrawable(R.drawable.ai_default_theme_item_bg))
            .centerCrop()
            .thumbnail(0.2f)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(defaultHolder.imageView)
            return
        }

        // Every remaining type reaches here, matching the else branch of onCreateViewHolder.
        val normalHolder = holder as ThemeViewHolder

        // Slots 0 to 2 take the URLs at the same index, and whatever safeGetListValue yields is
        // handed to loadThemeImage.
        loadThemeImage(normalHolder.imageView0, AiGalleryUtil.safeGetListValue(theme.imageUrl, 0))
        loadThemeImage(normalHolder.imageView1, AiGalleryUtil.safeGetListValue(theme.imageUrl, 1))
        loadThemeImage(normalHolder.imageView2, AiGalleryUtil.safeGetListValue(theme.imageUrl, 2))

        normalHolder.title.text = theme.title
        normalHolder.subTitle.text = theme.subTitle

        // The button and the whole card both open the theme pick page for this theme and log the
        // same click.
        normalHolder.button.setOnClickListener {
            IntentUtils.jumpToThemePickPage(context, image, theme)
            trackItemClick(theme, position)
        }

        normalHolder.itemView.setOnClickListener {
            IntentUtils.jumpToThemePickPage(context, image, theme)
            trackItemClick(theme, position)
        }
        trackItemExpose(theme, position)
    }

    /**
     * A null URL starts no load and clears whatever the ImageView already shows.
     */
    @SuppressLint("CheckResult")
    fun loadThemeImage(imageView: ImageView, url: String?) {
        // Clearing keeps a recycled ThemeViewHolder from still showing the picture of the theme it
        // was bound to before.
        if (url == null) {
            Glide.with(GalleryApp.sGetAndroidContext()).clear(imageView)
            return
        }

        // DiskCacheStrategy.ALL keeps both the downloaded data and the cropped result on disk, so
        // rebinding the same URL can skip the network.
        Glide.with(GalleryApp.sGetAndroidContext())
            .load(url)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(imageView)
    }

    /**
     * Builds the click event; subject_location_level1 is 1-based, so the card at position 0
     * reports 1, and subject_name_level1 carries the theme title.
     */
    fun trackItemClick(theme: ThemeSquareItem, position: Int) {
        val params = HashMap<String, Any?>().apply {
            put("tip", "403.113.1.1.31413")
            // Reports the free creation source only when theme.type is TYPE_FREE; any other value
            // reports the normal creation source.
            put("type", if (theme.type != TYPE_FREE) AiTrackUtils.AI_NORMAL_CRATION_SOURCE else AiTrackUtils.AI_FREE_CREATION_SOURCE)
            put("subject_location_level1", position+1)
            put("subject_name_level1", theme.title)
        }

        TrackController.trackClick(params)
    }

    /**
     * Same keys and values as trackItemClick except the tip, sent as an exposure event instead of
     * a click.
     */
    fun trackItemExpose(theme: ThemeSquareItem, position: Int) {
        val params = HashMap<String, Any?>().apply {
            put("tip", "403.113.1.1.31516")
            put("type", if (theme.type != TYPE_FREE) AiTrackUtils.AI_NORMAL_CRATION_SOURCE else AiTrackUtils.AI_FREE_CREATION_SOURCE)
            put("subject_location_level1", position+1)
            put("subject_name_level1", theme.title)
        }
        TrackController.trackExpose(params)
    }

    inner class FreeThemeViewHolder(itemView: View) : ViewHolder(itemView) {
        val imageView = itemView.findViewById<ImageView>(R.id.theme_image)
        val title = itemView.findViewById<TextView>(R.id.title)

        private var mBlurHelper: MiuiBlurUiHelper;

        /**
         * This setup depends only on the views and the device, so it runs once per holder rather
         * than on every bind.
         */
        init {
            // The blur is drawn behind the title view, not behind the whole card.
            mBlurHelper = MiuiBlurUiHelper(
                context,
                title,
                false,
                object : MiuiBlurUiHelper.BlurStateCallback {
                    override fun onCreateBlurParams(helper: MiuiBlurUiHelper) {
                        // These two colors go, along with the title's current background, into the
                        // blend color that is handed to setBlurParams.
                        val fallbackColor = intArrayOf(
                            Color.parseColor("#1AFAFAFA"),
                            Color.parseColor("#00FFFFFF")
                        )
                        val blendColor =
                            MiuiBlurUiHelper.getFinalBlendColorForViewByBackgroundColor(
                                context,
                                title.background,
                                fallbackColor
                            )

                        helper.setBlurParams(
                            blendColor,
                            BlurToken.BlendMode.Dark.DEFAULT,
                            66
                        )
                    }

                    // Blur state changes need no reaction in this holder.
                    override fun onBlurEnableStateChanged(enable: Boolean) {

                    }

                    override fun onBlurApplyStateChanged(apply: Boolean) {

                    }
                })

            // Rounds the title with radius 16 so the strip behind the text has rounded corners.
            AiGalleryUtil.setRoundRect(title, 16)

            // With blur support the helper is switched on and the title gets its blur background;
            // otherwise the title gets the drawable made for the no-blur case.
            if (AiGalleryUtil.isSupportBlur(context)) {
                mBlurHelper.setSupportBlur(true)
                mBlurHelper.setEnableBlur(true)
                mBlurHelper.applyBlur(true)
                title.setBackgroundResource(R.drawable.ai_free_theme_item_text_bg)
            } else {
                title.setBackgroundResource(R.drawable.ai_free_theme_item_text_bg_no_blur)
            }
            // Pressing the card scales it to 98% with no alpha or tint change, the same effect as
            // the normal card.
            FolmeUtil.setCustomTouchAnim(
                itemView, AnimParams.Builder().setAlpha(1f).setTint(0f, 0f, 0f, 0f)
                    .setScale(0.98f).build(), null, null, true
            )
        }
    }

    inner class ThemeViewHolder(itemView: View) : ViewHolder(itemView) {
        val imageView0: ImageView = itemView.findViewById(R.id.theme_image_0)
        val imageView1: ImageView = itemView.findViewById(R.id.theme_image_1)
        val imageView2: ImageView = itemView.findViewById(R.id.theme_image_2)

        val title: TextView = itemView.findViewById(R.id.title)
        val subTitle: TextView = itemView.findViewById(R.id.subtitle)

        val button: Button = itemView.findViewById(R.id.action)

        private val container: View = itemView.findViewById(R.id.content_layout0)
        private val blurBg: View = itemView.findViewById(R.id.blur_bg)
        private var mBlurHelper: MiuiBlurUiHelper;

        init {
            // Here the blur sits behind the text container and uses fixed dark blend color and
            // mode, not a color derived from a background.
            mBlurHelper = MiuiBlurUiHelper(
                context,
                container,
                false,
                object : MiuiBlurUiHelper.BlurStateCallback {
                    override fun onCreateBlurParams(helper: MiuiBlurUiHelper) {

                        helper.setBlurParams(
                            BlurToken.BlendColor.Dark.DEFAULT,
                            BlurToken.BlendMode.Dark.DEFAULT,
                            66
                        )
                    }

                    override fun onBlurEnableStateChanged(enable: Boolean) {

                    }

                    override fun onBlurApplyStateChanged(apply: Boolean) {

                    }
                })

            // Without blur support the blurBg view is hidden and the container gets a plain
            // drawable background instead.
            if (AiGalleryUtil.isSupportBlur(context)) {
                mBlurHelper.setSupportBlur(true)
                mBlurHelper.setEnableBlur(true)
                mBlurHelper.applyBlur(true)
            } else {
                blurBg.visibility = View.GONE
                container.setBackgroundResource(R.drawable.ai_theme_normal_text_container_bg)
            }

            FolmeUtil.setCustomTouchAnim(
                itemView, AnimParams.Builder().setAlpha(1f).setTint(0f, 0f, 0f, 0f)
                    .setScale(0.98f).build(), null, null, true
            )
        }
    }

    /**
     * Holds only the image view that shows the default card's bundled drawable.
     */
    inner class DefaultViewHolder(itemView: View) : ViewHolder(itemView) {
        val imageView = itemView.findViewById<ImageView>(R.id.default_image)
    }

    /**
     * Nothing to bind; onBindViewHolder returns as soon as it sees this holder.
     */
    inner class FooterViewHolder(itemView: View) : ViewHolder(itemView) {

    }
}
