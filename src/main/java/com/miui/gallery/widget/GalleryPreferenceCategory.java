/*
 * A preference category that restyles its title on every bind: after the default binding, the
 * title text gets a pixel size, a normal typeface, a color and bottom padding from resources, and
 * all-caps is turned off.
 */
package com.miui.gallery.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import com.miui.gallery.R;

public class GalleryPreferenceCategory extends PreferenceCategory {

    public GalleryPreferenceCategory(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder prefViewHolder) {
        super.onBindViewHolder(prefViewHolder);
        // Styling runs after super so these values replace whatever the default binding set; the
        // cast assumes the holder has a title view, otherwise setTextSize throws.
        TextView title = (TextView)prefViewHolder.findViewById(android.R.id.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getContext().getResources().getDimensionPixelSize(R.dimen.baby_lock_wallpaper_title_size));
        title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        title.setTextColor(getContext().getResources().getColor(R.color.baby_lock_wall_paper_title_color));
        title.setPadding(0, 0, 0, getContext().getResources().getDimensionPixelSize(R.dimen.baby_lock_wallpaper_title_padding));
        title.setAllCaps(false);
    }
}
