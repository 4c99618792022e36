/*
 * A ListView that keeps a private-entry header above its first row and reveals it as the user
 * drags down while the top of the list is showing. The header is built once after inflation, sized
 * to a fraction of the list height whenever the size changes, and hidden by a negative top
 * padding. onTouchEvent follows one active pointer, turns its travel into a damped offset through
 * scaleOverScrollDeltaY, and sets the header padding to minus its height plus that offset. Each
 * change goes to the ScrolledListener and the private view, and up or cancel resets the offset to
 * zero.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.miui.gallery.R;

public final class AlbumPageListView extends ListView {
    private LinearLayout mHeaderView;

    private AlbumPagePrivateView mPrivateView;
    /**
     * When false, onTouchEvent skips all pull tracking and hands events straight to ListView.
     */
    private boolean mHasPrivateEntry = true;

    private int mDownY = -1;
    /**
     * True from the down or first move that starts a pull at the top, until up or cancel.
     */
    private boolean mIsRecorded;
    private int mHeaderViewHeight = 0;
    private float mHeaderViewHeightPercent;

    private ScrolledListener mScrolledListener;

    /**
     * Id of the pointer whose Y drives the pull, or -1 when none is tracked.
     */
    private int mActivePointerId = -1;
    /**
     * Last Y of the active pointer; each move measures its delta from here.
     */
    private int mScaleMotionY = 0;
    /**
     * Accumulated damped pull offset in pixels; the header is exposed only while it is positive.
     */
    private int mScaleOffset = 0;
    /**
     * Fractional pixels left over by scaleOverScrollDeltaY, carried into the next move.
     */
    private float mScaleScrollY = 0;

    public AlbumPageListView(Context context) {
        super(context);
    }

    public AlbumPageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initHeaderView();
    }

    private void initHeaderView() {
        // The list is passed as parent only so layout params resolve; the header is added
        // separately below.
        mHeaderView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.album_page_private_head, this, false);
        mPrivateView = (AlbumPagePrivateView) mHeaderView.findViewById(R.id.private_view);
        mPrivateView.setBackgroundResId(R.drawable.private_lock_icon);
        mPrivateView.setBackgroundColor(getResources().getColor(R.color.top_bar_background));
        mHeaderViewHeightPercent = getResources().getFraction(R.fraction.private_entry_view_height_percent, 1, 1);
        // Added as a non-selectable header with no data object.
        this.addHeaderView(mHeaderView, null, false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are skipped so the header never gets a zero height.
        if (w > 0 && h > 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mPrivateView.getLayoutParams();
            // Example: a list 1000 px tall with a fraction of 0.3 gives a 300 px header and a top
            // padding of -299, leaving a one-pixel sliver.
            mHeaderViewHeight = (int) (getHeight() * mHeaderViewHeightPercent);
            layoutParams.height = mHeaderViewHeight;
            mPrivateView.setLayoutParams(layoutParams);
            mHeaderView.setPadding(0, mHeaderViewHeight * -1 + 1, 0, 0);
        }
    }

    public void enablePrivateEntry(boolean enable) {
        mHasPrivateEntry = enable;
    }

    public void setScrolledListener(ScrolledListener listener) {
        mScrolledListener = listener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            if (mScrolledListener != null) {
                // Reports the view's current scroll value together with the header height when
                // focus is lost.
                mScrolledListener.onScrolled(mScrollY, mHeaderViewHeight);
            }
        }
    }

    private void onPrivateViewScroll(int scrollDelta) {
        if (mScrolledListener != null) {
            mScrolledListener.onScrolled(scrollDelta, mHeaderViewHeight);
        }
        if (mPrivateView != null) {
            mPrivateView.onScroll(scrollDelta);
        }
    }

    private boolean isTopVisible() {
        return getFirstVisiblePosition() == 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mHasPrivateEntry) {
            return super.onTouchEvent(ev);
        }

        int currentY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mIsRecorded && isTopVisible() && mHasPrivateEntry) {
                    mDownY = (int) ev.getY(0);
                    mScaleMotionY = mDownY;
                    mScaleOffset = 0;
                    mIsRecorded = true;
                    mActivePointerId = ev.getPointerId(0);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A new finger takes over, and its Y becomes the baseline so the offset does not
                // jump.
                mActivePointerId = -1;
                if (mIsRecorded) {
                    int index = ev.getActionIndex();
                    mActivePointerId = ev.getPointerId(index);
                    mScaleMotionY = (int) ev.getY(index);
                }
                break;

            case MotionEvent.ACTION_MOVE: {
                // A drag that began below the top starts recording on the first move once row 0 is
                // visible.
                if (!mIsRecorded && isTopVisible()) {
                    if (mHasPrivateEntry) {
                        int pointIdx = ev.findPointerIndex(mActivePointerId);
                        // If the tracked pointer is gone, pointer index 0 takes over.
                        if (pointIdx == -1) {
                            pointIdx = 0;
                            mActivePointerId = ev.getPointerId(pointIdx);
                        }
                        mDownY = (int) ev.getY(pointIdx);
                        mScaleMotionY = mDownY;
                        mScaleOffset = 0;
                        mIsRecorded = true;
                    }
                } else {
                    if (mIsRecorded) {
                        int pointIdx = ev.findPointerIndex(mActivePointerId);
                        if (pointIdx == -1) {
                            pointIdx = 0;
                            mActivePointerId = ev.getPointerId(pointIdx);
                        }
                        currentY = (int) ev.getY(pointIdx);
                        mScaleOffset += scaleOverScrollDeltaY(currentY - mScaleMotionY, mScaleOffset);

                        if (mScaleOffset > 0) {
                            // Pins the list at its first row while the header grows.
                            setSelection(0);
                            mHeaderView.setPadding(0, -mHeaderViewHeight + mScaleOffset, 0, 0);
                            if (mHasPrivateEntry) {
                                onPrivateViewScroll(mScaleOffset);
                            }
                        }
                        mScaleMotionY = currentY;
                    }
                }
                break;

            }
            case MotionEvent.ACTION_POINTER_UP: {
                if (mIsRecorded) {
                    int pointIdx = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int pointerId = ev.getPointerId(pointIdx);
                    if (pointerId == mActivePointerId) {
                        // The lifted pointer hands control to the other one: index 0 passes to 1,
                        // any other index passes to 0.
                        int newPointerIndex = pointIdx == 0 ? 1 : 0;
                        mActivePointerId = ev.getPointerId(newPointerIndex);
                        mScaleMotionY = (int) ev.getY(newPointerIndex);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsRecorded = false;
                mScaleScrollY = 0;
                mScaleOffset = 0;
                // Hides the header fully and reports a zero offset.
                mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);
                if (mHasPrivateEntry) {
                    onPrivateViewScroll(0);
                }
                break;
            default:
                break;
        }
        // Every event still reaches ListView, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    // Damps the over-scroll movement: the further it is pulled, the less each pixel of finger motion counts.
    // The fractional remainder is carried over in mScaleScrollY.
    private int scaleOverScrollDeltaY(int deltaY, int overScrollY) {
        int abs = Math.abs(deltaY);
        // The sign of deltaY as -1, 0 or 1; with a zero delta the loop is skipped and only the
        // carry is returned.
        int result = (int) (1.0f * Math.signum(deltaY));
        float temp = 0;
        for (int i = 0; i < abs; i++) {
            // The divisor rises with the damped position p as 98*(p/2000)^3 + 2, so at p=0 a pixel
            // counts 0.5 and at p=2000 only 0.01.
            float ds = (float) Math.pow(Math.abs(overScrollY + mScaleScrollY + temp) / 2000.0f, 3) * 98.0f + 2.0f;
            float eps = result / ds;
            // A step under 0.001 means the divisor is above 1000, which happens near p of 4335 px,
            // so the offset stops growing there.
            if (Math.abs(eps) < 1e-3) {
                break;
            }
            temp += eps;
        }
        // The cast truncates toward zero: a carry of 0.3 plus 5.4 returns 5 and keeps 0.7.
        int deltaY2 = (int) (mScaleScrollY + temp);
        mScaleScrollY = mScaleScrollY + temp - deltaY2;
        return deltaY2;

    }

    public interface ScrolledListener {
        /**
         * scrollY is the current pull offset and maxScrollY is the header height.
         */
        void onScrolled(int scrollY, int maxScrollY);
    }
}
