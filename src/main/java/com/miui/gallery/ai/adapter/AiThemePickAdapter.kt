/*
 * Backs a single-choice theme picker. setData fills a private copy of the themes, onBindView shows
 * each theme's name and a rounded, center-cropped image, and the holder's setSelect draws a border
 * on the chosen row. Callers read the chosen entry back by position through getTheme or
 * getItemImage.
 */
package com.miui.gallery.ai.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.ai.viewmodel.Theme
import com.miui.gallery.ai.widget.BorderLayout
import com.miui.gallery.util.anim.AnimParams
import com.miui.gallery.util.anim.FolmeUtil
import com.miui.gallery.util.assistant.CommonUtil
import com.miui.gallery.widget.recyclerview.SingleChoiceRecyclerView
import java.util.ArrayList

class AiThemePickAdapter : SingleChoiceRecyclerView.SingleChoiceRecyclerViewAdapter<AiThemePickAdapter.ThemeViewHolder>() {
    private val themes = ArrayList<Theme>()

    /**
     * An empty list is ignored, so the previous themes stay shown; a non-empty list replaces them
     * all and redraws every row.
     */
    fun setData(list: List<Theme>) {
        if (list.isNotEmpty()) {
            themes.clear()
            this.themes.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return themes.size
    }

    override fun onCreateSingleChoiceViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder {
        return ThemeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ai_theme_view, parent, false))
    }

    override fun onBindView(holder: ThemeViewHolder, position: Int) {
        val theme = themes[position]

        holder.title.text = theme.sceneName

        // CenterCrop runs before RoundedCorners, so 13 dp corners, converted to pixels, are cut
        // from the already cropped image.
        Glide.with(GalleryApp.sGetAndroidContext())
            .load(theme.imageUrl)
            .transform(
                CenterCrop(),
                RoundedCorners(CommonUtil.dpToPx(13f))
            )
            .into(holder.imageView)
    }

    /**
     * Indexes straight into the list, so position must lie within 0 until getItemCount(); getTheme
     * has the same rule.
     */
    fun getItemImage(position: Int): String  {
        return themes[position].imageUrl
    }

    fun getTheme(position: Int): Theme  {
        return themes[position]
    }

    inner class ThemeViewHolder(itemView: View) : SingleChoiceRecyclerView.SingleChoiceRecyclerViewAdapter.SingleChoiceViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.theme_icon)
        val title: TextView = itemView.findViewById(R.id.theme_title)
        val border: BorderLayout = itemView.findViewById(R.id.border)

        init {
            FolmeUtil.setCustomTouchAnim(
                this.itemView, AnimParams.Builder().setAlpha(1f).setTint(0f, 0f, 0f, 0f)
                    .setScale(0.95f).build(), null, null, true
            )
        }

        /**
         * Marks or unmarks this row by passing the flag to the border view.
         */
        override fun setSelect(isSelect: Boolean) {
            border.onChecked(isSelect)
        }
    }
}
