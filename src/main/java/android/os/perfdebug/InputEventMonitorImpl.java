/*
 * Watches input handling for two kinds of slowness and marks dispatch stages in the system trace.
 * monitorDispatchInputEvent measures how long an event waited before dispatch and records the
 * start time and sequence number. monitorFinishInputEvent, called for the same event, measures how
 * long dispatch took. A delay of either kind above 5 seconds is reported to two event channels,
 * each kind at most once per minute. The Begin/End methods open and close input trace sections
 * only while PerfDebugMonitorImpl reports input tracing enabled, and each Begin must be matched by
 * its End on the same thread.
 */
package android.os.perfdebug;

import android.app.ActivityThread;
import android.os.Process;
import android.os.SystemClock;
import android.os.Trace;
import android.view.InputEvent;
import android.view.InputEventReceiver;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.miui.misight.MiEvent;
import com.miui.misight.MiSight;

import miui.mqsas.sdk.MQSEventManagerDelegate;
import miui.mqsas.sdk.event.GeneralExceptionEvent;

public class InputEventMonitorImpl extends InputEventMonitor {
    private static final String TAG = "InputEventMonitor";
    private static final int INPUT_DELAY_TIMEOUT = 5000;
    private static final int INPUT_DISPATCH_TIMEOUT = 5000;
    private static final long TRACK_INTERVAL = 60000;
 
    /**
     * Uptime of the last report of each kind; both start at 0, so no report of a kind is made
     * during the first 60 seconds of uptime.
     */
    private long mLastTrackInputDelayMs = 0L;
    private long mTrackInputDispatchMs = 0L;
    /**
     * Written by monitorDispatchInputEvent and read by monitorFinishInputEvent; only the latest
     * dispatched event is tracked.
     */
    private long mDispatchBeginTime = 0L;
    private int mDispatchSeqNumber = 0;

    public void monitorDispatchInputEvent(InputEvent event) {
        mDispatchBeginTime = SystemClock.uptimeMillis();
        mDispatchSeqNumber = event.getSequenceNumber();
        // Event times use the uptime clock, so the difference is the wait before dispatch; e.g. an
        // event stamped at 10000 and dispatched at 16000 gives 6000 ms, which is over the limit.
        long delta = mDispatchBeginTime - event.getEventTime();
        if (delta > INPUT_DELAY_TIMEOUT) {
            trackInputDelayTimeout(delta);
        }
    }

    private void trackInputDelayTimeout(long delta) {
        long now = SystemClock.uptimeMillis();
        // Throttle: after a report at uptime 70000, further delays are dropped until uptime
        // 130000.
        if (now - mLastTrackInputDelayMs < TRACK_INTERVAL) return;
        mLastTrackInputDelayMs = now;
        // The same package name and latency go to both reporting channels.
        String packageName = currentPackageName();
        GeneralExceptionEvent generalExceptionEvent = new GeneralExceptionEvent();
        generalExceptionEvent.setType(437);
        generalExceptionEvent.setPackageName(packageName);
        generalExceptionEvent.setTimeStamp(System.currentTimeMillis());
        generalExceptionEvent.setSummary("input delay timeout");
        generalExceptionEvent.setDetails("latency=" + delta + "ms");
        generalExceptionEvent.setPid(Process.myPid());
        MQSEventManagerDelegate.getInstance().reportGeneralException(generalExceptionEvent);

        // MiSight Event
        MiEvent event = new MiEvent(901003006);
        event.addStr("PackageName", packageName);
        event.addInt("Duration", (int)delta);
        MiSight.sendEvent(event);
    }

    public void monitorFinishInputEvent(InputEvent event, InputEventReceiver
            inputEventReceiver) {
        // Only the event recorded by the latest dispatch is timed; if another event was dispatched
        // in between, this finish is ignored.
        if (event.getSequenceNumber() == mDispatchSeqNumber) {
            long delta = SystemClock.uptimeMillis() - mDispatchBeginTime;
            if (delta > INPUT_DISPATCH_TIMEOUT) {
                trackInputDispatchTimeout(delta);
            }
        }
    }

    private void trackInputDispatchTimeout(long delta) {
        long now = SystemClock.uptimeMillis();
        // Uses its own timestamp, so dispatch timeouts are throttled separately from input delay
        // reports.
        if (now - mTrackInputDispatchMs < TRACK_INTERVAL) return;
        mTrackInputDispatchMs = now;
        String packageName = currentPackageName();
        GeneralExceptionEvent generalExceptionEvent = new GeneralExceptionEvent();
        generalExceptionEvent.setType(438);
        generalExceptionEvent.setPackageName(packageName);
        generalExceptionEvent.setTimeStamp(System.currentTimeMillis());
        generalExceptionEvent.setSummary("input dispatch timeout");
        generalExceptionEvent.setDetails("latency=" + delta + "ms");
        generalExceptionEvent.setPid(Process.myPid());
        MQSEventManagerDelegate.getInstance().reportGeneralException(generalExceptionEvent);

        // MiSight Event
        MiEvent event = new MiEvent(901003007);
        event.addStr("PackageName", packageName);
        event.addInt("Duration", (int)delta);
        MiSight.sendEvent(event);
    }
    
    private String currentPackageName() {
        // In the system server process the package is reported as "system_server"; elsewhere the
        // current app's package name is used.
        return ActivityThread.isSystem() ? "system_server" : ActivityThread.currentPackageName();
    }

    /**
     * Builds a short description, e.g. " type=key seq=12 code=KEYCODE_BACK action=ACTION_DOWN";
     * motion events omit the code field, and any other event type yields an empty string.
     */
    private  String inputEventToString(InputEvent input) {
            String content = "";
            boolean isKeyEvent = false;
    
            String action;
            if (input instanceof KeyEvent) {
                isKeyEvent = true;
                KeyEvent keyEvent = (KeyEvent) input;
                content = KeyEvent.keyCodeToString(keyEvent.getKeyCode());
                action = KeyEvent.actionToString(keyEvent.getAction());
            } else {
                if(!(input instanceof MotionEvent))
                    return "";
                action = MotionEvent.actionToString(((MotionEvent) input).getAction());
            }
    
            StringBuilder sb = new StringBuilder(128);
            sb.append(" type=");
            sb.append(isKeyEvent ? "key" : "motion");
            sb.append(" seq=");
            sb.append(input.getSequenceNumber());
    
            if (isKeyEvent) {
                sb.append(" code=");
                sb.append(content);
            }
            sb.append(" action=");
            sb.append(action);
            return sb.toString();
        }

    public void monitorDispatchPointerEventBegin(MotionEvent event) {
        if (PerfDebugMonitorImpl.isEnableTraceInput()) {
            // The section is named after the action, e.g. "dispatchPointerEvent ACTION_DOWN".
            Trace.traceBegin(Trace.TRACE_TAG_INPUT, "dispatchPointerEvent " + MotionEvent.actionToString(event.getAction()));
        }
    }

    public void monitorDispatchPointerEventEnd(MotionEvent event, String packageName) {
        if (PerfDebugMonitorImpl.isEnableTraceInput()) {
            // Trace.traceEnd closes the most recently opened section on this thread, so it relies
            // on the matching Begin having run under the same flag.
            Trace.traceEnd(Trace.TRACE_TAG_INPUT);
        }
    }

    public void monitorDispatchKeyEventBegin(KeyEvent event) {
        if (PerfDebugMonitorImpl.isEnableTraceInput()) {
            Trace.traceBegin(Trace.TRACE_TAG_INPUT, "dispatchKeyEvent " + KeyEvent.actionToString(event.getAction()));
        }
    }

    public void monitorDispatchKeyEventEnd(KeyEvent event, String packageName) {
        if (PerfDebugMonitorImpl.isEnableTraceInput()) {
            Trace.traceEnd(Trace.TRACE_TAG_INPUT);
        }
    }

    public void monitorDispatchKeyEventPreImeBegin(KeyEvent event) {
        if (PerfDebugMonitorImpl.isEnableTraceInput()) {
            Trace.traceBegin(Trace.TRACE_TAG_INPUT, "dispatchKeyEventPreIme " + KeyEvent.actionToString(event.getAction()));
        }
    }

    public void monitorDispatchKeyEventPreImeEnd(KeyEvent event, String packageName) {
        if (PerfDebugMonitorImpl.isEnableTraceInput()) {
            Trace.traceEnd(Trace.TRACE_TAG_INPUT);
        }
    }

    public void markViewInterceptTouchEventBegin(View v) {
        if (PerfDebugMonitorImpl.isEnableTraceInput()) {
            // Sections are named by the view's simple class name, so different view types show up
            // separately in the trace.
            Trace.traceBegin(Trace.TRACE_TAG_INPUT, "onInterceptTouchEvent#" + v.getClass().getSimpleName());
        }
    }

    public void markViewInterceptTouchEventEnd() {
        if (PerfDebugMonitorImpl.isEnableTraceInput()) {
            Trace.traceEnd(Trace.TRACE_TAG_INPUT);
        }
    }

    public void markViewTouchEventBegin(View v) {
        if (PerfDebugMonitorImpl.isEnableTraceInput()) {
            Trace.traceBegin(Trace.TRACE_TAG_INPUT, "onTouchEvent#" + v.getClass().getSimpleName());
        }
    }

    public void markViewTouchEventEnd() {
        if (PerfDebugMonitorImpl.isEnableTraceInput()) {
            Trace.traceEnd(Trace.TRACE_TAG_INPUT);
        }
    }
}
