/*
 * Grid cell for one recommended face, with a checkbox over a micro thumbnail. onFinishInflate
 * binds the cover and checkbox views and caches a thumbnail size shared by every cell, so the
 * other methods only work after inflation. The checkbox tag carries a long id that a change
 * listener can read back to find which item was toggled.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.miui.gallery.Config;
import com.miui.gallery.R;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public class RecommendFacePageGridItem extends FaceDisplayItemPreferFromThumbnailSource {
    private static final String TAG = "RecommendFacePageGridItem";

    /**
     * Static and filled by the first inflated cell, then reused by every later one.
     */
    private static ImageSize sImageSize;
    private CheckBox mCheckBox;
    private boolean mChecked;

    public RecommendFacePageGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCover = (ImageView) findViewById(R.id.micro_thumb);
        mCheckBox = (CheckBox) findViewById(R.id.checkbox);
        if (sImageSize == null) {
            sImageSize = Config.ThumbConfig.get().sMicroTargetSize;
        }
    }

    public void setCheckable(boolean checkable) {
        mCheckBox.setClickable(checkable);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        mCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public void tagCheckboxPositionId(long id) {
        mCheckBox.setTag(id);
    }

    public long getTagOfCheckboxPositionId() {
        // Unboxes the tag set by tagCheckboxPositionId; if no id was tagged, the null tag makes
        // this throw a NullPointerException.
        return (long) this.mCheckBox.getTag();
    }

    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    // Square item: height follows width
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
