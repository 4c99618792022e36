package com.miui.gallery.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The private album entry in the header of the old album page's list (AlbumPageListView): a lock on the header's
 * colour. The header opens from the bottom as the list is pulled down past its top; the lock sits in the middle of
 * the opened part and grows with it until the header is fully open.
 */
public class AlbumPagePrivateView extends View {
    private Drawable mIcon;
    private int mOpenedHeight;

    public AlbumPagePrivateView(Context context) {
        super(context);
    }

    public AlbumPagePrivateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundResId(int resId) {
        mIcon = resId == 0 ? null : getContext().getDrawable(resId);
        invalidate();
    }

    /** The header's opened height: 0 when it is closed. */
    public void onScroll(int openedHeight) {
        mOpenedHeight = openedHeight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        if (mIcon == null || mOpenedHeight <= 0 || height <= 0) {
            return;
        }
        int opened = Math.min(mOpenedHeight, height);
        float scale = (float) opened / height;
        int fullSize = height / 3;
        int width = (int) ((mIcon.getIntrinsicWidth() > 0 ? mIcon.getIntrinsicWidth() : fullSize) * scale);
        int iconHeight = (int) ((mIcon.getIntrinsicHeight() > 0 ? mIcon.getIntrinsicHeight() : fullSize) * scale);
        int centerX = getWidth() / 2;
        int centerY = height - opened / 2;
        mIcon.setBounds(centerX - width / 2, centerY - iconHeight / 2, centerX + width / 2, centerY + iconHeight / 2);
        mIcon.draw(canvas);
    }
}
