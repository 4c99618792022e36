/*
 * Animates a value given as a fraction of some size: the evaluator interpolates between start and
 * end fractions and scales the result by a ValueHolder. The holder is queried on every frame, so
 * ViewWidth and ViewHeight follow the view's current layout, while the float constructor fixes the
 * size.
 */
package com.miui.gallery.editor.photo.anim;

import android.animation.TypeEvaluator;
import android.view.View;

public class PercentEvaluator implements TypeEvaluator<Float> {

    private ValueHolder mHolder;

    public PercentEvaluator(ValueHolder holder) {
        if (holder == null) {
            throw new NullPointerException("holder can't be null");
        }
        mHolder = holder;
    }

    public PercentEvaluator(float size) {
        mHolder = new ConstantValue(size);
    }

    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        // Interpolates linearly, then multiplies; with fraction 0.25, start 0, end 1 and a holder
        // of 400, the result is (0 + 1 * 0.25) * 400 = 100.
        return (startValue + (endValue - startValue) * fraction) * mHolder.getValue();
    }

    public static final class ViewWidth implements ValueHolder {

        private View mView;

        public ViewWidth(View view) {
            if (view == null) {
                throw new NullPointerException("view can't be null");
            }
            mView = view;
        }

        @Override
        public float getValue() {
            return mView.getWidth();
        }
    }

    public static final class ViewHeight implements ValueHolder {

        private View mView;

        public ViewHeight(View view) {
            if (view == null) {
                throw new NullPointerException("view can't be null");
            }
            mView = view;
        }

        @Override
        public float getValue() {
            return mView.getHeight();
        }
    }

    private class ConstantValue implements ValueHolder {

        private float mValue;

        public ConstantValue(float value) {
            mValue = value;
        }

        @Override
        public float getValue() {
            return mValue;
        }
    }

    public interface ValueHolder {
        float getValue();
    }
}
