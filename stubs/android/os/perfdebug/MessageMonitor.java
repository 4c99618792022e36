package android.os.perfdebug;

import android.os.Message;
import android.os.Parcel;
import android.view.InputEvent;
import java.util.List;

/**
 * Stand-in for the host framework's stub MessageMonitor (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class MessageMonitor {
    public void enableMonitor(boolean enable) {}
    public List<String> getHistoryLongMessagesInfoInPeriod(long anrTime, int period) { return null; }
    public List<String> getHistoryMsgInfoStringInPeriod(long anrTime, int period) { return null; }
    public List<String> getHistorySameTargetMsgInfoInPeriod(long anrTime, int period) { return null; }
    public String getLongestMessageInPeriod(long anrTime, int period) { return null; }
    public InputEvent getRunningEvent() { return null; }
    public long getRunningEventDuration(InputEvent event) { return 0; }
    public Message getRunningMessage() { return null; }
    public long getRunningMessageDuration() { return 0; }
    public String getRunningMessageInfo() { return null; }
    public boolean isMonitorLooper() { return false; }

    public static abstract class MessageMonitorInfo {
        public int describeContents() { return 0; }
        public void writeToParcel(Parcel dest, int flags) {}
    }
}
