/*
 * Renders the section header of a shared-album detail grid as a timeline grid header. On
 * non-large-screen devices in portrait, the constructor caps the width of the start info. bindData
 * folds the location and a trailing text into one rich start text, then hands it to the base
 * header with an empty end.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.miui.gallery.R;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.RichTextUtil;

public class ShareAlbumDetailGridHeaderItem extends TimeLineGridHeaderItem {
    /**
     * Overwritten on each bindData call.
     */
    public int groupCount = 0;  // 当前分组的照片数量
    public ShareAlbumDetailGridHeaderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only when both conditions hold, as on a phone in portrait, is the start info capped;
        // landscape keeps the base width.
        if (!BaseBuildUtil.isLargeScreenIndependentOrientation() && (getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)) {
            mStartInfo.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.baby_album_detail_grid_header_item_start_info_max_width));
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * @param start      位置文本
     * @param end        附加文本，为空时显示照片数量
     * @param groupCount 当前分组的照片数量
     */
    public void bindData(String start, String end, String startInfo, int position, int groupCount) {
        this.groupCount = groupCount;
        // When end is empty, the photo-count plural fills the trailing text; with groupCount 3,
        // the value 3 serves as both the quantity and the format argument.
        CharSequence startText = RichTextUtil.splitLongLocationTextWithDrawable(getContext(), start, mFrontTextSize,
                TextUtils.isEmpty(end) ? getResources().getQuantityString(R.plurals.share_album_detail_photo_count, groupCount, groupCount) : end, R.drawable.info_divider);
        // The end slot is "" because the trailing text is already joined into startText.
        super.bindData(startText, "", position, true);
    }
}
