/*
 * Drives the first-use guide over an ubifocus photo: a pulsing focus frame and cross at a fixed
 * point of the photo, with a popup label above it. A small state machine (init, guide, temporary
 * dismiss, outside, finish) reacts to calls to onEvent and to every onRender. All transitions go
 * through changeState, which queues nested requests, so a hook that changes state again takes
 * effect after the current transition ends. MyHandler runs on the main looper and supplies the
 * timeouts and the show/hide flag for the label. After focusing starts, the shared need-guide flag
 * and its preference are cleared, and later GuideStates finish at once.
 */
package com.miui.gallery.ui;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.miui.gallery.R;
import com.miui.gallery.settings.PreferenceHelper;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class UbifocusAnimation {
    private final Activity mActivity;
    private final UbifocusUi.PhotoViewProvider mPhotoViewProvider;
    /**
     * The queue and the flag together serialize transitions: only the call that wins the flag
     * drains the queue, and any other call just enqueues.
     */
    private final Queue<State> mTransformQueue = new ConcurrentLinkedQueue<State>();
    private final AtomicBoolean mInTransform = new AtomicBoolean(false);
    private final MyHandler mHandler;
    private final int mAnimationSize;// popup guide size
    private final int mAnimationResizeDuration;// popup guide resize duration
    private final int mAnimationDuration; // total popup guide period
    private final int mFocusFrameNormalSize;// refocus frame size
    private final int mFocusCrossNormalSize;// refocus cross size
    private final BasicTexture mFocusFrameFocusing;// refocus frame texture, focusing
    private final BasicTexture mFocusFrameFocused;// refocus frame texture, focused
    private final BasicTexture mFocusCrossFocusing;// refocus cross texture, focusing
    private final BasicTexture mFocusCrossFocused;// refocus cross texture, focused
    private PopupGuideLabel mPopupGuideLabel;
    /**
     * Stays null until the indicator is first rendered; the pulse phase is measured from that
     * moment and is never reset.
     */
    private Long mAnimationStart;
    private int mPopupGuideX;// horizontal center of the popup guide
    private int mPopupGuideY;// bottom of the popup guide
    private boolean mShowPopupGuide;

    private State mCurrentState;
    /**
     * Static, so it is shared by every instance; it is read from preferences only once, on the
     * first construction.
     */
    private static Boolean sNeedGuide;

    public UbifocusAnimation(UbifocusUi.PhotoViewProvider photoViewProvider, Activity activity,
                             int focusFrameNormalSize, int focusCrossNormalSize,
                             BasicTexture focusFrameFocusing, BasicTexture focusFrameFocused,
                             BasicTexture focusCrossFocusing, BasicTexture focusCrossFocused) {
        this.mPhotoViewProvider = photoViewProvider;
        this.mActivity = activity;
        if (sNeedGuide == null) {
            sNeedGuide = PreferenceHelper.sUbiFocusNeedGuide(mActivity);
        }
        mHandler = new MyHandler();
        mAnimationSize = mActivity.getResources().getDimensionPixelSize(R.dimen.ubifocus_popup_label_animation_size);
        mAnimationResizeDuration = mActivity.getResources().getInteger(R.integer.ubifocus_popup_label_animation_resize_duration);
        mAnimationDuration = mActivity.getResources().getInteger(R.integer.ubifocus_popup_label_animation_duration);
        
        this.mFocusFrameNormalSize = focusFrameNormalSize;
        this.mFocusCrossNormalSize = focusCrossNormalSize;
        this.mFocusFrameFocusing = focusFrameFocusing;
        this.mFocusFrameFocused = focusFrameFocused;
        this.mFocusCrossFocusing = focusCrossFocusing;
        this.mFocusCrossFocused = focusCrossFocused;
        mPopupGuideLabel = new PopupGuideLabel(mActivity);
        // Entering InitState schedules MSG_INIT, which leads to GuideState after one second unless
        // focusing starts first.
        changeState(new InitState());
    }

    /**
     * Each queued state is polled in order: the current state's onExit runs, then the new state's
     * onEnter. A changeState called from inside a hook finds the flag set, so it only adds to the
     * queue, and this loop picks it up. The view is invalidated once, after the queue is empty.
     */
    private void changeState(State newState) {
        mTransformQueue.add(newState);
        if (mInTransform.compareAndSet(false, true)) {
            while (!mTransformQueue.isEmpty()) {
                State toState = mTransformQueue.poll();
                if (mCurrentState != null) {
                    mCurrentState.onExit();
                }
                mCurrentState = toState;
                if (mCurrentState != null) {
                    mCurrentState.onEnter();
                }
            }
            mInTransform.set(false);
            mPhotoViewProvider.invalidate();
        }
    }

    public enum Event {
        StartUpAnimationStarted,
        StartUpAnimationFinished,
        InitFinish,
        PopupChangePos,
        StartFocus,
        FingerUp,
        Finish,
        Resume
     }

    public void onRender(GLCanvas canvas, RectF displayRect) {
        if (mCurrentState != null) {
            mCurrentState.onRender(canvas, displayRect);
        }
    }

    public void onEvent(Event event) {
        if (event == null) {
            throw new NullPointerException("null event!");
        }
        // Every event redraws. Finish replaces the state and returns without forwarding. Resume
        // installs a fresh GuideState and then forwards Resume to it, where it is ignored.
        mPhotoViewProvider.invalidate();
        switch (event) {
            case StartFocus:
                // Unboxing is fine here because the constructor has already loaded the flag.
                if (sNeedGuide) {
                    sNeedGuide = false;
                    PreferenceHelper.sSetUbiFocusNeedGuide(mActivity, false);
                }
                break;
            case Resume:
                changeState(new GuideState());
                break;
            case Finish:
                changeState(new FinishState());
                return;
            default:
                break;
        }
        if (mCurrentState != null) {
            mCurrentState.onEvent(event);
        }
    }

    /**
     * Every hook is a no-op by default, so each state overrides only what it reacts to.
     */
    private abstract static class State {
        public void onEvent(Event event) {
        }

        public void onEnter() {
        }

        public void onExit() {
        }

        public void onRender(GLCanvas canvas, RectF displayRect) {
        }
    }

    /**
     * The anchor sits at 70% of the width and, vertically, above the frame at the centre. For a
     * rect of 0,0,1000,2000 with frame size 200 and animation size 100, x = 700 and y = 1000 - 100
     * - 50 = 850.
     */
    private void setupPopupPos(RectF displayRect, boolean detectMoved) {
        float x = displayRect.left + displayRect.width() * 0.7f;
        float y = displayRect.top + displayRect.height() * 0.5f;
        int newPopupGuidePosX = (int) x;
        int newPopupGuidePosY = (int) (y - mFocusFrameNormalSize * 0.5f - mAnimationSize * 0.5f);
        // Only a real change of anchor raises PopupChangePos; without detection the position is
        // simply stored.
        if (detectMoved) {
            if (newPopupGuidePosX != mPopupGuideX || newPopupGuidePosY != mPopupGuideY) {
                mPopupGuideX = newPopupGuidePosX;
                mPopupGuideY = newPopupGuidePosY;
                onEvent(Event.PopupChangePos);
            }
        } else {
            mPopupGuideX = newPopupGuidePosX;
            mPopupGuideY = newPopupGuidePosY;
        }
    }

    /**
     * The bounds are inclusive, so an anchor exactly on the canvas edge still counts as inside.
     */
    private boolean isAnchorInsideScreen(GLCanvas canvas) {
        return mPopupGuideX >= 0 &&
                mPopupGuideY >= 0 &&
                mPopupGuideX <= canvas.getWidth() &&
                mPopupGuideY <= canvas.getHeight();
    }

    private class InitState extends State {
        @Override
        public void onEnter() {
            mHandler.sendEmptyMessageDelayed(MyHandler.MSG_INIT, 1000);
        }

        @Override
        public void onExit() {
            mHandler.removeMessages(MyHandler.MSG_INIT);
        }

        @Override
        public void onEvent(Event event) {
            switch (event) {
                case StartFocus:
                    changeState(new FinishState());
                    break;
                case InitFinish:
                    changeState(new GuideState());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Entered when the anchor leaves the canvas. It draws nothing and switches back to the guide
     * as soon as the anchor is on the canvas again.
     */
    private class OutsideState extends State {
        @Override
        public void onEvent(Event event) {
            switch (event) {
                case StartFocus:
                    changeState(new FinishState());
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onRender(GLCanvas canvas, RectF displayRect) {
            // Movement detection is off here, so scrolling while outside raises no PopupChangePos
            // event.
            setupPopupPos(displayRect, false);
            if (isAnchorInsideScreen(canvas)) {
                changeState(new GuideState());
            }
        }
    }

    private class TempDismissState extends State {
        private final int DISMISS_DURATION = 500;

        @Override
        public void onEnter() {
            // The message carries this state object, so the handler can ignore a timeout that
            // outlives the state which posted it.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MyHandler.MSG_TEMP_DISMISS, this),
                    DISMISS_DURATION);
        }

        @Override
        public void onExit() {
            mHandler.removeMessages(MyHandler.MSG_TEMP_DISMISS);
        }

        @Override
        public void onEvent(Event event) {
            switch (event) {
                case StartFocus:
                    changeState(new FinishState());
                    break;
                case PopupChangePos:
                    // Each move restarts the 500 ms timer, so the guide returns only after the
                    // anchor has stayed still for that long.
                    mHandler.removeMessages(MyHandler.MSG_TEMP_DISMISS);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MyHandler.MSG_TEMP_DISMISS, this), DISMISS_DURATION);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRender(GLCanvas canvas, RectF displayRect) {
            setupPopupPos(displayRect, true);
            if (!isAnchorInsideScreen(canvas)) {
                changeState(new OutsideState());
            }
        }
    }

    private class GuideState extends State {

        private boolean mActive;
        private boolean mFirstRender;

        @Override
        public void onEnter() {
            // The nested changeState only queues FinishState, which is applied after this method
            // returns, so the fields below are still set on this instance.
            if (!sNeedGuide) {
                changeState(new FinishState());
            }
            mFirstRender = true;
            mActive = true;
        }

        @Override
        public void onExit() {
            // A pending show request is dropped and the label hidden, so the label of a replaced
            // guide cannot reappear.
            mHandler.removeMessages(MyHandler.MSG_SHOW_INDICATOR);
            mHandler.sendEmptyMessage(MyHandler.MSG_HIDE_INDICATOR);
            mActive = false;
        }

        @Override
        public void onEvent(Event event) {
            switch (event) {
                case StartFocus:
                    changeState(new FinishState());
                    break;
                case PopupChangePos:
                    changeState(new TempDismissState());
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRender(GLCanvas canvas, RectF displayRect) {
            // The first render only records the anchor without raising PopupChangePos; otherwise a
            // new GuideState would bounce straight into TempDismissState.
            setupPopupPos(displayRect, !mFirstRender);
            mFirstRender = false;
            if (mActive) {
                // The show flag is set by the handler later, so the label first appears on a later
                // frame than the pulsing frame.
                mHandler.sendEmptyMessage(MyHandler.MSG_SHOW_INDICATOR);
                renderFocusIndicator(canvas, displayRect);
            }
        }
    }

    private class FinishState extends State {

        @Override
        public void onEnter() {
            mHandler.sendEmptyMessage(MyHandler.MSG_HIDE_INDICATOR);
        }
    }

    private class MyHandler extends Handler {

        private static final int MSG_INVALIDATE = 0x1;
        private static final int MSG_SHOW_INDICATOR = 0x2;
        private static final int MSG_HIDE_INDICATOR = 0x3;
        private static final int MSG_TEMP_DISMISS = 0x4;
        private static final int MSG_INIT = 0x5;

        public MyHandler() {
            // Bound to the main looper, so every message below runs on the main thread whichever
            // thread posted it.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MyHandler.MSG_INVALIDATE:
                    mPhotoViewProvider.invalidate();
                    break;
                case MyHandler.MSG_TEMP_DISMISS:
                    // Identity check: a timeout from a TempDismissState that has already been
                    // replaced does nothing.
                    if (mCurrentState == msg.obj) {
                        changeState(new GuideState());
                    }
                    break;
                case MyHandler.MSG_SHOW_INDICATOR:
                    mShowPopupGuide = true;
                    break;
                case MyHandler.MSG_HIDE_INDICATOR:
                    mShowPopupGuide = false;
                    break;
                case MSG_INIT:
                    onEvent(Event.InitFinish);
                    break;
            }
        }
    }

    private void renderFocusIndicator(GLCanvas canvas, RectF displayRect) {
        float x = displayRect.left + displayRect.width() * 0.7f;
        float y = displayRect.top + displayRect.height() * 0.5f;
        if (mAnimationStart == null) {
            mAnimationStart = SystemClock.uptimeMillis();
        }

        // Elapsed time wraps every animation duration. If the resize duration were 600 and the
        // total 2000, then at 2300 ms subDuration is 300, and the frame grows by the full
        // animation size.
        int subDuration = (int) ((SystemClock.uptimeMillis() - mAnimationStart) % mAnimationDuration);

        float relSize = subDuration > mAnimationResizeDuration ? 0 :
                (mAnimationSize * resizeInterpolate(subDuration, mAnimationResizeDuration));
        float size = mFocusFrameNormalSize + relSize;
        renderTexture(canvas, mFocusFrameFocusing, x, y, size, size);
        renderTexture(canvas, mFocusCrossFocusing, x, y, mFocusCrossNormalSize, mFocusCrossNormalSize);
        // During the resize phase every frame requests a redraw. Afterwards a single invalidate is
        // posted for the start of the next cycle, 2000 - 700 = 1300 ms later in that example.
        if (subDuration < mAnimationResizeDuration) {
            mPhotoViewProvider.invalidate();
        } else {
            mHandler.sendEmptyMessageDelayed(MyHandler.MSG_INVALIDATE, mAnimationDuration - subDuration);
        }
        renderPopupGuide(canvas);
    }

    private void renderPopupGuide(GLCanvas canvas) {
        if (mShowPopupGuide) {
            canvas.save(4);
            // The shift centres the label horizontally on the anchor and places its bottom edge on
            // mPopupGuideY.
            canvas.translate(
                    mPopupGuideX - mPopupGuideLabel.getLabelWidth() / 2.f,
                    mPopupGuideY - mPopupGuideLabel.getLabelHeight(),
                    0.f);
            mPopupGuideLabel.render(canvas, 0);
            canvas.restore();
        }
    }

    /**
     * A triangle curve peaking at mid-duration. With duration 600, time 150 gives 1 - |1 - 0.5| =
     * 0.5, and time 300 gives 1.
     */
    private static float resizeInterpolate(float currentTime, float duration) {
        // 0 -> 1 -> 0 over the duration, 0 outside of it
        return (currentTime < 0 || currentTime > duration) ? 0.f :
                (1.f - Math.abs(1.f - 2 * (currentTime / duration)));
    }

    /**
     * The texture is centred on cx, cy rather than placed by its top-left corner.
     */
    private static void renderTexture(GLCanvas canvas, BasicTexture texture, float cx, float cy, float w, float h) {
        canvas.drawTexture(texture, cx - w * 0.5f, cy - h * 0.5f, w, h);
    }
}
