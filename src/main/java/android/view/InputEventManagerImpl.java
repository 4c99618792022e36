/*
 * Hooks input dispatch to log key and motion events, time how long events waited, drop knock-tool
 * motion events, and track whether the back key reached onBackPressed. onInputEvent first calls
 * shouldIntercept. Events that pass are logged by logOnInputEvent, which also reads the debug
 * level from each motion event's flags, and are then timed by checkScoutStateOnInputEvent. The
 * debug level, move count and back-key flags are static, so every instance in the process shares
 * them. The back-key trace needs markBackKeyEventInterceptedPending, then onBackPressed if the app
 * reaches it, then logBackKeyEventIntercepted.
 */
package android.view;

import android.app.ActivityThreadStub;
import android.app.Application;
import android.os.SystemClock;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import miui.hardware.input.overscroller.FlingEventReporter;
import miui.os.DeviceFeature;

public class InputEventManagerImpl implements InputEventManagerStub {
    //debug input level
    private static final int DEBUG_INPUT_NO = 0;
    private static final int DEBUG_INPUT_MAJAR = 1;
    private static final int DEBUG_INPUT_DETAIL = 2;
    private static final String TAG_INPUT = "MIUIInput";
    private static final int LOG_MAX_REPEAT_COUNT = 5;
    /**
     * Shared log level, rewritten by checkTouchInputLevel from the flags of every logged motion
     * event, so it follows the most recent one.
     */
    private static int mDebugInput = DEBUG_INPUT_NO;
    /**
     * Moves counted since the last up or cancel; printed with each motion log line.
     */
    private static int mMoveCount = 0;
    // debug and oneway motion event flags
    private static final int AMOTION_EVENT_FLAG_DEBUGINPUT_MAJAR = 0x00200000;
    private static final int AMOTION_EVENT_FLAG_DEBUGINPUT_DETAIL = 0x00400000;
    private static final int AMOTION_EVENT_FLAG_ONEWAY = 0x02000000;

    public static final int TOOL_TYPE_KNOCK = 32;

    // Default to intercepted
    private static boolean mBackKeyIntercepted = true;
    private static boolean mBackKeyInterceptedPending = false;
    /**
     * Stays null unless init runs on a device reporting low-latency support;
     * onBatchedInputEventPending then returns false.
     */
    private LowLatency mLowLatency;

    public void init(String basePackageName) {
        if (!DeviceFeature.SUPPORT_LOW_LATENCY) {
            return;
        }
        mLowLatency = LowLatency.getInstance();
        mLowLatency.initAppConfig(basePackageName);
    }

    /**
     * Returns true when the event is handled here: knock-tool events skip logging and the latency
     * check. Any other event is logged and timed, and false lets normal dispatch continue.
     */
    public boolean onInputEvent(InputEvent event, String windowName) {
        if (!shouldIntercept(event)) {
            logOnInputEvent(event, windowName);
            checkScoutStateOnInputEvent(event, windowName);
        } else {
            return true;
        }
        return false;
    }

    /**
     * True only for motion events carrying the oneway flag; key events return false. The debug
     * note prints only when the detail bit is on the same event.
     */
    public boolean isOneway(InputEvent event) {
        if (event instanceof MotionEvent) {
            final int eventFlags = ((MotionEvent)event).getFlags();
            if ((eventFlags & AMOTION_EVENT_FLAG_ONEWAY) != 0) {
                if ((eventFlags & AMOTION_EVENT_FLAG_DEBUGINPUT_DETAIL) != 0) {
                    Log.d(TAG_INPUT, "[OnewayMode] skip finishInputEvent");
                }
                return true;
            }
        }
        return false;
    }

    public void logMIUIInputMessage(String msg) {
        Log.i(TAG_INPUT, msg);
    }

    /**
     * Prints only when the level is exactly major; the detail level does not include these
     * messages.
     */
    public void logMIUIInputMajorMessage(String msg) {
        if (mDebugInput == DEBUG_INPUT_MAJAR) {
            Log.d(TAG_INPUT, msg);
        }
    }

    public void logMIUIInputDetailMessage(String msg) {
        if (mDebugInput == DEBUG_INPUT_DETAIL) {
            Log.d(TAG_INPUT, msg);
        }
    }

    @Override
    public void logMIUIInputMajorOrDetailMessage(String msg) {
        if (mDebugInput == DEBUG_INPUT_DETAIL || mDebugInput == DEBUG_INPUT_MAJAR) {
            Log.d(TAG_INPUT, msg);
        }
    }

    /**
     * Arms the trace only on a back-key release with a callback and a negative canceledWindows,
     * resetting intercepted so an earlier onBackPressed cannot hide this release. Any other key
     * clears pending, which silences the next logBackKeyEventIntercepted.
     */
    public void markBackKeyEventInterceptedPending(KeyEvent event, Window.Callback cb, int canceledWindows) {
        if (cb != null && canceledWindows < 0 && event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_UP) {
            mBackKeyInterceptedPending = true;
            mBackKeyIntercepted = true;
        } else {
            mBackKeyInterceptedPending = false;
        }
    }

    public void logBackKeyEventIntercepted() {
        // Warns only if a release is pending and onBackPressed did not run after it was marked;
        // clearing pending limits the warning to once per release.
        if (mBackKeyInterceptedPending && mBackKeyIntercepted) {
            mBackKeyInterceptedPending = false;
            mBackKeyIntercepted = true;
            int re = Log.w(TAG_INPUT, "Back key is intercepted by the app");
            // Log.w returns the number of bytes written, so 0 means nothing was written and the
            // message is retried at error priority.
            if (re == 0) {
                Log.e(TAG_INPUT, "Back key is intercepted by the app");
            }
        } else {
            return;
        }
    }

    @Override
    public void onBackPressed(){
        // With a pending release, reaching here means the app handled the back key, so the later
        // log stays quiet.
        if (mBackKeyInterceptedPending) {
            //  App consume and handle the back key event
            mBackKeyIntercepted = false;
        } else {
            mBackKeyIntercepted = true;
        }
    }
    public boolean onBatchedInputEventPending(int source) {
        // All bits of SOURCE_TOUCHSCREEN must be set, so a source sharing only the pointer class
        // bit, such as a mouse, returns false.
        if ((source & InputDevice.SOURCE_TOUCHSCREEN) == InputDevice.SOURCE_TOUCHSCREEN) {
            if (mLowLatency != null) {
                return mLowLatency.getLowLatencyEnable();
            }
        }
        return false;
    }

    private boolean shouldIntercept(InputEvent event) {
        if (event instanceof MotionEvent) {
            MotionEvent motionEvent = (MotionEvent) event;
            // Only pointer index 0 is checked; the info line is written once per gesture, on its
            // down, but every knock event is intercepted.
            if (motionEvent.getToolType(0) == TOOL_TYPE_KNOCK) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.i("InputEventManagerStub", "finish input event because first knock");
                }
                return true;
            }
        }
        return false;
    }

    private void logOnInputEvent(InputEvent event, String windowName) {
        if (event instanceof KeyEvent) {
            // whatever the debug log open or not
            KeyEvent keyEvent = (KeyEvent)event;
            // Key events log at every debug level, but a held key stops after repeat count 5, so
            // counts 0 through 5 print.
            if (keyEvent.getRepeatCount() <= LOG_MAX_REPEAT_COUNT) {
                Log.i(TAG_INPUT, "[KeyEvent] " + "ViewRootImpl windowName '" + windowName + "', " + event.toString()
                    + ", phoneEventTime=" + eventTimeToPhoneEventTime(event.getEventTime()));
            }
        } else if (event instanceof MotionEvent) {
            MotionEvent motionEvent = (MotionEvent) event;

            // update debug log level from the event flags
            checkTouchInputLevel(motionEvent.getFlags());

            // Masked action, so extra fingers' pointer-down and pointer-up reach neither the
            // public log nor the move counter.
            int action = motionEvent.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                FlingEventReporter.getInstance().enqueueFlingEvent(Application.getProcessName(), 0);
            }
            if (action == MotionEvent.ACTION_MOVE) {
                mMoveCount++;
            }
            // Detailed log when enabled, otherwise only down, up and cancel
            if (mDebugInput == DEBUG_INPUT_DETAIL) {
                Log.d(TAG_INPUT, "[MotionEvent] " + "ViewRootImpl windowName '" + windowName + "', "
                        + event.toString() + ", phoneEventTime=" + eventTimeToPhoneEventTime(event.getEventTime())
                        + " moveCount:" + mMoveCount);
            } else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
                // Public log
                Log.i(TAG_INPUT, "[MotionEvent] " + "ViewRootImpl windowName '" + windowName + "', "
                    + getMotionStr(motionEvent) + " moveCount:" + mMoveCount);
            }
            // Reset after logging so the up or cancel line still shows the gesture's total moves.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mMoveCount = 0;
            }
        }
    }

    /**
     * The major bit is tested first, so an event with both bits selects major; an event with
     * neither turns logging off.
     */
    private void checkTouchInputLevel(int EventFlags) {
        if ((EventFlags & AMOTION_EVENT_FLAG_DEBUGINPUT_MAJAR) != 0){
            mDebugInput = DEBUG_INPUT_MAJAR;
        } else if ((EventFlags & AMOTION_EVENT_FLAG_DEBUGINPUT_DETAIL) != 0) {
            mDebugInput = DEBUG_INPUT_DETAIL;
        } else {
            mDebugInput = DEBUG_INPUT_NO;
        }
    }

    private String getMotionStr(MotionEvent event) {
        StringBuilder msg = new StringBuilder();
        msg.append("{ action=").append(MotionEvent.actionToString(event.getAction()));
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            msg.append(", id[").append(i).append("]=").append(event.getPointerId(i));
        }
        msg.append(", pointerCount=").append(count);
        msg.append(", eventTime=").append(event.getEventTime());
        msg.append(", downTime=").append(event.getDownTime());
        msg.append(", phoneEventTime=").append(eventTimeToPhoneEventTime(event.getEventTime()));
        msg.append(" }");
        return msg.toString();
    }

    /**
     * Converts an uptime timestamp to wall-clock time by subtracting the event's age from now:
     * with uptime 10,000 ms and eventTime 9,800 ms, the printed time is 200 ms before the current
     * time.
     */
    private String eventTimeToPhoneEventTime(long eventTime) {
        long now = SystemClock.uptimeMillis();
        long diff = now - eventTime;
        long ts = System.currentTimeMillis();
        ts = ts - diff;
        return formatCurrentTime(ts);
    }

    private static String formatCurrentTime(long timestamp) {
        // SimpleDateFormat is not thread-safe, so a new formatter is made per call.
        final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
        final String ts = timeFormat.format(new Date(timestamp));
        return ts;
    }

    private void checkScoutStateOnInputEvent(InputEvent event, String windowName) {
        long now = SystemClock.uptimeMillis();
        long eventTime = event.getEventTime();
        long diff = now - eventTime;
        // An event 3,000 ms old logs a warning and passes 3000 to the scout check; ages up to
        // 2,500 ms stay silent.
        if (diff > 2500) {
            Log.w(TAG_INPUT, "AnrScout input event latency is " + diff + ", windowName '" + windowName + "'");
            ActivityThreadStub.get().checkScoutStateOnInputEvent((int)diff);
        }
    }
}
