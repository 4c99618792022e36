/*
 * Records how each message on one looper thread is dispatched and finished, keeps recent message
 * history in two fixed ring buffers, and turns that history into log text for slow input events,
 * long-message reports and dumps. The looper calls markDispatch before a message runs and
 * markFinish after it. markFinish copies the finished record into the all-messages ring and, when
 * the message ran over 100 ms, into the long-messages ring. Readers such as
 * getHistoryMsgInfoStringInPeriod and dumpAll walk the rings backward from the newest slot under
 * mMsgLock and stop at an empty slot or a time cutoff. Every instance with message monitoring on
 * is registered in a static weak list, so dumpAllLoopers can print the long-message history of all
 * such loopers. Input-event timing is tracked separately through markInputEventDispatch and
 * markInputEventDispatchFinish.
 */
package android.os.perfdebug;

import android.os.AnrMonitor;
import android.os.ILooperMonitorable;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.os.Trace;
import android.os.statistics.PerfSupervisionSettings;
import android.text.TextUtils;
import android.util.EventLog;
import android.util.Log;
import android.util.Slog;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import miui.util.ReflectionUtils;

/**
 * Holds monitoring state for one looper thread, named by setThreadNameAndTid; history readers
 * handle null rings by returning empty results, so they are callable whether or not message
 * monitoring is on.
 */
public class MessageMonitorImpl extends MessageMonitor implements ILooperMonitorable {
    private static final String TAG = "MessageMonitor";

    private static final String TAG_LOOPER = "Looper";
    private static final boolean DEBUG = false;

    private static final int THREASHOLD_LATE_FRAME_MS = PerfDebugMonitorImpl.THRESHOLD_SLOW_DOFRAME_MS;

    private static final int THREASHOLD_LATE_ACTIVITY_MS = 300;

    /**
     * Thirty minutes in milliseconds (30 × 60 × 1000 = 1,800,000); the default age limit for
     * dumped long-message history.
     */
    private static final int DEFAULT_MESSAGE_HISTORY_DUMP_DURATION = 30 * 60 * 1000;

    /**
     * Caps how many records getHistoryLongMsgInfos returns and bounds how many strings the period
     * reports collect.
     */
    private static final int MAX_DUMP_HISTORY_MSG_COUNT = 30;
    private static final int SMALL_LOG_CHAR_LENGTH = 128;
    private static final int NORMAL_LOG_CHAR_LENGTH = 256;

    /**
     * A message becomes the longest-in-period candidate only when its wall time, or the running
     * message's elapsed time, exceeds these 2000 ms.
     */
    private static final long THRESHOLD_LONG_MSG_MS = 2000L;

    /**
     * Weak references to every instance whose message monitoring is on, so registration alone does
     * not keep a monitor reachable; guarded by sCallbacksLock.
     */
    private static final ArrayList<WeakReference<MessageMonitorImpl>> sCallbacks =
            new ArrayList<WeakReference<MessageMonitorImpl>>();

    private static final Object sCallbacksLock = new Object();

    /**
     * Set by enableMonitor and reported by isMonitorLooper; independent of mEnableMonitorMessage,
     * which gates history recording.
     */
    private boolean mEnableMonitor;

    private MessageQueue mQueue;

    /**
     * Ring of copies of messages whose wall time exceeded 100 ms; mLongMsgIndexNext is the slot
     * the next copy goes into, so the newest entry sits one slot before it.
     */
    private MessageMonitorInfoImpl[] mLongMsgHistoryQueue; // hold long time msg
    private int mLongMsgIndexNext = 0;
    /**
     * Ring of copies of every finished message, indexed the same way as the long ring. Both rings
     * are null while message monitoring is off, and slots stay null until first written, which
     * readers treat as the end of data.
     */
    private MessageMonitorInfoImpl[] mMsgHistoryQueue; // hold all msgs
    private static final int MSG_QUEUE_SIZE = 512;
    private int mMsgIndexNext = 0;
    /**
     * Guards both rings, their indices and changes to mEnableMonitorMessage, so readers on other
     * threads never walk a ring while it is being written or swapped to null.
     */
    private final Object mMsgLock = new Object();
    private boolean mEnableMonitorMessage;
    private boolean mEnableMonitorEvent;

    /**
     * The record and message currently between markDispatch and markFinish, or null when no
     * tracked message is running.
     */
    private MessageMonitorInfoImpl mRunningMessageInfo;
    private Message mRunningMessage;
    private InputEvent mRunningEvent;
    private long mRunningEventDispatchTime;

    /**
     * Set from mRunningMessageInfo by the duration and info getters.
     */
    private MessageMonitorInfoImpl mCurrentMessageInfo;

    /**
     * Next sequence number handed out in markDispatch; the first dispatched message gets 1.
     */
    private long mNextSeq = 1;

    private String mThreadName;
    private int mTid;

    static {
        // Loads a native runtime library when the class initializes; a missing library is only
        // logged, so the class still loads.
        try {
            Log.i(TAG, "Load libmiui_runtime");
            System.loadLibrary("miui_runtime");
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, "can't loadLibrary libmiui_runtime", e);
        }
    }

    @Override
    public Message getRunningMessage() {
        return mRunningMessage;
    }

    @Override
    public long getRunningMessageDuration() {
        // Reads mRunningMessageInfo once into a local, so a concurrent markFinish clearing the
        // field cannot cause a null dereference between the check and the subtraction. Example:
        // dispatched at uptime 10,000 and now 10,450 gives 450 ms.
        MessageMonitorInfoImpl info = mCurrentMessageInfo = mRunningMessageInfo;
        if (info != null) {
            return SystemClock.uptimeMillis() - info.dispatchTime;
        } else {
            return 0;
        }
    }

    @Override
    public String getRunningMessageInfo() {
        // Uses the same single read of the running record as getRunningMessageDuration; the result
        // always starts with a space so it can be appended to other log text.
        MessageMonitorInfoImpl info = mCurrentMessageInfo = mRunningMessageInfo;
        StringBuilder sb = new StringBuilder(SMALL_LOG_CHAR_LENGTH);
        if (info != null) {
            long curWallDuration = SystemClock.uptimeMillis() - info.dispatchTime;
            sb.append(" (Current message:");
            sb.append(" duration=" + curWallDuration + "ms ");
            sb.append(info.toShortString());
            sb.append(")");
        } else {
            sb.append(" (Current message:null)");
        }
        return sb.toString();
    }

    @Override
    public InputEvent getRunningEvent() {
        // While event monitoring is off, the getters return null or 0 and the mark methods do
        // nothing.
        if (!mEnableMonitorEvent) {
            return null;
        }
        return mRunningEvent;
    }

    @Override
    public long getRunningEventDuration(InputEvent event) {
        if (!mEnableMonitorEvent) {
            return 0;
        }
        // Only the exact event instance last passed to markInputEventDispatch is timed; any other
        // event, or one whose dispatch already finished, yields 0.
        if (mRunningEvent != null && event == mRunningEvent) {
            if (mRunningEventDispatchTime > 0) {
                return SystemClock.uptimeMillis() - mRunningEventDispatchTime;
            }
        }
        return 0;
    }

    public void markInputEventDispatch(InputEvent event) {
        if (!mEnableMonitorEvent) {
            return;
        }
        // Only one event is tracked at a time; a new dispatch replaces the previous one without
        // finishing it.
        mRunningEvent = event;
        mRunningEventDispatchTime = SystemClock.uptimeMillis();
    }

    public void markInputEventDispatchFinish(InputEvent event) {
        if (!mEnableMonitorEvent) {
            return;
        }
        // Clears the tracked event whichever event is passed in.
        mRunningEvent = null;
        mRunningEventDispatchTime = 0;
    }

    public void enableMonitorEvent(boolean enable) {
        mEnableMonitorEvent = enable;
    }

    public void setThreadNameAndTid(String threadName, int tid) {
        mThreadName = threadName;
        mTid = tid;
    }

    public void checkActivityLifecycleTime(long took, long threshold, String callbackName, String packageName,
            String className) {
        // Logs only when strictly over the threshold; a duration equal to the threshold is silent.
        if (took > threshold) {
            Slog.w("MessageMonitor", "PerfMonitor: Slow Operation: Activity " + packageName + "/"
                    + className + " " + callbackName + " took " + took + "ms");
        }
    }

    public void writeEventLog(int tag, String processName, long uptime, int pid,
            String shortMsg, int userId) {
        // The event's field order differs from the parameter order: userId, pid, shortMsg,
        // processName, uptime.
        EventLog.writeEvent(tag, userId, pid, shortMsg, processName, uptime);
    }

    public int getThreadTid() {
        return mTid;
    }

    public void setQueue(MessageQueue queue) {
        mQueue = queue;
    }

    private String getThreadInfo() {
        return "Looper (" + mThreadName + ", tid=" + mTid + ")";
    }

    public void enableMonitorMessage(boolean enable) {
        // Enabling allocates both 512-slot rings fresh. Disabling drops them and resets both write
        // indices to 0. Asking for the current state changes nothing.
        synchronized (mMsgLock) {
            if (enable != mEnableMonitorMessage) {
                if (enable) {
                    mMsgHistoryQueue = new MessageMonitorInfoImpl[MSG_QUEUE_SIZE];
                    mLongMsgHistoryQueue = new MessageMonitorInfoImpl[MSG_QUEUE_SIZE];
                } else {
                    mLongMsgHistoryQueue = null;
                    mMsgHistoryQueue = null;
                    mMsgIndexNext = 0;
                    mLongMsgIndexNext = 0;
                }
                mEnableMonitorMessage = enable;
            }
        }
        // Registration in the static list happens after the rings are allocated, so dumpAllLoopers
        // only finds this monitor once its rings exist; after disabling, dumpLtMessageHistory
        // copes with the null ring.
        updateCallbackIfNeed(enable);
    }

    @Override
    public boolean isMonitorLooper() {
        return mEnableMonitor;
    }

    @Override
    public void enableMonitor(boolean enable) {
        // Turning on takes effect only when performance supervision is on; otherwise the call is
        // ignored and the flag keeps its previous value.
        if (enable) {
            if (!PerfSupervisionSettings.isSupervisionOn()) {
                return;
            }
            mEnableMonitor = true;
            try {
                // Also asks the queue to enable its own monitoring through a reflective call. Any
                // failure, including a missing method, is swallowed, so mEnableMonitor stays true.
                // Turning off does not call the queue.
                if (mQueue != null) {
                    ReflectionUtils.callMethod(mQueue, "enableMonitor", Void.class);
                }
            } catch (Exception e) { }
        } else {
            mEnableMonitor = false;
        }
    }

    /**
     * Keeps sCallbacks holding at most one reference to this instance: it adds one when enabling
     * and none exists, and removes the found one when disabling.
     */
    private void updateCallbackIfNeed(boolean enableMonitor){
        synchronized (sCallbacksLock) {
            int wantIndex = -1;
            for(int i = 0; i < sCallbacks.size(); i++){
                // Compares referents by identity; a cleared reference returns null and so never
                // matches.
                if (sCallbacks.get(i).get() == this) {
                    wantIndex = i;
                    break;
                }
            }

            if (enableMonitor && wantIndex == -1) {
                sCallbacks.add(new WeakReference(this));
            } else if (!enableMonitor && wantIndex != -1) {
                sCallbacks.remove(wantIndex);
            }
        }
    }

    /**
     * Called by the looper before a message runs. Only records of the nested info type are
     * tracked; other info objects are ignored.
     */
    public void markDispatch(Message msg, MessageMonitorInfo msginfo) {
        if (!mEnableMonitorMessage) {
            return;
        }
        if (msginfo instanceof MessageMonitorInfoImpl) {
            if (PerfDebugMonitorImpl.isEnableTraceLooper()) {
                // Opens a trace section named after the handler's trace name; markFinish closes
                // it, so the two calls must be paired around the same message.
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "looper:" + msg.getTarget().getTraceName(msg));
            }
            MessageMonitorInfoImpl monitorInfo = (MessageMonitorInfoImpl) msginfo;
            mRunningMessage = msg;
            mRunningMessageInfo = monitorInfo;
            // Sequence numbers grow by one per tracked dispatch and are copied into history,
            // letting dumps show ordering and gaps.
            monitorInfo.mSeq = mNextSeq++;
            monitorInfo.markDispatch(msg);
        }
    }

    /**
     * Called after the message ran. The running fields are cleared first, then the finish time is
     * stamped, so getWallMillis is nonzero before the record is checked and copied into history.
     */
    public void markFinish(Message msg, MessageMonitorInfo msginfo) {
        if (!mEnableMonitorMessage) {
            return;
        }
        if (msginfo instanceof MessageMonitorInfoImpl) {
            if (PerfDebugMonitorImpl.isEnableTraceLooper()) {
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }
            MessageMonitorInfoImpl monitorInfo = (MessageMonitorInfoImpl) msginfo;
            mRunningMessage = null;
            mRunningMessageInfo = null;
            monitorInfo.markFinish(msg);
            checkMsg(msg, monitorInfo);
            addMessageToHistoryIfNeed(monitorInfo);
        }
    }

    private void checkMsg(Message msg, MessageMonitorInfoImpl monitorInfo) {
        // Logs only messages whose wall time exceeds both the looper dispatch threshold and 1000
        // ms, and only when DEBUG_VERSION is below 3.
        if (monitorInfo.getWallMillis() > PerfDebugMonitorImpl.THREASHOLD_LOOPER_DISPATCH_MS) {
            if (PerfDebugMonitorImpl.DEBUG_VERSION < 3 && monitorInfo.getWallMillis() > 1000) {
                String log = "PerfMonitor longMsg : " + monitorInfo;
                Slog.w(TAG_LOOPER, log);
            }
        }
    }

    public void checkInputEvent(InputEvent event) {
        if (!PerfDebugMonitorImpl.isEnableLogMonitor()) {
            return;
        }
        // Latency is now minus the event's own timestamp, both on the uptime clock. For example,
        // event time 5,000 and now 5,320 gives 320 ms, which is logged only if above
        // THRESHOLD_INPUT_DISPATCH_MS.
        long eventWaitTime = SystemClock.uptimeMillis() - event.getEventTime();
        if (eventWaitTime > PerfDebugMonitorImpl.THRESHOLD_INPUT_DISPATCH_MS) {
            if (PerfDebugMonitorImpl.DEBUG_VERSION < 3) {
                String eventPrintStr = inputEventToString(event);
                StringBuilder sb = new StringBuilder(NORMAL_LOG_CHAR_LENGTH);
                sb.append("PerfMonitor");
                sb.append(" dispatchInputEvent : latency=");
                sb.append(eventWaitTime);
                sb.append("ms");
                sb.append(eventPrintStr);
                // Passes the event time as the history cutoff, so only messages that finished at
                // or after the event was created are listed.
                sb.append(getHistoryMsgInfoString(event.getEventTime()));
                String log = sb.toString();
                Slog.w(TAG_LOOPER, log);
            }
        }
    }

    /**
     * Builds a short description for key and motion events. Key events include the key code and
     * motion events do not; any other event type yields an empty string.
     */
    private String inputEventToString(InputEvent event) {
        String code = "";
        String action = "";
        boolean isMotion;
        if (event instanceof KeyEvent) {
            isMotion = false;
            KeyEvent keyEvent = (KeyEvent) event;
            code = KeyEvent.keyCodeToString(keyEvent.getKeyCode());
            action = KeyEvent.actionToString(keyEvent.getAction());
        } else if (event instanceof MotionEvent) {
            isMotion = true;
            MotionEvent motionEvent = (MotionEvent) event;
            action = MotionEvent.actionToString(motionEvent.getAction());
        } else {
            return "";
        }
        StringBuilder sb = new StringBuilder(SMALL_LOG_CHAR_LENGTH);
        sb.append("(type=");
        sb.append(isMotion ? "motion" : "key");
        sb.append(" seq=");
        sb.append(event.getSequenceNumber());
        if (!isMotion) {
            sb.append(" code=");
            sb.append(code);
        }
        sb.append(" action=");
        sb.append(action);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Copies the finished record into a reused slot rather than storing the caller's object, so
     * later changes to that object do not alter history, and no allocation happens once each slot
     * has been filled.
     */
    private void addMessageToHistoryIfNeed(MessageMonitorInfoImpl monitorInfo) {
        synchronized (mMsgLock) {
            // Checked again under the lock because monitoring may have been turned off, nulling
            // the rings, after markFinish passed its own unlocked check.
            if (!mEnableMonitorMessage) {
                return;
            }
            if (mMsgHistoryQueue[mMsgIndexNext] == null) {
                mMsgHistoryQueue[mMsgIndexNext] = new MessageMonitorInfoImpl();
            }
            mMsgHistoryQueue[mMsgIndexNext].update(monitorInfo);
            mMsgIndexNext = ringAdvance(mMsgIndexNext, 1, MSG_QUEUE_SIZE);
            // Messages longer than 100 ms of wall time also go into the long ring, which therefore
            // spans a longer period than the all-messages ring.
            if (monitorInfo.getWallMillis() > 100) {
                if (mLongMsgHistoryQueue[mLongMsgIndexNext] == null) {
                    mLongMsgHistoryQueue[mLongMsgIndexNext] = new MessageMonitorInfoImpl();
                }
                mLongMsgHistoryQueue[mLongMsgIndexNext].update(monitorInfo);
                mLongMsgIndexNext = ringAdvance(mLongMsgIndexNext, 1, MSG_QUEUE_SIZE);
            }
        }
    }

    /**
     * Steps around a ring, including with negative steps. Java's % keeps the sign, so (0 - 1) %
     * 512 is -1, which is corrected to 511; (511 + 1) % 512 wraps to 0.
     */
    private static int ringAdvance(int origin, int increment, int size) {
        int index = (origin + increment) % size;
        return (index < 0 ? index + size : index);
    }

    /**
     * Counts every message since the cutoff but details only those whose wall time exceeds the
     * looper dispatch threshold; msgIndex is the 1-based position in oldest-first order. Returns
     * an empty string when no record falls in range.
     */
    public String getHistoryMsgInfoString(long eventTime) {
        List<MessageMonitorInfoImpl> messageInfos = getHistoryMsgInfos(eventTime);
        if (messageInfos.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(NORMAL_LOG_CHAR_LENGTH);
        sb.append(" historyMsgCount=");
        sb.append(messageInfos.size());
        for (int i = 0; i < messageInfos.size(); i++) {
            MessageMonitorInfoImpl thisInfo = messageInfos.get(i);
            if (thisInfo.getWallMillis() > PerfDebugMonitorImpl.THREASHOLD_LOOPER_DISPATCH_MS) {
                sb.append(" (msgIndex=");
                sb.append(i + 1);
                sb.append(" wall=");
                sb.append(thisInfo.getWallMillis());
                sb.append("ms ");
                sb.append(thisInfo.toShortString());
                sb.append(")");
            }
        }
        return sb.toString();
    }

    /**
     * Despite its name, historyDuration is an absolute uptime cutoff: records finishing at or
     * after it are returned. The walk goes backward from the newest slot and stops at an empty
     * slot, at the first older record, or after 512 records. Inserting at index 0 makes the result
     * oldest-first. The list holds the ring's own slot objects, which later messages overwrite, so
     * callers must format them before further messages finish.
     */
    private List<MessageMonitorInfoImpl> getHistoryMsgInfos(long historyDuration) {
        synchronized (mMsgLock) {
            List<MessageMonitorInfoImpl> messageInfos = new ArrayList<MessageMonitorInfoImpl>();
            if (mMsgHistoryQueue == null) {
                return messageInfos;
            }
            int messageIndexNext = ringAdvance(mMsgIndexNext, -1, MSG_QUEUE_SIZE);
            int messageHistoryIndex = 0;
            while (messageHistoryIndex < MSG_QUEUE_SIZE
                    && mMsgHistoryQueue[messageIndexNext] != null) {
                if (mMsgHistoryQueue[messageIndexNext].finishTime >= historyDuration) {
                    messageInfos.add(0, mMsgHistoryQueue[messageIndexNext]);
                } else {
                    break;
                }
                messageIndexNext = ringAdvance(messageIndexNext, -1, MSG_QUEUE_SIZE);
                messageHistoryIndex++;
            }
            return messageInfos;
        }
    }

    /**
     * Reports one message: the running one when it has been running over 2000 ms, otherwise the
     * oldest long-ring record since anrTime - period whose wall time exceeds 2000 ms. Returns an
     * empty string when neither exists.
     */
    @Override
    public String getLongestMessageInPeriod(long anrTime, int period) {
        String handler = "";
        String runnable = "";
        String walltime = "";
        int what = 0;
        long rmsgTime = getRunningMessageDuration();
        Message rmsg = mRunningMessage;
        if (rmsgTime <= THRESHOLD_LONG_MSG_MS || rmsg == null) {
            // The long ring returns at most 30 records, oldest first, so the loop picks the
            // earliest qualifying one.
            List<MessageMonitorInfoImpl> msgInfos = getHistoryLongMsgInfos(anrTime - period);
            for (MessageMonitorInfoImpl msgInfo : msgInfos) {
                if (msgInfo.getWallMillis() > THRESHOLD_LONG_MSG_MS) {
                    handler = msgInfo.targetName;
                    runnable = msgInfo.callbackName;
                    walltime = msgInfo.getWallMillis() + "ms";
                    what = msgInfo.msgWhat;
                    break;
                }
            }
        } else {
            // Names are class names, matching what markDispatch stores for history records, so
            // both branches format alike.
            handler = rmsg.getTarget() == null ? "" : rmsg.getTarget().getClass().getName();
            runnable = rmsg.getCallback() != null ? rmsg.getCallback().getClass().getName() : "";
            walltime = rmsgTime + "ms";
            what = rmsg.what;
        }
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(handler)) {
            sb.append("handler=").append(handler);
            sb.append(" wall=").append(walltime);
            // For the activity thread's handler class with what at or above 110, the exact what is
            // replaced by the fixed text; otherwise a callback class name is preferred over the
            // what value.
            if ("android.app.ActivityThread$H".equals(handler) && what >= 110) {
                sb.append(" what>=110");
            } else if (!TextUtils.isEmpty(runnable)) {
                sb.append(" callback=").append(runnable);
            } else {
                sb.append(" what=").append(what);
            }
        }
        return sb.toString();
    }

    @Override
    public List<String> getHistoryLongMessagesInfoInPeriod(long anrTime, int period) {
        List<String> messageStrings = new ArrayList<String>();
        // Formats each long-ring record since anrTime - period, at most 30, oldest first.
        List<MessageMonitorInfoImpl> nonTimeoutMessages = getHistoryLongMsgInfos(anrTime - period);
        for (MessageMonitorInfoImpl msg : nonTimeoutMessages) {
            messageStrings.add(msg.toString());
        }
        return messageStrings;
    }

    /**
     * Same backward walk as getHistoryMsgInfos, over the long ring, but capped at
     * MAX_DUMP_HISTORY_MSG_COUNT records.
     */
    private List<MessageMonitorInfoImpl> getHistoryLongMsgInfos(long historyDuration) {
        synchronized (mMsgLock) {
            List<MessageMonitorInfoImpl> messageInfos = new ArrayList<MessageMonitorInfoImpl>();
            if (mLongMsgHistoryQueue == null) {
                return messageInfos;
            }
            // fill in historical information
            int messageIndexNext = ringAdvance(mLongMsgIndexNext, -1, MSG_QUEUE_SIZE);
            int messageHistoryIndex = 0;
            while (messageHistoryIndex < MAX_DUMP_HISTORY_MSG_COUNT
                    && mLongMsgHistoryQueue[messageIndexNext] != null) {
                if (mLongMsgHistoryQueue[messageIndexNext].finishTime >= historyDuration) {
                    messageInfos.add(0, mLongMsgHistoryQueue[messageIndexNext]);
                } else {
                    break;
                }
                messageIndexNext = ringAdvance(messageIndexNext, -1, MSG_QUEUE_SIZE);
                messageHistoryIndex++;
            }
            return messageInfos;
        }
    }

    /**
     * Groups messages finished since anrTime - period by handler plus callback name, or plus what
     * when there is no callback, and reports groups whose summed wall time exceeds 1000 ms.
     */
    @Override
    public List<String> getHistorySameTargetMsgInfoInPeriod(long anrTime, int period) {
        List<String> messageStrings = new ArrayList<String>();
        List<MessageMonitorInfoImpl> nonTimeoutMessages = getHistoryMsgInfos(anrTime - period);
        if (nonTimeoutMessages.size() != MSG_QUEUE_SIZE) {
            Slog.w("MIUIScout ANR", "AnrScout only want msg within 20s, so stop here");
        }
        if (nonTimeoutMessages.size() == 0) {
            return messageStrings;
        }
        StringBuilder sb = new StringBuilder(NORMAL_LOG_CHAR_LENGTH);
        HashMap<String, SameTargetMessageImpl> sameTgtMsgs = new HashMap<>();
        for (int i = 0; i < nonTimeoutMessages.size(); i++) {
            MessageMonitorInfoImpl thisInfo = nonTimeoutMessages.get(i);
            // Records with an empty handler name are never grouped.
            if (thisInfo != null && !TextUtils.isEmpty(thisInfo.targetName)) {
                String target = thisInfo.targetName;
                String msgwhat;
                if (!TextUtils.isEmpty(thisInfo.callbackName)) {
                    msgwhat = thisInfo.callbackName;
                } else {
                    msgwhat = Integer.toString(thisInfo.msgWhat);
                }
                // Key example: handler a.b.H with what 5 and no callback gives the key a.b.H5. Two
                // such messages of 30 ms and 40 ms make one entry with count 2 and a total of 70
                // ms.
                String tgtMsgKey = target + msgwhat;
                SameTargetMessageImpl thisSameTgtMsgImpl;
                if (sameTgtMsgs.containsKey(tgtMsgKey)) {
                    thisSameTgtMsgImpl = sameTgtMsgs.get(tgtMsgKey);
                    thisSameTgtMsgImpl.count++;
                    thisSameTgtMsgImpl.totalWallTime += thisInfo.getWallMillis();
                } else {
                    thisSameTgtMsgImpl = new SameTargetMessageImpl(target, msgwhat, 1, thisInfo.getWallMillis());
                }
                sameTgtMsgs.put(tgtMsgKey, thisSameTgtMsgImpl);
            }
        }
        // HashMap iteration order is unspecified and each string is inserted at the front, so the
        // order of groups in the output carries no meaning. Collection stops once more than 30
        // strings are held.
        for(SameTargetMessageImpl thisSameTgtMsgImpl : sameTgtMsgs.values()) {
            if (messageStrings.size() > MAX_DUMP_HISTORY_MSG_COUNT) {
                break;
            }
            if (thisSameTgtMsgImpl.totalWallTime > 1000) {
                sb.delete(0, sb.length());
                sb.append("messages for the same target ");
                sb.append(thisSameTgtMsgImpl.targetName);
                sb.append(" execute time>50ms (");
                sb.append(thisSameTgtMsgImpl.toString());
                sb.append(")");
                messageStrings.add(0, sb.toString());
            }
        }
        return messageStrings;
    }

    /**
     * Builds a report for messages finished since anrTime - period: a count header, each message
     * over the looper dispatch threshold, each handler group whose total exceeds that threshold,
     * and finally the running message. Every string is inserted at index 0, so the returned list
     * reads running message first, then groups, then slow messages newest first, with the count
     * header last.
     */
    @Override
    public List<String> getHistoryMsgInfoStringInPeriod(long anrTime, int period) {
        List<String> messageStrings = new ArrayList<String>();
        List<MessageMonitorInfoImpl> nonTimeoutMessages = getHistoryMsgInfos(anrTime - period);
        if (nonTimeoutMessages.size() != MSG_QUEUE_SIZE) {
            Slog.w("MIUIScout ANR", "AnrScout only want msg within 20s, so stop here");
        }
        if (nonTimeoutMessages.size() == 0) {
            Log.w("MIUIScout ANR", "There is no history msgs within 20s");
        }
        StringBuilder sb = new StringBuilder(NORMAL_LOG_CHAR_LENGTH);
        sb.append("In recent 20s, total historyMsgCount=");
        sb.append(nonTimeoutMessages.size());
        messageStrings.add(0, sb.toString());
        HashMap<String, SameTargetMessageImpl> sameTgtMsgs = new HashMap<>();
        for (int i = 0; i < nonTimeoutMessages.size(); i++) {
            MessageMonitorInfoImpl thisInfo = nonTimeoutMessages.get(i);
            // The header counts toward the 30-string limit. Individual slow messages are added
            // only while the list holds 30 or fewer strings, but grouping continues for every
            // record.
            if (messageStrings.size() <= MAX_DUMP_HISTORY_MSG_COUNT && thisInfo != null) {
                if (thisInfo.getWallMillis() > PerfDebugMonitorImpl.THREASHOLD_LOOPER_DISPATCH_MS) {
                    sb.delete(0, sb.length());
                    sb.append("execute time>50ms (msgIndex=");
                    sb.append(i + 1);
                    sb.append(thisInfo.toString());
                    sb.append(")");
                    messageStrings.add(0, sb.toString());
                }
            }

            if (thisInfo != null && !TextUtils.isEmpty(thisInfo.targetName)) {
                String target = thisInfo.targetName;
                String msgwhat;
                if (!TextUtils.isEmpty(thisInfo.callbackName)) {
                    msgwhat = thisInfo.callbackName;
                } else {
                    msgwhat = Integer.toString(thisInfo.msgWhat);
                }
                String tgtMsgKey = target + msgwhat;
                SameTargetMessageImpl thisSameTgtMsgImpl;
                if (sameTgtMsgs.containsKey(tgtMsgKey)) {
                    thisSameTgtMsgImpl = sameTgtMsgs.get(tgtMsgKey);
                    thisSameTgtMsgImpl.count++;
                    thisSameTgtMsgImpl.totalWallTime += thisInfo.getWallMillis();
                } else {
                    thisSameTgtMsgImpl = new SameTargetMessageImpl(target, msgwhat, 1, thisInfo.getWallMillis());
                }
                sameTgtMsgs.put(tgtMsgKey, thisSameTgtMsgImpl);
            }
        }
        for(SameTargetMessageImpl thisSameTgtMsgImpl : sameTgtMsgs.values()) {
            if (messageStrings.size() > MAX_DUMP_HISTORY_MSG_COUNT) {
                break;
            }
            if (thisSameTgtMsgImpl.totalWallTime > PerfDebugMonitorImpl.THREASHOLD_LOOPER_DISPATCH_MS) {
                sb.delete(0, sb.length());
                sb.append("messages for the same target ");
                sb.append(thisSameTgtMsgImpl.targetName);
                sb.append(" execute time>50ms (");
                sb.append(thisSameTgtMsgImpl.toString());
                sb.append(")");
                messageStrings.add(0, sb.toString());
            }
        }
        // Running-message info is added last and unconditionally, so it ends up first in the list
        // even when the limit was reached.
        sb.delete(0, sb.length());
        sb.append(getRunningMessageInfo());
        messageStrings.add(0, sb.toString());
        return messageStrings;
    }

    /**
     * Prints long-ring records newest first until it reaches an empty slot, a record that finished
     * more than dumpDuration ago, or a full lap of 512 slots. Stepping back from the write index
     * before reading makes the first record read the newest. A null ring ends the loop on the
     * first pass, after the header.
     */
    private void dumpLtMessageHistory(PrintWriter pw, String prefix, long dumpDuration) {
        synchronized (mMsgLock) {
            pw.println(prefix + "History of long time messages on " + getThreadInfo() + ":");

            int ltMessageHistoryIndex = 0;
            int lastIndex = mLongMsgIndexNext;
            int ringIndex = lastIndex;
            // Age is measured against the time taken once at entry. With the 30-minute default, a
            // record that finished 1,900,000 ms ago stops the dump.
            long curUptime = SystemClock.uptimeMillis();

            do {
                ringIndex = ringAdvance(ringIndex, -1, MSG_QUEUE_SIZE);
                MessageMonitorInfoImpl ltMonitorInfo;
                ltMonitorInfo = (mLongMsgHistoryQueue == null) ? null : mLongMsgHistoryQueue[ringIndex];
                if (ltMonitorInfo == null || (curUptime - ltMonitorInfo.finishTime) > dumpDuration) {
                    break;
                }
                ltMessageHistoryIndex++;
                pw.println(prefix + "  Msg #" + ltMessageHistoryIndex + ": " + ltMonitorInfo.toString());
            } while (ringIndex != lastIndex);
        }
    }

    private void dumpRunningMessage(PrintWriter pw, String prefix, MessageMonitorInfoImpl monitorInfo) {
        if(null == monitorInfo) {
            return;
        }
        pw.println(prefix + "Current running message:");
        pw.println(prefix + "  " + monitorInfo.toString());
    }

    private void dumpInternal(PrintWriter pw, String prefix, long dumpDuration) {
        if (!mEnableMonitorMessage) {
            return;
        }

        // The running record is read without mMsgLock and may be null, in which case nothing is
        // printed for it.
        dumpRunningMessage(pw, prefix, mRunningMessageInfo);
        dumpLtMessageHistory(pw,prefix, dumpDuration);
    }

    /**
     * Prints the long-message history of every registered monitor, this one included, with the
     * 30-minute window, skipping references whose monitors have been collected. Does nothing
     * unless this instance itself has message monitoring on.
     */
    public void dumpAllLoopers(PrintWriter pw, String prefix){
        if (!mEnableMonitorMessage) {
            return;
        }
        synchronized (sCallbacksLock) {
            for (WeakReference<MessageMonitorImpl> m : sCallbacks) {
                MessageMonitorImpl monitorImpl = m.get();
                if(null != monitorImpl) {
                    monitorImpl.dumpLtMessageHistory(pw, prefix, DEFAULT_MESSAGE_HISTORY_DUMP_DURATION);
                }
            }
        }
    }

    public String dumpAll(String prefix) {
        return dumpAll(prefix, DEFAULT_MESSAGE_HISTORY_DUMP_DURATION);
    }

    /**
     * Builds the whole dump in memory: a wall-clock timestamp, package and looper headers, then
     * the running message and long-message history when message monitoring is on. The time spent
     * dumping is logged.
     */
    public String dumpAll(String prefix, long dumpDuration) {
        long start = SystemClock.uptimeMillis();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println(prefix + "Dump time: "
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z")
                        .format(new Date(System.currentTimeMillis())));
        pw.println(prefix + "Package: " + AnrMonitor.currentPackageName());
        pw.println(prefix + "Current looper: " + getThreadInfo());
        dumpInternal(pw, prefix, dumpDuration);
        pw.flush();
        Log.d(TAG, "Dump Looper message took " + (SystemClock.uptimeMillis() - start) + "ms");
        return sw.toString();
    }

    public void logLateFrameIfNeed(long delayNanos, long frameTimeNanos) {
    }

    /**
     * Timing record for one message. Plan times come from init, dispatch fields from markDispatch
     * and the finish time from markFinish; a finishTime of 0 means the message has not finished.
     */
    static class MessageMonitorInfoImpl extends MessageMonitor.MessageMonitorInfo implements Parcelable, Cloneable {
        String targetName;
        String callbackName;
        int msgWhat;

        protected long mSeq;

        long planTime; // time in SystemClock.uptimeMillis()
        long dispatchTime; // time in SystemClock.uptimeMillis()
        long finishTime; // time in SystemClock.uptimeMillis()

        long planERTime; // time in SystemClock.elapsedRealtime()
        long planCurrentTime; // time in System.currentTimeMillis()

        long dispatchCurrentTime;//time in System.currentTimeMillis()

        MessageMonitorInfoImpl() {
        }

        /**
         * {@hide}
         */
        public static final Parcelable.Creator<MessageMonitorInfoImpl> CREATOR = new Parcelable
                .Creator<MessageMonitorInfoImpl>() {
                    @Override
                    public MessageMonitorInfoImpl createFromParcel(Parcel source) {
                        return new MessageMonitorInfoImpl(source);
                    }

                    @Override
                    public MessageMonitorInfoImpl[] newArray(int size) {
                        return new MessageMonitorInfoImpl[size];
                    }
                };


        /**
         * Reads the five timing fields in the same order writeToParcel writes them; names, what
         * and sequence number are not carried across a parcel.
         */
        MessageMonitorInfoImpl(Parcel source) {
            planTime = source.readLong();
            planERTime = source.readLong();
            planCurrentTime = source.readLong();
            dispatchTime = source.readLong();
            finishTime = source.readLong();
        }

        /**
         * A when of 0 means the message is planned for now. Otherwise the planned uptime is
         * shifted onto the other two clocks by the same offset: when 5,000 with uptime 4,000 gives
         * a diff of 1,000, so the elapsed-realtime and wall-clock plan times are each their
         * current value plus 1,000 ms.
         */
        public void init(Message msg, long when) {
            if (when == 0) {
                planTime = SystemClock.uptimeMillis();
                planERTime = SystemClock.elapsedRealtime();
                planCurrentTime = System.currentTimeMillis();
            } else {
                planTime = when;
                long diff = when - SystemClock.uptimeMillis();
                planERTime = diff + SystemClock.elapsedRealtime();
                planCurrentTime = diff + System.currentTimeMillis();
            }
        }

        public void reset(){
            planTime = 0;
            planERTime = 0;
            planCurrentTime = 0;
            dispatchTime = 0;
            finishTime = 0;
            targetName = null;
            callbackName = null;
            msgWhat = 0;
        }

        /**
         * Copies every recorded field from other; used to fill history slots without sharing the
         * caller's object.
         */
        void update(MessageMonitorInfoImpl other) {
            this.targetName = other.targetName;
            this.callbackName = other.callbackName;
            this.msgWhat = other.msgWhat;
            this.mSeq = other.mSeq;
            this.planTime = other.planTime;
            this.planERTime = other.planERTime;
            this.planCurrentTime = other.planCurrentTime;
            this.dispatchTime = other.dispatchTime;
            this.dispatchCurrentTime = other.dispatchCurrentTime;
            this.finishTime = other.finishTime;
        }

        void markDispatch(Message msg) {
            // Handler and callback are stored as class names, empty when absent, so the record
            // keeps only strings rather than references to the message's objects.
            targetName = msg.getTarget() == null ? "" : msg.getTarget().getClass().getName();
            callbackName = msg.getCallback() == null ? "" : msg.getCallback().getClass().getName();
            msgWhat = msg.what;
            dispatchTime = SystemClock.uptimeMillis();
            dispatchCurrentTime = System.currentTimeMillis();
        }

        void markFinish(Message msg) {
            finishTime = SystemClock.uptimeMillis();
        }

        boolean isFinished() {
            return finishTime != 0;
        }

        /**
         * Queue delay between planned and actual dispatch; toShortString prints it only when it is
         * positive.
         */
        long getLatencyMillis() {
            return dispatchTime - planTime;
        }

        /**
         * Returns 0 until markFinish stamps finishTime. For example, dispatched at 1,000 and
         * finished at 1,180 gives 180 ms.
         */
        long getWallMillis() {
            if(isFinished()){
                return finishTime - dispatchTime;
            }
            return 0;
        }

        /**
         * Time from plan to finish, that is latency plus wall time; 0 while unfinished.
         */
        long getTotalMillis() {
            if(isFinished()){
                return finishTime - planTime;
            }
            return 0;
        }

        @Override
        public String toString() {
            // Returns an empty string for records with no handler name. Any failure while
            // formatting is logged and also yields an empty string instead of propagating.
            String info = "";
            try {
                StringBuilder sb = new StringBuilder(SMALL_LOG_CHAR_LENGTH);
                if (!TextUtils.isEmpty(targetName)) {
                    sb.append("seq="+ mSeq);
                    if (planCurrentTime != 0) {
                        sb.append(" plan="+PerfDebugMonitorImpl.formatCurrentTime(planCurrentTime));
                    }
                    sb.append(" late="+getLatencyMillis()+"ms");
                    if(isFinished()){
                        sb.append(" wall="+getWallMillis()+"ms");
                    }
                    sb.append(" h="+ targetName);
                    if (!TextUtils.isEmpty(callbackName)) {
                        sb.append(" c="+callbackName);
                    } else {
                        sb.append(" w="+msgWhat);
                    }
                }
                info = sb.toString();
            } catch(Exception e) {
                Log.e(TAG, "getMessageString failed ! " + e.getMessage());
            }
            return info;
        }

        /**
         * Compact form used in live log lines; unlike toString, it always prints the sequence
         * number and omits the plan time and wall time.
         */
        String toShortString() {
            StringBuilder sb = new StringBuilder(SMALL_LOG_CHAR_LENGTH);
            sb.append("seq="+ mSeq + " ");
            if (getLatencyMillis() > 0) {
                sb.append("late="+getLatencyMillis()+"ms ");
            }
            sb.append("h="+ targetName);
            if (!TextUtils.isEmpty(callbackName)) {
                sb.append(" c="+callbackName);
            } else {
                sb.append(" w="+msgWhat);
            }
            return sb.toString();
        }

        /**
         * {@hide}
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * {@hide}
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match the Parcel constructor.
            dest.writeLong(planTime);
            dest.writeLong(planERTime);
            dest.writeLong(planCurrentTime);
            dest.writeLong(dispatchTime);
            dest.writeLong(finishTime);
        }
    }

    /**
     * Accumulator for one handler-plus-callback-or-what key: the number of matching messages and
     * their summed wall time.
     */
    static class SameTargetMessageImpl {
        String targetName;
        String whatOrCallback;
        int count;
        long totalWallTime;

        public SameTargetMessageImpl(String targetName, String whatOrCallback, int count, long totalWallTime) {
            this.targetName = targetName;
            this.whatOrCallback = whatOrCallback;
            this.count = count;
            this.totalWallTime = totalWallTime;
        }

        @Override
        public String toString() {
            String info = "";
            try {
                StringBuilder sb = new StringBuilder(SMALL_LOG_CHAR_LENGTH);
                sb.append("count="+ count);
                sb.append(" totalwalltime="+ totalWallTime +"ms");
                sb.append(" h=");
                sb.append(targetName);
                sb.append(" whatORcallback=");
                sb.append(whatOrCallback);
                info = sb.toString();
            } catch(Exception e) {
                Log.e(TAG, "getMessageString failed ! " + e.getMessage());
            }
            return info;
        }

    }
}


/* vim: set expandtab ts=4 sw=4: */
