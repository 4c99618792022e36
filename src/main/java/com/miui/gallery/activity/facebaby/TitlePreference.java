/*
 * A preference row that shows one fixed category title, restyling the TextView from its layout
 * every time it is bound.
 */
package com.miui.gallery.activity.facebaby;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.miui.gallery.R;

public class TitlePreference extends Preference {
    public TitlePreference(Context context) {
        super(context);
        setLayoutResource(R.layout.baby_lock_wallpaper_category_title);
    }

    /**
     * Runs on each bind, so recycled views get the text, size, color, padding and caps setting
     * again.
     */
    public void onBindViewHolder(PreferenceViewHolder preferenceViewHolder) {
        super.onBindViewHolder(preferenceViewHolder);
        TextView textView = (TextView) preferenceViewHolder.findViewById(R.id.category_title);
        textView.setText(R.string.baby_lock_wallpaper_title);
        // The dimension is already in pixels, so it must not be scaled again.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.baby_lock_wallpaper_title_size));
        // A normal typeface replaces whatever style the layout gives the title.
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        textView.setTextColor(getContext().getResources().getColor(R.color.baby_lock_wall_paper_title_color));
        // Only the bottom padding is set, which clears any left, top or right padding from the
        // layout.
        textView.setPadding(0, 0, 0, getContext().getResources().getDimensionPixelSize(R.dimen.baby_lock_wallpaper_title_padding));
        // Turning caps off shows the string resource as written.
        textView.setAllCaps(false);
    }
}
