/*
 * Header that stays pinned at the top of the timeline and draws the current group's labels over a
 * divider line, moved to another group by setLayout. updateContentAndPosition sets an upward
 * offset as the next group nears. Render, hit tests and popup anchoring all add that offset, so
 * they stay in line with what is drawn.
 */
package com.miui.gallery.ui.timeline;

import com.miui.gallery.app.Config;
import com.miui.gallery.ui.GLCanvas;
import com.miui.gallery.ui.GLPaint;
import com.miui.gallery.ui.RegularLayout;

/**
 * 滚动(scroll)显示的时间/地点标题.
 */
class ScrollTimePlaceTitleBar extends GroupTitle {
    /**
     * Vertical offset of the bar: 0 normally, and between -groupGap/2 and 0 while being pushed up.
     */
    private float mTitleBase;//ystart

    private GLPaint mPaint;

    private boolean mNeedRefresh = false;

    public ScrollTimePlaceTitleBar(ScrollYProvider scrollYProvider, RegularLayout layout, int groupIndex) {
        super(scrollYProvider, layout, groupIndex);
        mPaint = new GLPaint();
        mPaint.setColor(1728053247);
    }

    /**
     * 渲染需要多出一个mTitleBase转换
     */
    @Override
    public int render(GLCanvas canvas, int pass) {
        canvas.save();
        canvas.translate(0, mTitleBase, 0);
        float w = mLayout.getWidth();
        float h = mLayout.getTopPadding();
        float lineOffset = Config.TimelineViewConfig.get().firstTitleLineOffsetFromBottom;
        // The divider sits lineOffset above the bottom of the title band, and moves with the bar.
        canvas.drawLine(mLayout.getHorizontalPadding(), h - lineOffset,
                w - mLayout.getHorizontalPadding(), h - lineOffset, mPaint); //horizontal line for first layer
        int ret = super.render(canvas, pass);
        canvas.restore();
        return ret;
    }

    @Override
    protected float relativeToTitleTop(float y) {
        // The bar is pinned to the screen, so scroll and offset are removed instead of the
        // layout's top.
        return y - mScrollYProvider.getScrollY() - mTitleBase;
    }

    /**
     * Pushes the title up as the top of the next group comes close.
     */
    public void updateContentAndPosition(float nextGroupStartY) {
        int groupGap=Config.TimelineViewConfig.get().groupGap;
        // Example with groupGap 40 (so groupGap/2 is 20 in int math): start 100 sets only the
        // refresh flag; start 10 also gives offset -10; start 200 or below 0 clears both.
        if (nextGroupStartY >= 0 && nextGroupStartY <= groupGap*4) {
            mNeedRefresh = true;
        } else {
            mNeedRefresh = false;
        }

        if (nextGroupStartY >= 0 && nextGroupStartY <= groupGap/2) {
            mTitleBase = nextGroupStartY-groupGap/2;
        } else {
            mTitleBase = 0;
        }
    }

    public boolean needRefresh() {
        return mNeedRefresh;
    }

    public void setLayout(RegularLayout layout, int groupIndex) {
        super.mLayout = layout;
        super.mGroupIndex = groupIndex;
    }

    @Override
    protected float getPlaceLabelBottomToScreenTop(float placeBottomToTitleTop, float titleViewHeight) {
        // No layout-top or scroll terms, since the bar's position on screen does not depend on
        // scrolling.
        return placeBottomToTitleTop + titleViewHeight + mTitleBase;
    }
}
