/*
 * Draws a circular progress ring whose arc animates toward a target fraction. Targets arrive
 * through setProgressPercent or showSuccess; OptimizedProgressHelper paces them and calls back
 * into refresh, which runs a 300 ms linear animator from the drawn percent to the new value,
 * updating sweepAngle and invalidating. Attaching or becoming visible replays the stored target,
 * while detaching or hiding cancels the animator and closes the helper.
 */
package com.miui.mishare.app.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.LinearInterpolator;

import com.miui.mishare.R;
import com.miui.mishare.app.util.OptimizedProgressHelper;

public class CircleProgressBar extends View {

    public Context mContext;
    public Paint ringPaint = new Paint();
    public Paint progressPaint = new Paint();
    public int ringColor;
    public int progressColor;
    public float strokeWidth;
    /**
     * Zero until the first draw computes it from the view size.
     */
    public float radius;
    /**
     * Fraction currently drawn, from 0 to 1, advanced only by the animator or lowered directly in
     * showPercent.
     */
    public float percent = 0;
    public ValueAnimator animator;
    /**
     * Latest requested fraction, kept while the view is hidden or detached so showPercent can
     * apply it later.
     */
    public float percentToShow = 0;
    /**
     * Arc length in degrees, always set to 360 times percent together with percent.
     */
    public float sweepAngle = 0;
    public final RectF rect = new RectF();
    public OptimizedProgressHelper progressHelper;

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        initVariable();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public final void initAttrs(Context context, AttributeSet attrs) {
        mContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, 0, 0);
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.CircleProgressBar_strokeWidth, 10);
        ringColor = typedArray.getColor(R.styleable.CircleProgressBar_ringColor, Color.TRANSPARENT);
        progressColor = typedArray.getColor(R.styleable.CircleProgressBar_progressColor, 0x00FFFFFF);
        typedArray.recycle();
    }

    /**
     * Must run after initAttrs, because the paints copy the colours and stroke width read there.
     */
    public final void initVariable() {
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeWidth(strokeWidth);

        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(strokeWidth);

        progressHelper = new OptimizedProgressHelper(new OptimizedProgressHelper.ProgressCallback() {
            public final Handler mHandler = new Handler(Looper.getMainLooper());

            @Override
            public void onProgressUpdated(float progress, long visibleTime, boolean animationDuration) {
                // The other two arguments are ignored; each update animates from the currently
                // drawn percent to the new progress.
                refresh(percent, progress);
            }

            @Override
            public void scheduleDelay(Runnable runnable, int delay) {
                mHandler.postDelayed(runnable, delay);
            }

            @Override
            public void unSchedule(Runnable runnable) {
                mHandler.removeCallbacks(runnable);
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached while hidden waits for setVisibility(VISIBLE) to show its stored target.
        if (getVisibility() == VISIBLE) {
            showPercent();
        }
    }

    public final void showPercent() {
        Log.i("CircleProgressBar", "showPercent:" + percentToShow);
        // refresh only animates upward, so a lower target (for example 0.1 after 0.8) makes the
        // arc jump down without animation.
        if (percent > percentToShow) {
            Log.i("CircleProgressBar", "showPercent| has old percent data");
            percent = percentToShow;
            sweepAngle = 360 * percent;
            invalidate();
        } else {
            progressHelper.setProgress(percentToShow, 1);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimator();
        progressHelper.close();
    }

    public final void calculateRadius() {
        int width = getWidth();
        int height = getHeight();
        // Half the stroke is subtracted so the stroke stays inside the view; a 100 by 80 view with
        // stroke 10 gives radius 35 and rect (15, 5, 85, 75).
        radius = Math.min(width, height) / 2.0f - strokeWidth / 2;
        rect.set(width / 2f - radius, height / 2f - radius, width / 2f + radius, height / 2f + radius);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero-sized view yields a non-positive radius, so the calculation is retried on each
        // draw until the size is positive, then reused.
        if (radius <= 0) {
            calculateRadius();
        }
        if (ringColor != Color.TRANSPARENT) {
            canvas.drawArc(rect, 0, 360, false, ringPaint);
        }
        if (sweepAngle > 0) {
            // The progress arc starts at the top (-90 degrees) and runs clockwise.
            canvas.drawArc(rect, -90, sweepAngle, false, progressPaint);
        }
    }

    @Override
    public void setVisibility(final int visibility) {
        // Repeating the current visibility does nothing, so showPercent is not re-triggered and
        // the helper is not closed twice.
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
            if (isAttachedToWindow()) {
                Log.i("CircleProgressBar", "setVisibility|visibility=" + visibility);
                if (visibility == VISIBLE) {
                    showPercent();
                } else {
                    progressHelper.close();
                    cancelAnimator();
                }
            }
        }
    }

    /**
     * Forces the target to 1, stops the helper's pacing, and animates straight to full. The
     * runnable runs when that animation ends or is cancelled, or immediately if nothing is
     * animating, for example when the arc is already full.
     */
    public void showSuccess(Runnable runnable) {
        Log.i("CircleProgressBar", "showSuccess|percent=" + percent);
        percentToShow = 1.0f;
        progressHelper.close();
        refresh(percent, percentToShow);
        if (this.animator != null && this.animator.isRunning()) {
            new AnimatorEndListener(this.animator, runnable).attach();
        } else {
            runnable.run();
        }
    }

    public void setProgressPercent(float percent) {
        this.percentToShow = percent;
        // While hidden or detached only the target is stored; the content description is also left
        // unchanged until a later visible call.
        if (getVisibility() == VISIBLE && isAttachedToWindow()) {
            Log.i("CircleProgressBar", "setProgressPercent:" + percent + ", " + this.percent);
            progressHelper.setProgress(percent, 1);
            setContentDescription(mContext, percent);
        }
    }

    public void setContentDescription(Context context, float percent) {
        int percentInt = (int) (percent * 100);
        // Truncation means anything under 1 percent, such as 0.005, sets no description and sends
        // no event.
        if (percentInt < 1) {
            return;
        }
        String conDes = context.getString(R.string.ratio, percentInt);
        Log.i("CircleProgressBar", "set Progress content " + conDes);
        setContentDescription(conDes);
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    }

    public void setProgressColor(int color) {
        // Takes a colour resource id, not a colour value; the change appears on the next redraw.
        progressColor = getContext().getColor(color);
        progressPaint.setColor(progressColor);
    }

    public final void cancelAnimator() {
        if (animator != null && animator.isRunning()) {
            // The field is cleared before cancel, so any code run from the cancel callbacks
            // already sees no current animator.
            Animator animator = this.animator;
            this.animator = null;
            animator.cancel();
        }
    }

    public final void refresh(float start, float end) {
        Log.i("CircleProgressBar", "refresh:start=" + start + ",end=" + end);
        // Only increases animate; equal or lower targets leave the arc unchanged. Each increase
        // cancels the running animation and restarts from the drawn percent, so rapid updates
        // continue without a jump.
        if (start < end) {
            cancelAnimator();
            animator = ValueAnimator.ofFloat(start, end);
            animator.setDuration(300); // animation duration
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(animation -> {
                percent = (float) animation.getAnimatedValue();
                sweepAngle = 360 * percent;
                invalidate();
            });
            animator.start();
        }
    }
}
