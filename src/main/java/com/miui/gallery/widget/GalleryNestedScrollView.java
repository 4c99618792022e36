/*
 * A scroll view that tracks whether its content sits at the top or bottom, forwards every scroll
 * offset to an `AddScrollChangeListener`, and reports drag, direction and idle states. `onMeasure`
 * fills `totalHeight` and `viewHeight`, which `onScrollChange` compares with the scroll offset to
 * detect the bottom. When a touch ends, `onTouchEvent` calls `start`, which launches a background
 * thread that samples `getScrollY()`. Each sampled state is posted through a main-looper
 * `Handler`, so listener callbacks run on the main thread.
 */
package com.miui.gallery.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.miui.gallery.util.logger.DefaultLogger;

import miuix.core.widget.NestedScrollView;

/**
 * Registers itself as its own scroll listener, so `bottom` and `top` are updated before the
 * external listener is notified.
 */
public class GalleryNestedScrollView extends NestedScrollView implements NestedScrollView.OnScrollChangeListener {
    public static String TAG = GalleryNestedScrollView.class.getSimpleName();
    /**
     * Sum of the children's measured heights, recomputed on every measure pass.
     */
    public int totalHeight = 0;
    public int viewHeight = 0;
    public boolean bottom = false;
    public boolean top = true;
    public AddScrollChangeListener addScrollChangeListener;
    public OnSizeChangeListener mSizeChangeListener;
    /**
     * These fields are volatile because the UI thread and the polling thread both read and write
     * them.
     */
    public volatile boolean isStart = false;
    public volatile long lastTime;
    public volatile int lastScrollY;
    /**
     * Each `start` replaces this, which makes any older polling loop exit.
     */
    private volatile Thread mPollThread;
    public Handler handler;

    public GalleryNestedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryNestedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollChangeListener(this);
        if (totalHeight <= viewHeight) {
            bottom = true;
        }
        // Lets the polling thread hand its state reports to the main thread.
        handler = new Handler(context.getMainLooper());
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Example: `totalHeight` 2000 and `viewHeight` 800 mark the bottom only at `scrollY` 1200.
        // Content no taller than the view never sets `bottom` here.
        if (totalHeight > viewHeight && totalHeight - viewHeight == scrollY) {
            DefaultLogger.v(TAG, "->onScrollChange = bottom");
            bottom = true;
        } else {
            bottom = false;
        }
        if (getScrollY() <= 0) {
            DefaultLogger.v(TAG, "->onScrollChange = top");
            top = true;
        } else {
            top = false;
        }
        if (addScrollChangeListener != null) {
            addScrollChangeListener.onScrollChange(scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Reset before summing, so repeated measure passes do not accumulate.
        totalHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            totalHeight = totalHeight + view.getMeasuredHeight();
        }
        // The measured height is available right after super.onMeasure, even on the first pass.
        viewHeight = getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                DefaultLogger.v(TAG, "->DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                // Any drag stops the running poll loop, so IDLE or direction reports do not
                // interleave with DRAG.
                isStart = false;
                DefaultLogger.v(TAG, "->DRAGING");
                if (addScrollChangeListener != null) {
                    addScrollChangeListener.onScrollState(ScrollState.DRAG);
                }
                break;
            case MotionEvent.ACTION_UP:
                isStart = true;
                start();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                isStart = true;
                start();
                break;
        }


        // The gesture is always passed on, so normal scrolling and flinging still happen.
        return super.onTouchEvent(event);
    }

    // Polls the scroll position every 50 ms until it stops changing, reporting the scroll state
    public final void start() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop exits when IDLE is reached, when a MOVE clears `isStart`, or when a
                // newer `start` has replaced `mPollThread`.
                while (isStart && mPollThread == Thread.currentThread()) {
                    // `lastTime` starts at 0, so the first check samples immediately and later
                    // samples come more than 50 ms apart.
                    if (System.currentTimeMillis() - lastTime > 50) {
                        int scrollY = getScrollY();
                        ScrollState state;
                        lastTime = System.currentTimeMillis();
                        // Example: `lastScrollY` 100 and `scrollY` 140 give +40, which is
                        // UP_SCROLLING. 140 followed by 140 gives IDLE and ends the loop.
                        if (scrollY - lastScrollY == 0) {
                            isStart = false;
                            state = ScrollState.IDLE;
                            DefaultLogger.v(TAG, "->IDLE");
                        } else if (scrollY - lastScrollY > 0) {
                            state = ScrollState.UP_SCROLLING;
                            DefaultLogger.v(TAG, "->UP SCROLLING");
                        } else {
                            state = ScrollState.DOWN_SCROLLING;
                            DefaultLogger.v(TAG, "->DOWN SCROLLING");
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (addScrollChangeListener != null) {
                                    addScrollChangeListener.onScrollState(state);
                                }
                            }
                        });
                        lastScrollY = scrollY;
                    }
                }
            }
        });
        // Set before the thread starts, so the loop's identity check succeeds from its first
        // iteration.
        mPollThread = thread;
        thread.start();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mSizeChangeListener != null) {
            mSizeChangeListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public enum ScrollState {
        DRAG,
        UP_SCROLLING,
        DOWN_SCROLLING,
        IDLE
    }


    public interface OnSizeChangeListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    public interface AddScrollChangeListener {
        void onScrollState(ScrollState state);

        void onScrollChange(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
}
