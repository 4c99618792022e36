/*
 * A blank overlay that resizes itself on each transform update so that its measured width and
 * height match the initial backdrop rectangle. It then becomes fully transparent with an opaque
 * white background.
 */
package com.xiaomi.videocomponent.galleryvideo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.xiaomi.videocomponent.videoview.ITransformView;

public class ShotView extends FrameLayout implements ITransformView.OnUpdateListener {


    public ShotView(Context context) {
        super(context);
    }

    @Override
    public void onUpdate(RectF originBackDropRect, RectF currentBackDropRect, RectF initBackDropRect, Matrix matrix) {
        float[] matrixFloats = new float[9];
        matrix.getValues(matrixFloats);
        // This check runs before the divisions so that a view not yet laid out skips the update
        // instead of getting an infinite scale.
        if (getMeasuredWidth() == 0 || getMeasuredHeight() == 0) {
            Log.e("ShotView", " getMeasuredWidth or getMeasuredHeight is 0");
            return;
        }
        // 按初始背景区域与自身测量尺寸的比例缩放
        float scaleX = initBackDropRect.width() / getMeasuredWidth();
        float scaleY = initBackDropRect.height() / getMeasuredHeight();
        // If either scale is NaN or infinite, the update returns early and the current scale and
        // alpha stay as they are.
        if (Float.isNaN(scaleX) || Float.isNaN(scaleY)) {
            Log.e("ShotView", " scaleX Float.NaN ");
            return;
        }
        if (Float.isInfinite(scaleX) || Float.isInfinite(scaleY)) {
            Log.e("ShotView", " scaleX Float.POSITIVE_INFINITY");
            return;
        }
        setScaleX(scaleX);
        setScaleY(scaleY);
        // Alpha 0 keeps the view invisible even though it is sized and has a white background.
        setAlpha(0.f);
        setBackgroundColor(Color.parseColor("#FFFFFFFF"));
    }

    public View asView() {
        return this;
    }
}
