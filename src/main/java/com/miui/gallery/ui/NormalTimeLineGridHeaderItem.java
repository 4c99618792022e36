/*
 * Header item for a timeline grid that folds its primary and secondary text into one styled string
 * before handing it to the base bind, with an empty secondary value. A second bind path passes a
 * single time string unmerged. Each path first sets the start text to its own colour.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.miui.gallery.R;
import com.miui.gallery.util.ResourceUtils;
import com.miui.gallery.util.RichTextUtil;

public class NormalTimeLineGridHeaderItem extends TimeLineGridHeaderItem {
    public NormalTimeLineGridHeaderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindData(CharSequence primaryInfo, CharSequence secondaryInfo, boolean canShowSelectedButton) {
        // mergeText is evaluated as an argument, so its colour change happens before the base bind
        // runs.
        super.bindData(mergeText(primaryInfo, secondaryInfo), "", canShowSelectedButton);
    }

    public final CharSequence mergeText(CharSequence primaryInfo, CharSequence secondaryInfo) {
        mStartInfo.setTextColor(ResourceUtils.getColor(R.color.creation_more_list_item_text_color));

        // A secondary value that is empty or equals STRING_NULL yields only the primary text at
        // the front size, with no divider drawable.
        if (TextUtils.isEmpty(secondaryInfo) || TextUtils.equals(secondaryInfo, STRING_NULL)) {
            return RichTextUtil.setFrontText(getContext(), primaryInfo, mFrontTextSize);
        }

        return RichTextUtil.splitLongLocationTextWithDrawable(getContext(), primaryInfo, mFrontTextSize, secondaryInfo, R.drawable.info_divider);
    }

    public void bindDataByFirst(String firstTime, boolean canShowSelectedButton) {
        // This path uses a different colour from mergeText, and it passes null rather than an
        // empty string as the secondary value.
        mStartInfo.setTextColor(ResourceUtils.getColor(R.color.text_non_transparent));
        super.bindData(firstTime, null, canShowSelectedButton);
    }
}
