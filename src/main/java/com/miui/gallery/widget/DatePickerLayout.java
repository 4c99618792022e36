/*
 * Shows a floating day picker with previous and next buttons and a day label, and slides it off
 * screen and back. Button taps go to a single observer as -1 or 1. The status and preStatus fields
 * track only the animated path. hideButtonByAnim slides the view down and, once that finishes,
 * always calls showButtonByAnim, which slides it back to its layout top after a delay. showButton
 * and hideButton switch visibility directly and leave status unchanged.
 */
package com.miui.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.util.ScreenUtils;
import com.miui.gallery.util.anim.FolmeUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.Observer;

import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.property.ViewProperty;

public class DatePickerLayout extends RoundedRelativeLayout {
    public VisibleState status;
    public VisibleState preStatus;
    public TextView mDayView;
    public Observer mClickObserver;
    public View mPreButton;
    public View mNextButton;
    public Runnable mShowRunnable;

    public DatePickerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatePickerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the layout into this view and wires both buttons. Under RTL the icon backgrounds
     * are swapped, so the previous icon gets the time_next_btn drawable and the next icon gets
     * time_back_btn.
     */
    public final void init(Context context) {
        View root = View.inflate(context, R.layout.floating_time_picker, this);
        mPreButton = root.findViewById(R.id.preDay);
        mPreButton.setOnClickListener((View v) -> {
            if (mClickObserver != null) {
                // The observable argument is always null, so only the step carries information: -1
                // for the previous day and 1 for the next.
                mClickObserver.update(null, -1);
            }
        });
        mNextButton = root.findViewById(R.id.nextDay);
        mNextButton.setOnClickListener((View v) -> {
            if (mClickObserver != null) {
                mClickObserver.update(null, 1);
            }
        });
        mDayView = root.findViewById(R.id.current_day);
        if (ScreenUtils.isRtl(context)) {
            ImageView preIcon = root.findViewById(R.id.preDay_icon);
            preIcon.setBackground(context.getResources().getDrawable(R.drawable.time_next_btn));
            ImageView nextIcon = root.findViewById(R.id.nextDay_icon);
            nextIcon.setBackground(context.getResources().getDrawable(R.drawable.time_back_btn));
        }
    }

    public void updateDayView(String day) {
        if (mDayView != null) {
            mDayView.setText(day);
        }
    }

    /**
     * Replaces any earlier observer, so only one receives clicks; passing null makes the buttons
     * do nothing.
     */
    public void addObserver(Observer clickObserver) {
        mClickObserver = clickObserver;
    }

    /***
     * 主要是处理悬浮在底部的时间选择，针对几种场景处理
     * 1. 如果当前按钮已经显示，应该忽略
     * 2. 如果当前按钮处于消失动画过程中，应该让这次动画结束，然后刷新界面
     * 3. 如果当前按钮处于隐藏状态，执行显示动画
     * */
    public long mCancelTimeWhenDelay;//如果是包含延迟的操作，保存当时操作的时间
    public int mOriginDelayTime;//如果是包含延迟的操作，保存操作所需的耗时
    /**
     * Set when a delayed show arrives during a hide; the hide's onComplete acts on it and then
     * clears it.
     */
    public boolean afterAnimTrigger;
    public Runnable mShowWithAnimRunnable;

    /**
     * status starts as null, so the first call is never ignored. A zero delay during a hide is not
     * deferred; it reposts the show at once.
     */
    public void showButtonByAnim(int delay) {
        DefaultLogger.d("DatePickerLayout", "showButtonByAnim");
        if (status == VisibleState.SHOW) {
            DefaultLogger.d("DatePickerLayout", "showButtonByAnim -> Ignore case");
            return;
        } else if (delay > 0 && status == VisibleState.ANIMATING_HIDE) {//当前在hide动画过程中，等待动画完成再执行
            DefaultLogger.d("DatePickerLayout", "showButtonByAnim -> Interrupt case");
            mCancelTimeWhenDelay = System.currentTimeMillis();
            mOriginDelayTime = delay;
            afterAnimTrigger = true;
            return;
        }
        // The runnable and its listener are built once and then reused, so the delay used inside
        // onComplete is the one from the call that built them. Later calls cancel the pending post
        // and repost it, which keeps at most one show queued.
        if (mShowWithAnimRunnable == null) {
            DatePickerLayout aniView = this;
            mShowWithAnimRunnable = new Runnable() {
                @Override
                public void run() {
                    // Read when the runnable runs, not when it is posted, so the target is the
                    // layout top at the moment the slide starts.
                    final int switchViewTop = getTop();
                    AnimState fromState = null;
                    AnimState toState = new AnimState().add(ViewProperty.Y, switchViewTop);
                    FolmeUtil.setStateAnim(aniView, fromState, toState, null, new TransitionListener() {
                        @Override
                        public void onBegin(Object toTag) {
                            super.onBegin(toTag);
                            preStatus = status;
                            status = VisibleState.ANIMATING_SHOW;
                            DefaultLogger.d("DatePickerLayout", "showButtonByAnim -> onBegin");
                        }

                        @Override
                        public void onComplete(Object toTag) {
                            super.onComplete(toTag);
                            // If a relayout moved the view during the slide, the Y it reached is
                            // stale, so another show is queued. status still becomes SHOW just
                            // after, and the queued run's onBegin switches it back to
                            // ANIMATING_SHOW.
                            if (switchViewTop != getTop()) {
                                DefaultLogger.d("DatePickerLayout", "showButtonByAnim -> repeat");
                                showButtonByAnim(delay);
                            }
                            status = VisibleState.SHOW;
                            DefaultLogger.d("DatePickerLayout", "showButtonByAnim -> onComplete");
                        }

                        @Override
                        public void onCancel(Object toTag) {
                            super.onCancel(toTag);
                            // Snaps to the layout top so that a cancelled show does not leave the
                            // view partway.
                            setY(getTop());
                            status = preStatus;
                            DefaultLogger.d("DatePickerLayout", "showButtonByAnim -> onCancel, status now: " + status);
                        }

                    });
                }
            };
        } else {
            removeCallbacks(mShowWithAnimRunnable);
        }
        postDelayed(mShowWithAnimRunnable, delay);

    }

    public void hideButtonByAnim() {
        DefaultLogger.d("DatePickerLayout", "hideButtonByAnim");
        if (status == VisibleState.HIDE) {
            DefaultLogger.d("DatePickerLayout", "hideButtonByAnim -> Ignore case");
            return;
        }
        int marginBottom = getResources().getDimensionPixelOffset(R.dimen.take_pic_button_margin_bottom);
        AnimState fromState = null;
        // The target Y lies two margins below the layout bottom. For example, a bottom of 1800 and
        // a margin of 60 give a Y of 1920.
        AnimState toState = new AnimState().add(ViewProperty.Y, getBottom() + marginBottom * 2);
        FolmeUtil.setStateAnim(this, fromState, toState, null, new TransitionListener() {
            @Override
            public void onBegin(Object toTag) {
                super.onBegin(toTag);
                preStatus = status;
                status = VisibleState.ANIMATING_HIDE;
                DefaultLogger.d("DatePickerLayout", "hideButtonByAnim -> onBegin");
            }

            @Override
            public void onComplete(Object toTag) {
                super.onComplete(toTag);
                status = VisibleState.HIDE;
                DefaultLogger.d("DatePickerLayout", "hideButtonByAnim -> onComplete");
                if (afterAnimTrigger) {
                    // Deducts the time spent waiting for the hide. For example, a 1000 ms delay
                    // requested 300 ms before this point leaves 700. If the wait outlasted the
                    // delay, the result is negative and is clamped to 0.
                    int newDelay = mOriginDelayTime - (int) (System.currentTimeMillis() - mCancelTimeWhenDelay);
                    showButtonByAnim(newDelay < 0 ? 0 : newDelay);
                    afterAnimTrigger = false;
                    DefaultLogger.d("DatePickerLayout", "hideButtonByAnim -> Interrupt case");
                } else {
                    // Otherwise a completed hide schedules a show 1000 ms later.
                    showButtonByAnim(1000);
                }
            }

            @Override
            public void onCancel(Object toTag) {
                super.onCancel(toTag);
                // Restores the state from before this hide began, so a later show is not deferred
                // by a stale ANIMATING_HIDE.
                status = preStatus;
                DefaultLogger.d("DatePickerLayout", "hideButtonByAnim -> onCancel, status now: " + status);
            }
        });
    }

    public void showButton() {
        if (mShowRunnable == null) {
            // Acts only if the view is still GONE when this fires. It first resets Y to the layout
            // top, removing any offset left by the animated hide.
            mShowRunnable = () -> {
                if (getVisibility() == View.GONE) {
                    setY(getTop());
                    DefaultLogger.d("DatePickerLayout", "showButton");
                    setVisibility(View.VISIBLE);
                }
            };
        }
        // Each call posts again without removing earlier posts; removeCallbacks in hideButton
        // drops every pending copy.
        postDelayed(mShowRunnable, 500);
    }

    public void hideButton() {
        if (mShowRunnable != null) {
            DefaultLogger.d("DatePickerLayout", "cancel showButton due to hideButton");
            removeCallbacks(mShowRunnable);
        }
        if (getVisibility() == View.VISIBLE) {
            DefaultLogger.d("DatePickerLayout", "hideButton");
            setVisibility(View.GONE);
        }
    }


    public static enum VisibleState {
        SHOW, HIDE, ANIMATING_SHOW, ANIMATING_HIDE
    }
}
