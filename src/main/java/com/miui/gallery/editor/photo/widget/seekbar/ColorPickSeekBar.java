/*
 * A colour picker built on the bidirectional seek bar: the bar's scale is mapped onto a gradient
 * through the stops in mColors, and the picked colour is shown on the thumb and, while touched, on
 * a larger floating circle. The bar registers itself as the superclass listener, recomputes
 * mCurrentColor on every progress change and forwards all callbacks to the listener set by
 * callers. A touch-down on the thumb opens a non-touchable popup above the bar holding a
 * ColorIndicator. The indicator grows out of the thumb, shrinks back on release, and closes the
 * popup once that shrink ends. findColorScale runs the mapping in reverse so that a colour can set
 * the position.
 */
package com.miui.gallery.editor.photo.widget.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.PopupWindow;
import android.widget.Scroller;

import com.miui.gallery.editor.photo.widget.seekbar.drawable.CircleDrawable;
import com.miui.gallery.editor.photo.widget.seekbar.drawable.ColorGradientDrawable;
import com.miui.gallery.util.Log;

/**
 * 颜色调节器
 */

public class ColorPickSeekBar extends BidirectionalSeekBar implements SeekBar.OnSeekBarChangeListener {

    private static final int DEFAULT_COLOR_INDICATOR_RADIUS = 80;
    // 颜色指示器在SeekBar的上方位置
    private static final int DEFAULT_COLOR_INDICATOR_LOCATION = 200;
    private static final int DEFAULT_THUMB_SIZE = 40;
    private static final int DEFAULT_BACKGROUND_HEIGHT = 3;
    private final String TAG = ColorPickSeekBar.class.getSimpleName();
    /**
     * Hides the inherited listener field. Callers' listeners are stored here by
     * setOnSeekBarChangeListener, while the superclass is given this object in init and callbacks
     * are forwarded through it.
     */
    private OnSeekBarChangeListener mOnSeekBarChangeListener;
    /**
     * Gradient stops spaced evenly along the bar: with ten entries, stop i sits at scale i/9.
     */
    private int[] mColors = {0xFF000000, 0xFF003C97, 0xFF000FFF,
            0xFFFF00FF, 0xFFFF0066, 0xFFFF0000,
            0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
            0xFFFFFFFF};
    private int mCurrentColor = 0;
    /**
     * The thumb's circle; its colour follows mCurrentColor except while the popup shows, when it
     * is white.
     */
    private CircleDrawable mThumbDrawable = new CircleDrawable();

    private ColorIndicator mColorIndicator;
    /**
     * Vertical gap in pixels between the bar's top and the indicator's centre when the indicator
     * is fully shown.
     */
    private int mColorIndicatorLocation = DEFAULT_COLOR_INDICATOR_LOCATION;
    private int mColorIndicatorRadius = DEFAULT_COLOR_INDICATOR_RADIUS;
    /**
     * Records whether the popup is open, so touches don't reopen it and only an open popup starts
     * the shrink.
     */
    private boolean isColorIndicatorPopupWindowShow = false;
    private PopupWindow mColorIndicatorPopupWindow;

    public ColorPickSeekBar(Context context) {
        super(context);
        init();
    }

    public ColorPickSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPickSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setColorIndicatorLocation(int location) {
        mColorIndicatorLocation = location;
    }

    public void setColorIndicatorRadius(int radius) {
        mColorIndicatorRadius = radius;
        // The popup size is computed from the radius each time it is shown, so a new radius takes
        // full effect at the next show.
        mColorIndicator.setRadius(mColorIndicatorRadius);
    }

    public int getCurrentColor() {
        return mCurrentColor;
    }

    public void showColorIndicatorPopupWindow() {
        int[] location = new int[2];
        getLocationOnScreen(location);

        // The popup's origin is shifted left by the radius and up by the gap plus the radius, so a
        // circle of that radius fits above the thumb at either end of the bar. The update call
        // sizes the popup to the bar plus that margin.
        mColorIndicatorPopupWindow.showAtLocation(this, Gravity.NO_GRAVITY, location[0] - mColorIndicatorRadius, location[1] - mColorIndicatorLocation - mColorIndicatorRadius);
        mColorIndicatorPopupWindow.update(getWidth() + 2 * mColorIndicatorRadius, getHeight() + mColorIndicatorLocation + mColorIndicatorRadius);
        isColorIndicatorPopupWindowShow = true;

        // 颜色指示器显示的时候，thumb显示成白色
        mThumbDrawable.setColor(Color.WHITE);
        invalidate();
    }

    public void dismissColorIndicatorPopupWindow() {
        // Also called by ColorIndicator when its shrink animation has run back to zero.
        mColorIndicatorPopupWindow.dismiss();
        isColorIndicatorPopupWindowShow = false;
        // 颜色指示器隐藏的时候，thumb显示成指示器的颜色
        mThumbDrawable.setColor(mCurrentColor);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press near the thumb shows the indicator. The x adds the radius because
                // the popup starts that far to the left of the bar.
                if (isTouchedOnThumb((int) event.getX())) {
                    if (!isColorIndicatorPopupWindowShow) {
                        showColorIndicatorPopupWindow();
                    }
                    mColorIndicator.setColor(mCurrentColor);
                    mColorIndicator.setLocation(getThumbDrawable().getLocationX() + mColorIndicatorRadius, mColorIndicatorRadius);

                    // Starts the grow animation from wherever the last animation left off.
                    mColorIndicator.show();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isColorIndicatorPopupWindowShow) {
                    // Only starts the shrink animation; ColorIndicator.update closes the popup
                    // once the progress returns to 0.
                    mColorIndicator.dismiss();
                }
            // Up and cancel fall through to here, and every event then goes to the superclass for
            // drag handling.
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void init() {
        // Stickiness is turned off, so the middle colour is no detent.
        setEnableSticky(false);
        setProgressBackgroundDrawable(new ColorGradientDrawable(mColors));
        setThumbDrawable(mThumbDrawable);
        setThumbWidth(DEFAULT_THUMB_SIZE);
        setThumbHeight(DEFAULT_THUMB_SIZE);
        setBackgroundHeight(DEFAULT_BACKGROUND_HEIGHT);
        // Goes to super, because the override below only stores the callers' listener.
        super.setOnSeekBarChangeListener(this);

        // The colour is derived from whatever scale the superclass constructor left in place.
        mCurrentColor = interpColor(mColors, mProgressScale);
        mThumbDrawable.setColor(mCurrentColor);

        mColorIndicator = new ColorIndicator(getContext());
        mColorIndicator.setRadius(mColorIndicatorRadius);
        // The popup is non-focusable and non-touchable, so the finger's events keep reaching the
        // bar underneath.
        mColorIndicatorPopupWindow = new PopupWindow(mColorIndicator);
        mColorIndicatorPopupWindow.setOutsideTouchable(false);
        mColorIndicatorPopupWindow.setFocusable(false);
        mColorIndicatorPopupWindow.setTouchable(false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // 更新提供的颜色给外界
        mCurrentColor = interpColor(mColors, mProgressScale);
        mColorIndicator.setColor(mCurrentColor);
        // Keeps the indicator over the thumb as it moves, using the same radius offset as the
        // touch-down path.
        mColorIndicator.setLocation(getThumbDrawable().getLocationX() + mColorIndicatorRadius, mColorIndicatorRadius);

        // 显示的时候已经将颜色强制显示成白色，不能再显示成指示器的颜色
        if (!fromUser) {
            // After a drag, the thumb gets the final colour in dismissColorIndicatorPopupWindow.
            mThumbDrawable.setColor(mCurrentColor);
        }
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch(seekBar);
        }
    }

    /**
     * Blends neighbouring stops linearly, channel by channel. For ten stops and unit 0.5, p is
     * 4.5, so stops 4 and 5 are mixed half and half; a channel going from 0 to 255 becomes 0 +
     * round(127.5) = 128. Units at or beyond the ends return the end stops, which also keeps i + 1
     * inside the array.
     */
    private int interpColor(int colors[], float unit) {
        if (unit <= 0) {
            return colors[0];
        }
        if (unit >= 1) {
            return colors[colors.length - 1];
        }

        float p = unit * (colors.length - 1);
        int i = (int) p;
        p -= i;

        int c0 = colors[i];
        int c1 = colors[i + 1];
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);

        return Color.argb(a, r, g, b);
    }

    public void setProgressScale(int color) {
        // Overload that takes a colour: the position comes from findColorScale and is passed to
        // the one-argument setter.
        super.setProgressScale(findColorScale(color));
    }

    /**
     * Reverse of interpColor, scanning neighbouring stops. An exact match with a stop returns its
     * position at once. Otherwise the first pair whose every channel brackets the colour's channel
     * is used, and the colour's fraction inside that pair is added to the pair's start. For
     * example, pair index 2 with fraction 0.5 and ten stops gives 2/9 + 0.5/9, about 0.278. A
     * colour that no pair brackets maps to 0.
     */
    public float findColorScale(int color) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        // 找到color所在的区间
        int index = -1;
        float scale;
        for (int i = 0; i < mColors.length - 1; i++) {
            int preColor = mColors[i];
            int nextColor = mColors[i + 1];

            // 如果等于某一节点的颜色，直接返回
            if (color == preColor) {
                // A stop match returns its evenly spaced position, e.g. i 3 with ten stops gives
                // 3/9.
                scale = (float) i / (mColors.length - 1);
                return scale;
            } else if (color == nextColor) {
                scale = (float) (i + 1) / (mColors.length - 1);
                return scale;
            }

            int pre_a = Color.alpha(preColor);
            int pre_r = Color.red(preColor);
            int pre_g = Color.green(preColor);
            int pre_b = Color.blue(preColor);

            int next_a = Color.alpha(nextColor);
            int next_r = Color.red(nextColor);
            int next_g = Color.green(nextColor);
            int next_b = Color.blue(nextColor);

            if (isValueInside(a, pre_a, next_a) && isValueInside(r, pre_r, next_r)
                    && isValueInside(g, pre_g, next_g) && isValueInside(b, pre_b, next_b)) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            scale = 0;
        } else {
            // 计算color在区间内的比例
            float progress = findColorProgress(color, mColors[index], mColors[index + 1]);
            Log.d(TAG, "progress : %f", progress);
            scale = index / (mColors.length - 1F) + progress * (1 / (mColors.length - 1F));
            Log.d(TAG, "scale : %f", scale);
        }
        return scale;
    }

    private boolean isValueInside(int value, int a, int b) {
        // Inclusive in either order, since a pair of stops can rise or fall in any channel.
        return value >= a && value <= b || value >= b && value <= a;
    }

    private float findColorProgress(int color, int a, int b) {
        float progress_a = getValueProgress(Color.alpha(color), Color.alpha(a), Color.alpha(b));
        float progress_r = getValueProgress(Color.red(color), Color.red(a), Color.red(b));
        float progress_g = getValueProgress(Color.green(color), Color.green(a), Color.green(b));
        float progress_b = getValueProgress(Color.blue(color), Color.blue(a), Color.blue(b));

        // Uses the largest per-channel fraction. A channel that is equal at both stops yields 0
        // and so cannot raise the result.
        return Math.max(Math.max(Math.max(progress_a, progress_r), progress_g), progress_b);
    }

    private float getValueProgress(int value, int a, int b) {
        // Equal ends give 0 instead of dividing by zero.
        return b == a ? 0 : (value - a) / (float) (b - a);
    }

    private int ave(int s, int d, float p) {
        // Rounded channel interpolation: s 200, d 100 and p 0.25 give 200 + round(-25) = 175.
        return s + Math.round(p * (d - s));
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        // Stores only the callers' listener; the superclass keeps this object as its listener.
        mOnSeekBarChangeListener = onSeekBarChangeListener;
    }

    /**
     * 设置一个开关，从而可以设置显示/隐藏的时候有渐变效果
     */
    private class ColorIndicator extends View {
        /**
         * The Scroller serves as an animation clock. Its x runs between 0 and MOVE_DISTANCE over
         * DEFAULT_ANIM_TIME milliseconds, and update divides it into mAnimProgress, which goes
         * from 0 (collapsed onto the thumb) to 1 (fully shown).
         */
        private static final int DEFAULT_ANIM_TIME = 150;
        private static final int MOVE_DISTANCE = 10000;
        private int mRadius = 0;
        private int mLocationX = 0;
        private int mLocationY = 0;
        private Scroller mScroller = new Scroller(getContext(), new DecelerateInterpolator());
        private float mAnimProgress = 0;
        private boolean animing = false;
        private CircleDrawable mCircleDrawable = new CircleDrawable();

        public ColorIndicator(Context context) {
            super(context);
        }

        public void setLocation(int x, int y) {
            mLocationX = x;
            mLocationY = y;
            invalidate();
        }

        public void show() {
            // Starts from the current progress so that a show during a running shrink reverses
            // smoothly; progress 0.4 starts at 4000 and scrolls the remaining 6000.
            int current = (int) (MOVE_DISTANCE * mAnimProgress);
            mScroller.startScroll(current, current, MOVE_DISTANCE - current, MOVE_DISTANCE - current, DEFAULT_ANIM_TIME);
            animing = true;
            invalidate();
        }

        public void dismiss() {
            int current = (int) (MOVE_DISTANCE * mAnimProgress);
            // Runs back to 0 from the current progress over the same duration, however far the
            // grow had got.
            mScroller.startScroll(current, current, 0 - current, 0 - current, DEFAULT_ANIM_TIME);
            animing = true;
            invalidate();
        }

        public void setRadius(int radius) {
            mRadius = radius;
            invalidate();
        }

        /**
         * Runs on each computeScroll while animating. The invalidate asks for another frame, which
         * calls computeScroll again until the Scroller finishes.
         */
        public void update() {
            mAnimProgress = mScroller.getCurrX() / (float) MOVE_DISTANCE;
            invalidate();
            if (animing) {
                invalidate();

            }

            if (mScroller.isFinished()) {
                animing = false;
                // A finished shrink, with progress back to 0, closes the popup, which also gives
                // the thumb its colour again.
                if (Math.abs(mAnimProgress) <= Float.MIN_NORMAL && isColorIndicatorPopupWindowShow) {
                    dismissColorIndicatorPopupWindow();
                }
            }
        }

        public void setColor(int color) {
            mCircleDrawable.setColor(color);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int locationX = mLocationX;
            // At progress 1 the circle sits at mLocationY. At 0 it is moved down by the gap plus
            // half the bar height, which in popup coordinates is the bar's vertical centre where
            // the thumb is drawn.
            int locationY = (int) (mLocationY + (mColorIndicatorLocation + ColorPickSeekBar.this.getHeight() / 2) * (1 - mAnimProgress));
            // The radius shrinks from mRadius to half the thumb height: radius 80, thumb height 40
            // and progress 0.5 give 80 - 60 × 0.5 = 50.
            int radius = (int) (mRadius - (mRadius - getThumbHeight() / 2) * (1 - mAnimProgress));
            mCircleDrawable.setBounds(locationX - radius, locationY - radius, locationX + radius, locationY + radius);
            mCircleDrawable.draw(canvas);
        }

        @Override
        public void computeScroll() {
            super.computeScroll();
            if (animing) {
                // Advances the Scroller to the current time before update reads its x.
                mScroller.computeScrollOffset();
                update();
            }
        }
    }
}
