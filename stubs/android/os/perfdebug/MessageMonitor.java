/*
 * Declares hooks for timing looper messages and input events. Every body here is empty or returns
 * null, zero or false, so callers get no history, running-message data or dumps. The nested info
 * class likewise stores and writes nothing.
 */
package android.os.perfdebug;

import android.os.Message;
import android.os.MessageQueue;
import android.os.Parcel;
import android.view.InputEvent;
import java.io.PrintWriter;
import java.util.List;

/**
 * Stand-in for the host framework's stub MessageMonitor (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class MessageMonitor {
    public void checkActivityLifecycleTime(long took, long threshold, String callbackName, String packageName, String className) {}
    public void checkInputEvent(InputEvent event) {}
    public String dumpAll(String prefix) { return null; }
    public String dumpAll(String prefix, long dumpDuration) { return null; }
    public void dumpAllLoopers(PrintWriter pw, String prefix) {}
    public void enableMonitor(boolean enable) {}
    public void enableMonitorEvent(boolean enable) {}
    public void enableMonitorMessage(boolean enable) {}
    public List<String> getHistoryLongMessagesInfoInPeriod(long anrTime, int period) { return null; }
    public String getHistoryMsgInfoString(long eventTime) { return null; }
    public List<String> getHistoryMsgInfoStringInPeriod(long anrTime, int period) { return null; }
    public List<String> getHistorySameTargetMsgInfoInPeriod(long anrTime, int period) { return null; }
    public String getLongestMessageInPeriod(long anrTime, int period) { return null; }
    public InputEvent getRunningEvent() { return null; }
    public long getRunningEventDuration(InputEvent event) { return 0; }
    public Message getRunningMessage() { return null; }
    public long getRunningMessageDuration() { return 0; }
    public String getRunningMessageInfo() { return null; }
    public int getThreadTid() { return 0; }
    public boolean isMonitorLooper() { return false; }
    public void logLateFrameIfNeed(long delayNanos, long frameTimeNanos) {}
    public void markDispatch(Message msg, MessageMonitorInfo msginfo) {}
    public void markFinish(Message msg, MessageMonitorInfo msginfo) {}
    public void markInputEventDispatch(InputEvent event) {}
    public void markInputEventDispatchFinish(InputEvent event) {}
    public void setQueue(MessageQueue queue) {}
    public void setThreadNameAndTid(String threadName, int tid) {}
    public void writeEventLog(int tag, String processName, long uptime, int pid, String shortMsg, int userId) {}

    public static abstract class MessageMonitorInfo {
        public int describeContents() { return 0; }
        public void init(Message msg, long when) {}
        public void reset() {}
        public void writeToParcel(Parcel dest, int flags) {}
    }
}
