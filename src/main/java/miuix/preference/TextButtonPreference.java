/*
 * A preference whose title text is drawn in a configurable color and whose whole row can take a
 * custom click handler. The color is resolved once in the constructor, and onBindViewHolder
 * applies it and the listener each time a row view is bound.
 */
package miuix.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.preference.PreferenceViewHolder;

import miuix.internal.util.AttributeResolver;

public class TextButtonPreference extends BasePreference {

    public @ColorInt
    int mTextColor;

    public TextButtonPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextButtonPreference, defStyleAttr, defStyleRes);
        // The isLightTheme lookup defaults to true when the attribute is absent, so the
        // light-theme blue is the fallback in that case.
        int textColor = AttributeResolver.resolveBoolean(this.getContext(), android.R.attr.isLightTheme, true) ? context.getResources().getColor(R.color.miuix_color_blue_light_primary_default)
                : context.getResources().getColor(R.color.miuix_color_blue_dark_primary_default);
        // The XML or style textColor value wins over the theme-based blue only when it is actually
        // set.
        mTextColor = a.getColor(R.styleable.TextButtonPreference_android_textColor, textColor);
        a.recycle();
    }

    public TextButtonPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.Miuix_Preference_TextButtonPreference);
    }

    public TextButtonPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.textButtonPreferenceStyle);
    }
    /**
     * Assigned from outside; while it is null, binding leaves the row's existing click handling
     * untouched.
     */
    public View.OnClickListener mClickListener;

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View itemView = holder.itemView;

        TextView titleView = (TextView) itemView.findViewById(android.R.id.title);
        // Layouts without a title view are skipped rather than failing.
        if (titleView != null) {
            titleView.setTextColor(mTextColor);
        }

        if (mClickListener != null) {
            itemView.setOnClickListener(mClickListener);
        }
    }
}
