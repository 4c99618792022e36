/*
 * Previews an overlay item in a loop. onDraw takes the wall-clock milliseconds since a start mark
 * and wraps them over the item's duration. It passes that time to a CanvasLayerRenderer between
 * preRender and postRender, around the drawOverlayItem step. play() sets the loop length and
 * resets the mark. While animating, each frame schedules the next. When the width is not exact,
 * onMeasure fits the view to mAspectRatio.
 */
package com.lanlaza.nexeditorsdk;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lanlaza.kminternal.nexvideoeditor.CanvasLayerRenderer;
import com.lanlaza.kminternal.nexvideoeditor.LayerRenderer;

public class nexOverlayPreviewView extends View {


    private nexOverlayItem mOverlayItem;

    private CanvasLayerRenderer canvasLayerRenderer = new CanvasLayerRenderer();

    private boolean animating = false;
    private int mDuration = 5000;
    /**
     * Width over height. The float literal forces float division, giving about 1.778; the integer
     * expression 16/9 would give 1.
     */
    private float mAspectRatio = 16/9.f;
    private int mStartTime = 0;

    public nexOverlayPreviewView(Context context) {
        super(context);
    }

    public nexOverlayPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public nexOverlayPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if( mOverlayItem != null ) {
            Log.i("OverlayPreview", "Canvas Wid = " +canvas.getWidth() +", hei =" +canvas.getHeight());
            Log.i("OverlayPreview", "View Wid = " +getWidth() +", hei =" +getHeight());

            // Zero means there is no start mark yet, so the first frame after play() takes the
            // current time as its start.
            if( mStartTime == 0) {
                mStartTime = (int)(System.nanoTime()/1000000);
            }
            // elapsed time in ms, restarting once the overlay duration has passed
            int time = ((int)(System.nanoTime()/1000000) - mStartTime);
            // With mDuration 5000, a start at 1000 and now 7200, time is 6200. The loop restarts
            // at 0 instead of carrying over the 1200 ms remainder.
            if(time >= mDuration) {
                mStartTime = (int)(System.nanoTime()/1000000);
                time = 0;
            }
            canvasLayerRenderer.setCurrentTime(time);
            canvasLayerRenderer.preRender(canvas, true);
            drawOverlayItem(canvasLayerRenderer);
            canvasLayerRenderer.postRender();
            // Each frame requests the next. Once stop() clears animating, the loop ends after the
            // current frame.
            if( animating )
                postInvalidateOnAnimation();
        }
        else
            super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Example with an inexact width of 1000, a height of 1000 and a ratio of 1.778: 1778 is
        // more than 1000, so the height becomes 562. With a width of 2000 and a height of 500, the
        // width becomes 888. The height mode is never checked.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            if (mAspectRatio > 0) {
                float heightInDesiredAspect = heightSize * mAspectRatio;
                if (heightInDesiredAspect > widthSize) {
                    heightSize = (int) (widthSize / mAspectRatio);
                } else {
                    widthSize = (int) (heightSize * mAspectRatio);
                }
            }
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    private void drawOverlayItem( LayerRenderer overlayRender ) {
    }

    public void setOverlayItem( nexOverlayItem overlayItem ) {
        mOverlayItem = overlayItem;
        invalidate();
    }

    public void play() {
        if(mOverlayItem!=null) {
            mDuration = mOverlayItem.mEndTime - mOverlayItem.mStartTime;
            mStartTime = 0;
            invalidate();
            // invalidate() only schedules a redraw, so animating is already true when that draw
            // runs.
            animating = true;
        }
    }

    public void stop() {
        if(mOverlayItem!=null) {
            animating = false;
        }
    }

}
