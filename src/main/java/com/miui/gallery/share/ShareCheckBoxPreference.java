/*
 * A checkbox preference that uses the share module's own row layout. The two-argument constructor
 * passes a zero default style attribute to the three-argument one, which applies that layout.
 */
package com.miui.gallery.share;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

import com.miui.gallery.R;

public class ShareCheckBoxPreference extends CheckBoxPreference {
    public ShareCheckBoxPreference(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.share_check_box_preference);
    }

    public ShareCheckBoxPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
}
