/*
 * A header row for a grid of similar photos. onFinishInflate finds the create_time TextView, and
 * bindData writes a millisecond timestamp into it as year-month-day. For this reason bindData only
 * works after the view has been inflated.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.gallery.R;

import java.text.SimpleDateFormat;

public class SimilarPhotoPickGridHeaderItem extends LinearLayout {
    /**
     * One formatter is shared by all headers and uses the default locale and time zone. For
     * example, a time of 0 prints as 1970-01-01 in UTC.
     */
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    public TextView mDateTime;

    public SimilarPhotoPickGridHeaderItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimilarPhotoPickGridHeaderItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mDateTime = findViewById(R.id.create_time);
    }

    public void bindData(long time){
        String dateStr = SIMPLE_DATE_FORMAT.format(time);
        mDateTime.setText(dateStr);
    }

}
