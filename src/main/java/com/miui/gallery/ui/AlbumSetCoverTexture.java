/*
 * Animates an album cover texture in four quadrants. Each quadrant grows from a half-size tile at
 * the display center out to its own corner while it fades in. Quadrant i starts
 * ITEM_RENDER_DELAY*i after the start time and runs for ITEM_DURATION, and the constructor gives
 * the base class the summed TOTAL_DURATION. On each frame, draw walks the quadrants and drawItem
 * turns the elapsed time into an eased ratio that drives both geometry and alpha.
 */
package com.miui.gallery.ui;

import android.graphics.RectF;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.miui.gallery.common.Utils;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

public class AlbumSetCoverTexture extends TextureBase implements Texture{
    private static int SPEED_FACTOR = ApplicationHelper.getUtilsProvider().getPlatformFactor();
    protected static final int ITEM_DURATION = 170 * SPEED_FACTOR;
    private static final int ITEM_RENDER_DELAY = 40 * SPEED_FACTOR;
    /**
     * Time until the last quadrant (index 3) finishes; with a platform factor of 1 it is 40*3+170
     * = 290.
     */
    public static final int TOTAL_DURATION = ITEM_RENDER_DELAY * 3 + ITEM_DURATION;
    public static final int SLOT_RENDER_DELAY = 30 * SPEED_FACTOR;

    private final BasicTexture mBasicTexture;
    private boolean mIsHidden = false;
    private Interpolator mInterpolator = new DecelerateInterpolator(1.0f);

    public AlbumSetCoverTexture(BasicTexture texture) {
        super();
        this.setRenderDuration(TOTAL_DURATION);
        mBasicTexture = texture;
    }

    /**
     * 设置是否是隐私相册,如果是隐私相册,设置透明度
     */
    public void setHidden(boolean isHidden) {
        mIsHidden = isHidden;
    }

    @Override
    public void draw(GLCanvas canvas, float x, float y, float displayWidth, float displayHeight) {
        super.draw(canvas, x, y, displayWidth, displayHeight);
        // Drawing from 3 down to 0 puts quadrant 0, which starts first, on top where tiles overlap
        // near the center.
        for (int index = 3; index >= 0; index--) {
            drawItem(index, canvas, x, y, displayWidth, displayHeight);
        }
    }

    /**
     * 绘制里面的四个Item,并设置alpha变化
     */
    protected void drawItem(int itemIndex, GLCanvas canvas, float x, float y, float displayWidth, float displayHeight) {
        float baseTime = ITEM_RENDER_DELAY * itemIndex;
        float elapseTime = now() - mStartTime;
        // A quadrant whose stagger delay has not passed yet is not drawn at all in this frame.
        if (elapseTime < baseTime) {
        //不应该加载
            return;
        }
        RectF sourceRect = new RectF();
        RectF targetRect = new RectF();

        float itemWidth = displayWidth * 0.5f;
        float itemHeight = displayHeight * 0.5f;
        float contentItemWidth = this.getWidth() / 2.0f;
        float contentItemHeight = this.getHeight() / 2.0f;
        // Progress passes 1 once the quadrant is done, and getClampedRatio pins it. For example,
        // index 1 at elapsed 125 with factor 1 gives (125-40)/170 = 0.5.
        float progress = (elapseTime - baseTime) / ITEM_DURATION;
        //根据进度计算比例
        float ratio = getClampedRatio(progress);

        /** 计算出来canvas绘制的开始点位置和末尾位置,以及宽度和高度**/
        float destWidth = 0.5f * ratio * itemWidth + 0.5f * itemWidth;
        // destWidth and destHeight go from half a quadrant at ratio 0 to a full quadrant at ratio
        // 1.
        float destHeight = 0.5f * ratio * itemHeight + 0.5f * itemHeight;

        if (itemIndex == 0 || itemIndex == 2) {
            sourceRect.left = 0.0f;
        } else if (itemIndex == 1 || itemIndex == 3) {
            sourceRect.left = contentItemWidth;
        }
        if (itemIndex == 0 || itemIndex == 1) {
            sourceRect.top = 0.0f;
        } else if (itemIndex == 2 || itemIndex == 3) {
            sourceRect.top = contentItemHeight;
        }
        sourceRect.right = sourceRect.left + contentItemWidth;
        sourceRect.bottom = sourceRect.top + contentItemHeight;

        if (itemIndex == 0 || itemIndex == 2) {
            // For index 0 at ratio 0 the left edge is x+0.75*itemWidth, so the half-width tile is
            // centered on the display center. At ratio 1 the edge is x, the left border. Indices 1
            // and 3 mirror this to the right.
            targetRect.left = x + itemWidth - 0.5f * itemWidth * ratio - 0.5f * destWidth;
        } else if (itemIndex == 1 || itemIndex == 3) {
            targetRect.left = x + itemWidth + 0.5f * itemWidth * ratio - 0.5f * destWidth;
        }
        if (itemIndex == 0 || itemIndex == 1) {
            targetRect.top = y + itemHeight - 0.5f * itemHeight * ratio - 0.5f * destHeight;
        } else if (itemIndex == 2 || itemIndex == 3) {
            targetRect.top = y + itemHeight + 0.5f * itemHeight * ratio - 0.5f * destHeight;
        }
        targetRect.right = targetRect.left + destWidth;
        targetRect.bottom = targetRect.top + destHeight;

        // The save/restore pair keeps the alpha multiplied below from carrying over to later draws
        // on this canvas.
        canvas.save(2);
        canvas.multiplyAlpha(getAlbumAlpha(mIsHidden) * ratio);
        canvas.drawTexture(mBasicTexture, sourceRect, targetRect);
        canvas.restore();
    }

    private float getClampedRatio(float ratio) {
        ratio = Utils.clamp(ratio, 0f, 1f);
        // DecelerateInterpolator(1.0f) eases out, so a clamped progress of 0.5 becomes 0.75.
        ratio = mInterpolator.getInterpolation(ratio);
        ratio = Utils.clamp(ratio, 0f, 1f);
        return ratio;
    }

    @Override
    protected Texture getBasicTexture() {
        return mBasicTexture;
    }

    /** 获取私密相册透明度 */
    public static float getAlbumAlpha(boolean isHidden) {
        return isHidden ? 0.4f : 1.0f;
    }
}
