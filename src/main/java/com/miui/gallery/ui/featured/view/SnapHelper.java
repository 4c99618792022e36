package com.miui.gallery.ui.featured.view;

import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.util.ResourceUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.controller.FolmeState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;
import miuix.animation.property.FloatProperty;
import miuix.animation.property.IntValueProperty;

/**
 * Provides snapping and fling functionality to a RecyclerView,
 * supporting dynamic item decoration paddings and snapping to item start positions.
 */
public class SnapHelper {

    public final float mMinVisibleChange = 1f; // Minimum visible change threshold for animation

    // Motion thresholds and state
    public FolmeState mFolmeState;                // Folme animation controller
    public float mFriction = 0.61904764f;         // Custom friction coefficient
    public float mDamping = 1.0f;                 // Spring damping coefficient
    public float mResponse = 0.4f;                // Spring response
    public float mVelocityThreshold = 600.0f;     // Velocity threshold to trigger fling
    public float mDensity;                         // Screen density for pixel conversion
    public int mDownX;                              // Initial downX position
    public int mLastX;                              // Last touch X position
    public boolean mIsBeingDragged = false;        // Is user currently dragging
    public boolean mIsLTR;                          // Left-to-right layout direction
    public int mFirstChildWidth;                    // Width of first item
    public int mSecondChildWidth;                   // Width of second item
    public int mItemWidth;                          // Calculated item width including padding

    public WeakReference<RecyclerView> mRecyclerViewRef; // RecyclerView reference
    public FloatProperty mProperty;                 // Animation property descriptor
    public VelocityTracker mVelocityTracker;        // VelocityTracker for touch velocity
    public int mLastPosition = 0;                   // Last scroll offset position
    public int mCurrentPosition = Integer.MAX_VALUE;// Current scroll offset position

    public AnimState mFollowAnimState = new AnimState(); // State for following finger
    public int mMin;                                // Minimum scroll offset
    public int mMax;                                // Maximum scroll offset
    public boolean isScrolling = false;            // Whether user is scrolling
    public boolean mOutBounds = false;             // Flag indicating out-of-bounds
    public int mHorizontalOffset = 0;              // Horizontal offset for invalidation
    public final int SPRING_BACK_FRICTION = 350; // Elastic overscroll extent in dp

    public int mItemDecorationPadding;             // Dynamic horizontal padding between items
    public Method mSetScrollStateMethod = null;    // Reflection method for state change

    /**
     * Constructor
     * @param recyclerView target RecyclerView instance
     */
    public SnapHelper(RecyclerView recyclerView) {
        // A weak reference, so every entry point returns early once the RecyclerView is gone.
        mRecyclerViewRef = new WeakReference<>(recyclerView);
        mDensity = recyclerView.getContext().getResources().getDisplayMetrics().density;
        mFolmeState = (FolmeState) Folme.useValue(new Object[]{this});

        // Create animation property for X scroll offset
        mProperty = new IntValueProperty("scrollX", 1f) {

            @Override
            public void setIntValue(Object object, int value) {
                RecyclerView view = mRecyclerViewRef.get();
                if (view == null) {
                    return;
                }

                int tmpMin = mMin;
                int tmpMax = mMax;

                // Only the part of a move inside [mMin, mMax] scrolls the view; the rest is kept
                // as mHorizontalOffset and shown by invalidating.
                mCurrentPosition = value;
                int delta = mCurrentPosition - mLastPosition;
                // Only the part of the move that lies inside the bounds scrolls the view
                if (mCurrentPosition < tmpMin && mLastPosition > tmpMin) {
                    // Crossing from inside to left outside: jump to left boundary
                    view.scrollBy(tmpMin - mLastPosition, 0);
                } else if (mCurrentPosition > tmpMax && mLastPosition < tmpMax) {
                    // Crossing from inside to right outside: jump to right boundary
                    view.scrollBy(tmpMax - mLastPosition, 0);
                } else if (mCurrentPosition > tmpMin && mLastPosition < tmpMin) {
                    // Crossing from left outside to inside
                    view.scrollBy(mCurrentPosition - tmpMin, 0);
                } else if (mCurrentPosition < tmpMax && mLastPosition > tmpMax) {
                    // Crossing from right outside to inside
                    view.scrollBy(mCurrentPosition - tmpMax, 0);
                } else if (mCurrentPosition >= tmpMin && mCurrentPosition <= tmpMax
                        && mLastPosition >= tmpMin && mLastPosition <= tmpMax) {
                    // Inside bounds
                    view.scrollBy(delta, 0);
                    mHorizontalOffset = 0;
                }


                // Handle out-of-bounds for horizontal offset
                if (mCurrentPosition < tmpMin || mCurrentPosition > tmpMax) {
                    if (mCurrentPosition < tmpMin) {
                        // Positive when past the left bound, negative past the right, e.g. mMin 0
                        // at position -30 gives 30.
                        mHorizontalOffset = tmpMin - mCurrentPosition;
                    } else {
                        mHorizontalOffset = tmpMax - mCurrentPosition;
                    }
                    view.invalidate();
                } else if (mHorizontalOffset != 0) {
                    // Back inside the bounds: clear the leftover overscroll shift
                    mHorizontalOffset = 0;
                    view.invalidate();
                }

                // The next frame's delta is measured from here, so this must run after every
                // scroll above.
                mLastPosition = mCurrentPosition;
            }

            @Override
            public int getIntValue(Object object) {
                return mCurrentPosition;
            }
        };

        // The padding is read only here, so a configuration change does not refresh it.
        mItemDecorationPadding = ResourceUtils.getDimentionPixelsSize(R.dimen.featured_child_column_spacing);
    }

    /**
     * Handle touch events to implement snap scrolling.
     * @param ev MotionEvent
     * @return false if the RecyclerView is gone; true otherwise
     */
    public boolean onTouchEvent(MotionEvent ev) {
        RecyclerView recyclerView = mRecyclerViewRef.get();
        if (recyclerView == null) {
            return false;
        }

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        int action = ev.getAction();

        // Initialize construct data
        updateConstructData();

        // Integer.MAX_VALUE marks an offset never seeded; the first touch seeds it from mMin in
        // LTR or mMax in RTL, and the constructor and onConfigurationChanged keep that marker
        // intact.
        if (mCurrentPosition == Integer.MAX_VALUE) {
            mCurrentPosition = mIsLTR?mMin:mMax;
            mLastPosition = mCurrentPosition;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isScrolling) {
                    // Beginning of scroll to get the position
                    isScrolling = true;
                    // Dragging starts on the first MOVE, not on DOWN, and that event only seeds
                    // the position; its movement is not applied.
                    mLastX = mDownX = (int) ev.getX();
                    mIsBeingDragged = false;
                    // Start follow animation from current scroll offset
                    if(mIsLTR){
                        mCurrentPosition = recyclerView.computeHorizontalScrollOffset();
                        mLastPosition = mCurrentPosition;
                    }else {
                        // RTL offsets are measured at the right edge of the viewport, so the view
                        // width is added and the result kept within mMax.
                        mCurrentPosition = Math.min(recyclerView.computeHorizontalScrollOffset()+recyclerView.getWidth(),mMax);
                        mLastPosition = mCurrentPosition;
                    }
                    mFollowAnimState.add(mProperty, mCurrentPosition, new long[]{4});
                    mFolmeState.resetTo(mFollowAnimState);
                    // Mark the RecyclerView as being dragged
                    setScrollState(mRecyclerViewRef.get(), RecyclerView.SCROLL_STATE_DRAGGING);
                    return true;
                }

                // Finger moving left gives a positive delta, e.g. last x 200 and now 180 gives +20
                // px.
                int deltaX = (int) (mLastX - ev.getX());
                int distance = deltaX;
                int touchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
                if (!mIsBeingDragged && Math.abs(distance) > touchSlop) {
                    mIsBeingDragged = true;
                }

                // Follow finger movement
                mCurrentPosition += distance;

                // elastic range
                int extent = (int) (mDensity * SPRING_BACK_FRICTION);
                // The drag may overshoot each bound by density * 350 px, e.g. 1050 px at density
                // 3.
                mCurrentPosition = Math.max(mCurrentPosition, mMin - extent);
                mCurrentPosition = Math.min(mCurrentPosition, mMax + extent);

                mLastX = (int) ev.getX();
                mFollowAnimState.add(mProperty, mCurrentPosition);
                mFolmeState.setTo(mFollowAnimState);
                // Units of 1000 give pixels per second, the unit mVelocityThreshold is compared
                // in.
                mVelocityTracker.computeCurrentVelocity(1000);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // startFling reads the tracker's velocity, so it must run before the tracker is
                // cleared.
                startFling();
                mVelocityTracker.clear();
                isScrolling = false;
                break;
            default:
                break;
        }
        return true;
    }

    public final void startFling() {
        mLastPosition = mCurrentPosition ;
        // A zero width means nothing was measured yet; this also keeps the division below from
        // failing.
        if(mItemWidth == 0){
            return;
        }
        // Negated because the offset grows as the finger moves left.
        float xVelocity = -mVelocityTracker.getXVelocity();
        // The running animation's velocity wins; touch velocity is used only when the animation
        // has none.
        double velocity = mFolmeState.getTarget().getVelocity(mProperty);
        // Fall back to the touch velocity when the animation has none
        if (velocity == 0) {
            velocity = xVelocity;
        }
        // Update final velocity (pixels/sec)
        mFolmeState.getTarget().setVelocity(mProperty, velocity);

        float velocityF = (float) velocity;

        float distance = predictDistance(velocityF, mProperty, mFriction, mVelocityThreshold);
        int targetPos = (int)(mCurrentPosition + distance);
        // At a bound with no predicted glide, nothing would move, so no animation starts.
        if(mCurrentPosition == mMax || mCurrentPosition == mMin){
            // If at boundary and no scroll, skip fling snap
            if(distance == 0f){
                setScrollState(mRecyclerViewRef.get(), RecyclerView.SCROLL_STATE_IDLE);
                return;
            }
        }
        // Integer division truncates toward zero, so a negative target never rounds up; the clamp
        // below pulls it back to mMin.
        int currentItemIndex = targetPos / mItemWidth;
        int offset = 0;
        // Rounds to the nearer item, e.g. width 300 and target 1080 gives index 3, remainder 180 >
        // 150, so the snap goes to 1200 before the padding shift.
        if (targetPos % mItemWidth > mItemWidth /2){
            offset = mItemWidth;
        }

        if(mIsLTR){
            offset -= mItemDecorationPadding;
        }else{
            offset += mItemDecorationPadding;
        }
        int finalPos = currentItemIndex * mItemWidth + offset;

        // Taken before clamping, so it records whether the raw snap target fell outside the range.
        mOutBounds = finalPos < mMin || finalPos > mMax;
        finalPos = Math.max(mMin, finalPos);
        finalPos = Math.min(mMax, finalPos);

        float finalFriction = getFrictionTo(velocityF, mCurrentPosition, mProperty, finalPos, mVelocityThreshold);
        if(mOutBounds){
            // Out of range, the friction is capped at mFriction; a -1 from getFrictionTo stays -1
            // and still selects the spring.
            finalFriction = Math.min(finalFriction, mFriction);
        }

        final AnimConfig outBoundConfig = new AnimConfig()
                .setEase(-2, mDamping, mResponse)
                .setFromSpeed(velocityF)
                .addListeners(new TransitionListener() {
                    @Override
                    public void onComplete(Object toTag) {
                        setScrollState(mRecyclerViewRef.get(), RecyclerView.SCROLL_STATE_IDLE);
                    }
                });

        final AnimState toState = new AnimState().add(mProperty, finalPos, new long[]{4});
        final AnimConfig inBoundConfig = new AnimConfig()
                .setEase(-4, finalFriction)
                .addListeners(new TransitionListener() {
                    @Override
                    public void onUpdate(Object toTag, Collection<UpdateInfo> update) {
                        super.onUpdate(toTag, update);
                        UpdateInfo info = UpdateInfo.findBy(update, mProperty);
                        if (info == null) {
                            return;
                        }

                        if (info.getFloatValue() <= mMax && info.getFloatValue() >= mMin) {
                            return;
                        }

                        // Once the glide leaves [mMin, mMax], it is handed over to the spring so
                        // it settles at the clamped target.
                        mFolmeState.to(toState, outBoundConfig);
                    }

                    @Override
                    public void onCancel(Object toTag) {
                        mOutBounds = false;
                    }

                    @Override
                    public void onComplete(Object toTag) {
                        mOutBounds = false;
                        setScrollState(mRecyclerViewRef.get(), RecyclerView.SCROLL_STATE_IDLE);
                    }
                });

        // The spring handles slow flings, missing friction, and starts at or past a bound; only
        // fast in-range flings glide.
        if (Math.abs(velocity) < mVelocityThreshold || finalFriction <= 0 || mCurrentPosition <= mMin || mCurrentPosition >= mMax) {
            mFolmeState.to(toState, outBoundConfig);
        } else {
            mFolmeState.to(toState, inBoundConfig);
        }

        // Mark the RecyclerView as settling while the fling runs
        setScrollState(mRecyclerViewRef.get(), RecyclerView.SCROLL_STATE_SETTLING);
    }

    public final void updateConstructData() {
        RecyclerView recyclerView = mRecyclerViewRef.get();
        if (recyclerView == null) {
            return;
        }

        // Layout direction is re-read on every touch, so a direction change takes effect on the
        // next event.
        mIsLTR = recyclerView.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR;

        RecyclerView.ViewHolder firstViewHolder = recyclerView.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder secondViewHolder = recyclerView.findViewHolderForAdapterPosition(1);
        View firstChild = null;
        if (firstViewHolder != null) {
            firstChild = firstViewHolder.itemView;
        }
        View secondChild = null;
        if (secondViewHolder != null) {
            secondChild = secondViewHolder.itemView;
        }
        // A holder that is not bound leaves the previous width in place rather than zeroing it.
        if (firstChild != null) {
            mFirstChildWidth = firstChild.getWidth();
        }

        if (secondChild != null) {
            mSecondChildWidth = secondChild.getWidth();
        }

        if (recyclerView.getAdapter() == null) {
            return;
        }

        int totalCount = recyclerView.getAdapter().getItemCount();

        // Equal widths mean uniform items; otherwise the first item is taken to differ and the
        // rest use the second item's width.
        if (mFirstChildWidth == mSecondChildWidth) {
            mItemWidth = mFirstChildWidth + mItemDecorationPadding;
            if (isGridLayout(recyclerView)) {
                // For a grid, the range counts columns, not items.
                totalCount = getGridLayoutWidthCount(totalCount, getSpanCount(recyclerView));
            }

            if (mIsLTR) {
                mMin = -mItemDecorationPadding;
                // E.g. 10 items 300 wide with padding 20 in a 1000 px view: item width 320, mMax =
                // 3200 - 1000 + 20 = 2220, mMin = -20.
                mMax = totalCount * mItemWidth - recyclerView.getWidth() + mItemDecorationPadding;
                mMax = Math.max(mMax, 0);
            } else {
                mMin = Math.min(recyclerView.getWidth(),totalCount * mItemWidth + mItemDecorationPadding);
                mMax = totalCount * mItemWidth + mItemDecorationPadding;
            }
        } else {
            mItemWidth = mSecondChildWidth + mItemDecorationPadding;
            if (mIsLTR) {
                // E.g. first 500, second 300, padding 20 gives 320 - 520 - 20 = -220.
                mMin = mItemWidth - (mFirstChildWidth + mItemDecorationPadding) - mItemDecorationPadding;
                mMax = (totalCount - 1) * mItemWidth - recyclerView.getWidth() + mFirstChildWidth + mItemDecorationPadding + mItemDecorationPadding;
                mMax = Math.max(mMax, 0);
            } else {
                mMin = Math.min(recyclerView.getWidth(),(totalCount - 1) * mItemWidth + mFirstChildWidth + mItemDecorationPadding + mItemDecorationPadding);
                mMax = (totalCount - 1) * mItemWidth + mFirstChildWidth + mItemDecorationPadding + mItemDecorationPadding;
            }
        }
    }

    public final int getGridLayoutWidthCount(int count, int span) {
        if (span <= 0) {
            span = 1;
        }
        // Ceiling division, e.g. 10 items in 3 rows gives 4 columns; a span of zero or less counts
        // as 1.
        return (count + span - 1) / span;
    }

    public final boolean isGridLayout(RecyclerView recyclerView) {
        return recyclerView.getLayoutManager() instanceof GridLayoutManager;
    }

    public final int getSpanCount(RecyclerView recyclerView) {
        // The cast holds only after isGridLayout returned true, as it does at its one call site.
        return ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
    }

    /**
     * Predict final distance for given velocity and friction.
     * @param initialV initial velocity
     * @param property animation property
     * @param frictionVal friction coefficient
     * @param vThreshold velocity threshold
     * @return predicted distance
     */
    public float predictDistance(float initialV, FloatProperty property, float frictionVal, float vThreshold) {
        float tick = property.getMinVisibleChange();
        // The stop threshold takes the sign of the velocity and the size of the property's minimum
        // visible change.
        float thresh = initialV * tick < 0 ? -tick : tick;
        float totalTime = getPredict(initialV, frictionVal) - getPredict(thresh, frictionVal);
        return Math.abs(initialV) < vThreshold ? 0 : totalTime;
    }

    /**
     * Compute required friction to reach a target position.
     * @param initialV initial velocity
     * @param fromV current position
     * @param property animation property
     * @param toV target position
     * @param vThreshold velocity threshold
     * @return required friction
     */
    public float getFrictionTo(float initialV, float fromV, FloatProperty property, float toV, float vThreshold) {
        float tick = property.getMinVisibleChange();
        float thresh = initialV * tick < 0 ? -tick : tick;
        float deltaV = initialV - thresh;
        float destDist = toV - fromV;
        // -1 means no usable friction: the fling is too slow or points away from the target;
        // startFling then uses the spring.
        if (Math.abs(initialV) < vThreshold || initialV * destDist <= 0) {
            return -1;
        }
        // The friction that makes the glide stop at toV, e.g. velocity 3000, threshold step 1,
        // distance 1000 gives 2999 / 4200 ≈ 0.714.
        return (float) (-deltaV / destDist / -4.2);
    }

    /**
     * Predict the distance travelled until the velocity decays under friction.
     * @param initialV initial velocity
     * @param frictionVal friction coefficient
     * @return predicted travel distance
     */
    public static float getPredict(float initialV, float frictionVal) {
        // Glide distance is v / (4.2 * friction); with the default friction that divisor is 2.6,
        // so 3000 px/s gives about 1154 px.
        return -initialV / (-4.2f * frictionVal);
    }

    /**
     * Call this when device configuration (e.g., orientation) changes.
     */
    public void onConfigurationChanged() {
        RecyclerView recyclerView = mRecyclerViewRef.get();
        if (recyclerView == null) {
            return;
        }
        // Waiting for pre-draw lets the new layout be measured before the range is recomputed.
        recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Remove listener to avoid repeated calls
                recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                updateConstructData();
                // The unseeded marker is left alone; a seeded offset is clamped into the new
                // range.
                if (mCurrentPosition != Integer.MAX_VALUE) {
                    mCurrentPosition = Math.max(mCurrentPosition, mMin);
                    mCurrentPosition = Math.min(mCurrentPosition, mMax);
                    mLastPosition = mCurrentPosition;
                }
                return true;
            }
        });
    }

    public final void setScrollState(RecyclerView recyclerView, int state) {
        if (recyclerView == null) {
            return;
        }

        // The lookup is cached; after a failure it is retried on every call and the state change
        // is skipped.
        if (mSetScrollStateMethod == null) {
            try {
                Class<?>[] clsArgs = new Class[1];
                clsArgs[0] = int.class;
                mSetScrollStateMethod = RecyclerView.class.getDeclaredMethod("setScrollState", clsArgs);
            } catch (NoSuchMethodException e) {
                Log.e("SnapHelper", "get setScrollState method failed." + e.toString());
            }
        }
        if (mSetScrollStateMethod == null) {
            return;
        }
        try {
            mSetScrollStateMethod.setAccessible(true);
            mSetScrollStateMethod.invoke(recyclerView, state);
        } catch (IllegalAccessException | InvocationTargetException e) {
            Log.e("SnapHelper", "set scroll state failed.");
        }
    }
}
