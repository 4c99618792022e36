/*
 * Watches a looper thread for stalls and reports how responsive it is. By default it watches the
 * main looper; with a HandlerThread it watches that thread instead. The machine starts in
 * DefaultState, which takes a first sample of the running message and input event, queues the
 * first check and moves to NormalState. Each check runs checkDestStateInPeriod, which compares the
 * new sample with the last one, picks Normal, Warning, Slow or Hang, and queues the next check
 * with the message code that only the chosen state handles. Each state's enter() records the state
 * in mScoutState and reports an event through MQSEventManagerDelegate; a Warning or Hang report
 * can also log the watched thread's stack.
 */
package android.app;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemProperties;
import android.os.perfdebug.MessageMonitor;
import android.util.Log;
import android.util.Slog;
import android.view.InputEvent;

import com.android.internal.util.State;
import com.android.internal.util.StateMachine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import miui.mqsas.scout.ScoutUtils;
import miui.mqsas.sdk.ApplicationInfoStorage;
import miui.mqsas.sdk.MQSEventManagerDelegate;
import miui.mqsas.sdk.event.AppScoutEvent;

public class AppScoutStateMachine extends StateMachine {
    public static final int MSG_TRANSACT_TO_NORMAL = 1;
    public static final int MSG_TRANSACT_TO_HANG = 4;
    public static final int MSG_TRANSACT_TO_HANG_INPUT = 5;
    public static final int MSG_TRANSACT_TO_SLOW = 3;
    public static final int MSG_TRANSACT_TO_WARNING = 2;
    public static final String SEPARATOR_SYMBOL = "-";
    private static final String SCOUT_TAG = "MIUIScout App";
    private static final String TAG = "AppScoutStateMachine";
    private static final long DEFAULT_UNNORMAL_PERIOD = 50;
    public static final boolean ENABLED_SCOUT_DEBUG = SystemProperties.getBoolean("persist.sys.miui_scout_debug", false);
    public static final boolean SCOUT_DUMPBYSOCKET = SystemProperties.getBoolean("persist.sys.scout_dumpbysocket", false);
    private static final boolean SCOUT_CATCH_MAIN_BACKTRACE = SystemProperties.getBoolean("persist.sys.stability.litescout.catch_main_backtrace", true);
    /**
     * Base interval between checks, and also how long one message or event must run before it
     * counts as a stall: 3000 ms with ENABLED_LT_SCOUT, else 2500 ms.
     */
    private static final long DEFAULT_WARNING_CHECK_PERIOD = ScoutUtils.ENABLED_LT_SCOUT ? 3000 : 2500;
    /**
     * A stall longer than this (6000 or 5000 ms) escalates from Warning to Hang.
     */
    private static final long THREASHOLD_HANG_STATE = ScoutUtils.ENABLED_LT_SCOUT ? 6000 : 5000;
    /**
     * Set only by the static initializer after the walkstack library loads; dumpThreadTrace checks
     * it before calling nWalkStackAll.
     */
    public static boolean loadWalkStackLibrary = false;
    /**
     * Maps the event type codes passed to reportAppScoutEventToMqs to the names used in reports
     * and dump directory names.
     */
    private static HashMap<Integer, String> sAppTypeMap = new HashMap();
    public static final Boolean ENABLE_MI_TRACE;
    /**
     * Delay before the next check. Each check resets it to the base interval and may shorten it.
     */
    private long mAdoptTimeout = DEFAULT_WARNING_CHECK_PERIOD;
    /**
     * Durations and latency from the latest sample. mInputLatency is sent with every report and
     * holds the value HangState stored until HangInputState exits.
     */
    private long mMsgDuration = 0;
    private long mEventDuration = 0;
    private int mInputLatency = 0;
    /**
     * Monitor and thread of the watched looper. The constructor points both at the HandlerThread
     * when one is given.
     */
    private MessageMonitor mMessageMonitor = null;
    private Thread mMonitorThread = null;
    private Message mCurrentMsg = null;
    /**
     * The sample taken at the previous check. A stall means the same message or event object is
     * still running.
     */
    private Message mLastMsg = null;
    private InputEvent mCurrentEvent = null;
    private InputEvent mLastEvent = null;
    /**
     * One event object reused for every report. reportAppScoutEventToMqs clears it before filling
     * it.
     */
    private AppScoutEvent mScoutEvent = new AppScoutEvent();
    private boolean isSystemServer = false;
    private ActivityThread mAppThread;
    /**
     * Written only by the states' enter() methods, so during a check it still holds the state
     * being left. It is volatile so other threads see the latest value.
     */
    public volatile AppScoutState mScoutState;
    DefaultState mDefaultState;
    NormalState mNormalState;
    WarningState mWarningState;
    SlowState mSlowState;
    HangState mHangState;
    HangInputState mHangInputState;

    /**
     * Native stack walk provided by libwalkstack. It is only called when loadWalkStackLibrary is
     * true.
     */
    private static native void nWalkStackAll(String dirName);

    // Samples the monitored looper and decides the next state and when to check again.
    private void checkDestStateInPeriod() {
        State destState = this.mDefaultState;
        Message nextMessage = this.obtainMessage(MSG_TRANSACT_TO_NORMAL);
        AppScoutState destScoutState = AppScoutState.APP_SCOUT_NORMALLY;
        // Moves the current sample into the "last" fields before taking a new one, so the stall
        // test below compares two consecutive checks.
        this.mLastMsg = this.mCurrentMsg;
        this.mLastEvent = this.mCurrentEvent;
        this.mCurrentMsg = this.mMessageMonitor.getRunningMessage();
        this.mMsgDuration = this.mMessageMonitor.getRunningMessageDuration();
        this.mCurrentEvent = this.mMessageMonitor.getRunningEvent();
        if (this.mCurrentEvent != null) {
            this.mEventDuration = this.mMessageMonitor.getRunningEventDuration(this.mCurrentEvent);
        } else {
            this.mEventDuration = 0L;
        }

        // Every check starts from the full interval; only the progress branch may shorten it.
        this.mAdoptTimeout = DEFAULT_WARNING_CHECK_PERIOD;
        // Progress branch: neither the message nor the event is the same object as at the last
        // check with a run time of at least the interval. Any other case counts as a stall and
        // takes the else branch.
        if ((this.mCurrentMsg == null || this.mLastMsg != this.mCurrentMsg || this.mMsgDuration < DEFAULT_WARNING_CHECK_PERIOD) && (this.mCurrentEvent == null || this.mLastEvent != this.mCurrentEvent || this.mEventDuration < DEFAULT_WARNING_CHECK_PERIOD)) {
            // A message running at least 50 ms shortens the wait so the next check lands when it
            // would reach the interval. With 2500 ms and a message at 800 ms, the next check is
            // 1700 ms away.
            if ((this.mCurrentMsg != null && this.mMsgDuration >= 50L || this.mCurrentEvent != null && this.mEventDuration >= 50L) && this.mCurrentMsg != null) {
                this.mAdoptTimeout = DEFAULT_WARNING_CHECK_PERIOD - this.mMsgDuration;
                if (ENABLED_SCOUT_DEBUG) {
                    Slog.d("MIUIScout App", "new message already handled for msg " + this.mMsgDuration + " ms keyEvent " + this.mEventDuration + " ms");
                }
            } else if ((this.mCurrentMsg != null && this.mMsgDuration >= 50L || this.mCurrentEvent != null && this.mEventDuration >= 50L) && this.mCurrentMsg == null) {
                this.mAdoptTimeout = DEFAULT_WARNING_CHECK_PERIOD - this.mEventDuration;
                if (ENABLED_SCOUT_DEBUG) {
                    Slog.d("MIUIScout App", "new message already handled for msg " + this.mMsgDuration + " ms keyEvent " + this.mEventDuration + " ms");
                }
            }

            // Branches on enum ordinals: 0 NORMALLY, 2 SLOW, 3 HANG and 4 HANG_INPUT go back to
            // Normal.
            switch(this.mScoutState.ordinal()) {
                case 0:
                case 2:
                case 3:
                case 4:
                    destState = this.mNormalState;
                    destScoutState = AppScoutState.APP_SCOUT_NORMALLY;
                    nextMessage = this.obtainMessage(MSG_TRANSACT_TO_NORMAL);
                    break;
                // A Warning that has cleared passes through Slow first; the next progress check
                // from Slow returns to Normal.
                case 1:
                    destState = this.mSlowState;
                    destScoutState = AppScoutState.APP_SCOUT_SLOW;
                    nextMessage = this.obtainMessage(MSG_TRANSACT_TO_SLOW);
            }
        } else {
            // Stalled: whatever the current state, the stall length decides between Warning and
            // Hang.
            switch(this.mScoutState.ordinal()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    if (ENABLED_SCOUT_DEBUG) {
                        Slog.d("MIUIScout App", "this message already handled for msg " + this.mMsgDuration + " ms keyEvent " + this.mEventDuration + " ms");
                    }

                    // With a 5000 ms threshold, a stall of 2600 ms gives Warning. If the same
                    // message is still running at the next check, about 5100 ms, it gives Hang.
                    if (this.mMsgDuration <= THREASHOLD_HANG_STATE && this.mEventDuration <= THREASHOLD_HANG_STATE) {
                        destState = this.mWarningState;
                        destScoutState = AppScoutState.APP_SCOUT_WARNING;
                        nextMessage = this.obtainMessage(MSG_TRANSACT_TO_WARNING);
                    } else {
                        destState = this.mHangState;
                        destScoutState = AppScoutState.APP_SCOUT_HANG;
                        nextMessage = this.obtainMessage(MSG_TRANSACT_TO_HANG);
                    }
                // The cases above fall through to this empty default, so the choice made above
                // stands.
                default:
            }
        }

        // Transitions only when the category changes, so staying in Warning or Hang does not rerun
        // enter() and report again.
        if (this.mScoutState != destScoutState) {
            this.transitionTo(destState);
        }

        // The message code matches what the destination state's processMessage handles, so the
        // next check runs in that state.
        this.sendMessageDelayed(nextMessage, this.mAdoptTimeout);
    }

    /**
     * Watches the main looper and names the machine after this process id.
     */
    public static AppScoutStateMachine CreateAppScoutStateMachine() {
        AppScoutStateMachine sm = new AppScoutStateMachine(Process.myPid() + "-ScoutStateMachine");
        sm.start();
        return sm;
    }

    /**
     * Without a thread to watch no machine is built, and the caller gets null.
     */
    public static AppScoutStateMachine CreateAppScoutStateMachine(HandlerThread mThread, String mName, Boolean isSystemServer) {
        if (mThread == null) {
            return null;
        } else {
            AppScoutStateMachine sm = new AppScoutStateMachine(mName + "-ScoutStateMachine", mThread, isSystemServer);
            sm.start();
            return sm;
        }
    }

    /**
     * super(name) gives the machine its own handler thread, so checks run apart from the looper
     * being watched. All six states are added without parents, and DefaultState is the initial
     * state.
     */
    AppScoutStateMachine(String name, HandlerThread mThread, Boolean isSystemServer) {
        super(name);
        this.mMessageMonitor = Looper.getMainLooper().getMessageMonitor();
        this.mMonitorThread = Looper.getMainLooper().getThread();
        this.mAppThread = ActivityThread.currentActivityThread();
        this.mScoutState = AppScoutState.APP_SCOUT_NORMALLY;
        this.mDefaultState = new DefaultState();
        this.mNormalState = new NormalState();
        this.mWarningState = new WarningState();
        this.mSlowState = new SlowState();
        this.mHangState = new HangState();
        this.mHangInputState = new HangInputState();
        Log.d("AppScoutStateMachine", name + "created");
        this.addState(this.mDefaultState);
        this.addState(this.mNormalState);
        this.addState(this.mWarningState);
        this.addState(this.mSlowState);
        this.addState(this.mHangState);
        this.addState(this.mHangInputState);
        this.setInitialState(this.mDefaultState);
        this.isSystemServer = isSystemServer;
        // A supplied HandlerThread replaces the main looper as the watched thread and message
        // source.
        if (mThread != null) {
            this.mMonitorThread = mThread;
            this.mMessageMonitor = mThread.getLooper().getMessageMonitor();
        }

    }

    AppScoutStateMachine(String name) {
        // Main-looper form: no HandlerThread, and not system_server.
        this(name, (HandlerThread)null, false);
    }

    private String getFormatDateTime(long timeMillis) {
        Date date = new Date(timeMillis);
        // Hyphen-separated year, month, day, hour, minute and second; Locale.US keeps the digits
        // ASCII for directory names.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
        return dateFormat.format(date);
    }

    private String getDirName(String pkn, int pid, String eventName, long currentTime) {
        String formattedTime = this.getFormatDateTime(currentTime);
        // For pid 1000, event "APP_SCOUT_WARNING" and package "system_server", this gives
        // "<time>-1000-APP_SCOUT_WARNING-system_server".
        String dirName = formattedTime + "-" + pid + "-" + eventName + "-" + pkn;
        Slog.d("AppScoutStateMachine", "dump trace dirName = " + dirName);
        return dirName;
    }

    private void reportAppScoutEventToMqs(int mEventType) {
        // Reports without a stack dump. Only the Warning and Hang states ask for one.
        this.reportAppScoutEventToMqs(mEventType, false);
    }

    private void reportAppScoutEventToMqs(final int mEventType, boolean mNeedDumpTrace) {
        // A type code missing from sAppTypeMap gives a null name.
        String mEventName = (String)sAppTypeMap.get(mEventType);
        String mProcessName = "";
        String mPackageName = "";
        long mTimeStamp = System.currentTimeMillis();
        int mPid = Process.myPid();
        int mUid = Process.myUid();
        boolean isSystem = ApplicationInfoStorage.getInstance().getIsSystem();
        // system_server is labelled by name. Other processes take their names from ActivityThread
        // when one exists; otherwise the names stay empty.
        if (this.isSystemServer) {
            mProcessName = "system_server";
            mPackageName = "system_server";
        } else if (this.mAppThread != null) {
            mProcessName = ActivityThread.currentProcessName();
            mPackageName = ActivityThread.currentPackageName();
        }

        // The dump also needs the catch_main_backtrace property, which is true by default.
        if (mNeedDumpTrace && SCOUT_CATCH_MAIN_BACKTRACE) {
            this.dumpThreadTrace(mEventName, this.getDirName(mPackageName, mPid, mEventName, mTimeStamp));
        }

        ActivityThreadStub mActivityThreadImpl = ActivityThreadStub.get();
        // If MQS registration has not succeeded yet, it is retried on each report before the event
        // is sent.
        if (!mActivityThreadImpl.getRegisterMqsResult()) {
            if (ENABLED_SCOUT_DEBUG) {
                Slog.d("AppScoutStateMachine", "reportAppScoutEventToMqs registerApplicationScoutThread again");
            }

            mActivityThreadImpl.registerApplicationScoutThread(mPid);
        }

        // Clearing first keeps fields from the previous report out of this one.
        this.mScoutEvent.clear();
        this.mScoutEvent.setPid(mPid);
        this.mScoutEvent.setUid(mUid);
        this.mScoutEvent.setProcessName(mProcessName);
        this.mScoutEvent.setPackageName(mPackageName);
        // Describes the message running on the watched looper when the report is built.
        this.mScoutEvent.setCurrentMsg(this.mMessageMonitor.getRunningMessageInfo());
        this.mScoutEvent.setTimeStamp(mTimeStamp);
        this.mScoutEvent.setType(mEventType);
        this.mScoutEvent.setInputLatency(this.mInputLatency);
        this.mScoutEvent.setIsSystemApp(isSystem);
        MQSEventManagerDelegate.getInstance().reportAppScoutEvent(this.mScoutEvent);
    }

    private void dumpThreadTrace(String mEventName, String mDirName) {
        // Nothing is dumped when ScoutUtils.REBOOT_COREDUMP is set.
        if(ScoutUtils.REBOOT_COREDUMP) {
            return;
        }
        final String finalEventName = mEventName;
        final String finalDirName = mDirName;
        if (this.mMonitorThread != null) {
            (new Thread(new Runnable() {
                public void run() {
                    try {
                        // The native walk of all stacks runs only when the library loaded, socket
                        // dumping is enabled and ScoutUtils.isLibraryTest() is true.
                        if (AppScoutStateMachine.loadWalkStackLibrary && AppScoutStateMachine.SCOUT_DUMPBYSOCKET && ScoutUtils.isLibraryTest()) {
                            Slog.w("MIUIScout App", "Kick all to walk stacks...");
                            AppScoutStateMachine.nWalkStackAll(finalDirName);
                            Slog.w("MIUIScout App", "Get current stack trace...");
                        }

                        StringBuilder backTrace = new StringBuilder();
                        // Reads the watched thread's Java stack and logs it as one warning, one
                        // "at" line per frame.
                        StackTraceElement[] st = AppScoutStateMachine.this.mMonitorThread.getStackTrace();
                        backTrace.append("Event:" + finalEventName + " Thread:" + AppScoutStateMachine.this.mMonitorThread.getName() + " backtrace:\n");

                        for (StackTraceElement element : st) {
                            backTrace.append("    at ").append(element).append("\n");
                        }

                        Slog.w("MIUIScout App", backTrace.toString());
                    } catch (Exception e) {
                        Slog.w("AppScoutStateMachine", "Dump trace Fail", e);
                    }

                }
            }, "dumpScoutTrace")).start();
        }

    }

    static {
        // Codes 410–414 match the five enum states in order; 8 names an ANR event.
        sAppTypeMap.put(410, "APP_SCOUT_NORMALLY");
        sAppTypeMap.put(411, "APP_SCOUT_WARNING");
        sAppTypeMap.put(412, "APP_SCOUT_SLOW");
        sAppTypeMap.put(413, "APP_SCOUT_HANG");
        sAppTypeMap.put(414, "APP_SCOUT_HANG_INPUT");
        sAppTypeMap.put(8, "APP_ANR");
        ENABLE_MI_TRACE = SystemProperties.getBoolean("persist.sys.scout_walkstack", false);
        // The library is loaded only when the walkstack property is set. If it fails to load, the
        // flag stays false and native walks are skipped.
        if (ENABLE_MI_TRACE) {
            try {
                System.loadLibrary("walkstack");
                loadWalkStackLibrary = true;
            } catch (UnsatisfiedLinkError e) {
                Log.w("AppScoutStateMachine", "can't loadLibrary libwalkstack", e);
            }
        }

    }

    /**
     * checkDestStateInPeriod switches on ordinal(), so reordering these constants changes the
     * transitions.
     */
    public static enum AppScoutState {
        APP_SCOUT_NORMALLY,
        APP_SCOUT_WARNING,
        APP_SCOUT_SLOW,
        APP_SCOUT_HANG,
        APP_SCOUT_HANG_INPUT;

        private AppScoutState() {
        }
    }

    class HangInputState extends State {
        /**
         * The input latency was stored by HangState just before this transition, so this report
         * carries it.
         */
        public void enter() {
            Slog.w("MIUIScout App", "Enter APP_SCOUT_HANG_INPUT state");
            Slog.w("MIUIScout App", AppScoutStateMachine.this.mMessageMonitor.getRunningMessageInfo());
            AppScoutStateMachine.this.mScoutState = AppScoutState.APP_SCOUT_HANG_INPUT;
            AppScoutStateMachine.this.reportAppScoutEventToMqs(414);
        }

        public boolean processMessage(Message message) {
            if (AppScoutStateMachine.ENABLED_SCOUT_DEBUG) {
                Slog.w("MIUIScout App", "HangInputState.processMessage what=" + message.what);
            }

            boolean retVal;
            // Accepts both hang codes: the first check arrives as MSG_TRANSACT_TO_HANG_INPUT,
            // queued by HangState. A continuing hang then queues MSG_TRANSACT_TO_HANG and moves
            // back to HangState.
            switch(message.what) {
                case MSG_TRANSACT_TO_HANG:
                case MSG_TRANSACT_TO_HANG_INPUT:
                    AppScoutStateMachine.this.checkDestStateInPeriod();
                    retVal = true;
                    break;
                default:
                    retVal = false;
            }

            return retVal;
        }

        public void exit() {
            if (AppScoutStateMachine.ENABLED_SCOUT_DEBUG) {
                Slog.d("MIUIScout App", "HangInputState.exit");
            }

            // Resets the latency so later reports do not carry it.
            AppScoutStateMachine.this.mInputLatency = 0;
        }
    }

    class HangState extends State {
        /**
         * Hang is reported with a stack dump.
         */
        public void enter() {
            Slog.w("MIUIScout App", "Enter APP_SCOUT_HANG state");
            Slog.w("MIUIScout App", AppScoutStateMachine.this.mMessageMonitor.getRunningMessageInfo());
            AppScoutStateMachine.this.mScoutState = AppScoutState.APP_SCOUT_HANG;
            AppScoutStateMachine.this.reportAppScoutEventToMqs(413, true);
        }

        public boolean processMessage(Message message) {
            if (AppScoutStateMachine.ENABLED_SCOUT_DEBUG) {
                Slog.w("MIUIScout App", "HangState.processMessage what=" + message.what);
            }

            boolean retVal;
            switch(message.what) {
                case MSG_TRANSACT_TO_HANG:
                    AppScoutStateMachine.this.checkDestStateInPeriod();
                    retVal = true;
                    break;
                // A MSG_TRANSACT_TO_HANG_INPUT received here carries the input latency in arg1.
                // The pending hang check is removed so only one check stays queued, and a fresh
                // check follows one interval later in HangInputState.
                case MSG_TRANSACT_TO_HANG_INPUT:
                    AppScoutStateMachine.this.mInputLatency = message.arg1;
                    AppScoutStateMachine.this.removeMessages(MSG_TRANSACT_TO_HANG);
                    AppScoutStateMachine.this.sendMessageDelayed(AppScoutStateMachine.this.obtainMessage(MSG_TRANSACT_TO_HANG_INPUT), AppScoutStateMachine.DEFAULT_WARNING_CHECK_PERIOD);
                    AppScoutStateMachine.this.transitionTo(AppScoutStateMachine.this.mHangInputState);
                    retVal = true;
                    break;
                default:
                    retVal = false;
            }

            return retVal;
        }

        public void exit() {
            if (AppScoutStateMachine.ENABLED_SCOUT_DEBUG) {
                Slog.d("MIUIScout App", "HangState.exit");
            }

        }
    }

    class SlowState extends State {
        /**
         * Slow is only reached from a cleared Warning and is reported without a dump.
         */
        public void enter() {
            Slog.w("MIUIScout App", "Enter APP_SCOUT_SLOW state");
            AppScoutStateMachine.this.mScoutState = AppScoutState.APP_SCOUT_SLOW;
            AppScoutStateMachine.this.reportAppScoutEventToMqs(412);
        }

        public boolean processMessage(Message message) {
            if (AppScoutStateMachine.ENABLED_SCOUT_DEBUG) {
                Slog.w("MIUIScout App", "SlowState.processMessage what=" + message.what);
            }

            boolean retVal;
            switch(message.what) {
                case MSG_TRANSACT_TO_SLOW:
                    AppScoutStateMachine.this.checkDestStateInPeriod();
                    retVal = true;
                    break;
                default:
                    retVal = false;
            }

            return retVal;
        }

        public void exit() {
            if (AppScoutStateMachine.ENABLED_SCOUT_DEBUG) {
                Slog.d("MIUIScout App", "SlowState.exit");
            }

        }
    }

    class WarningState extends State {
        /**
         * Warning is reported with a dump of the watched thread's stack.
         */
        public void enter() {
            Slog.w("MIUIScout App", "Enter APP_SCOUT_WARNING State");
            Slog.w("MIUIScout App", AppScoutStateMachine.this.mMessageMonitor.getRunningMessageInfo());
            AppScoutStateMachine.this.mScoutState = AppScoutState.APP_SCOUT_WARNING;
            AppScoutStateMachine.this.reportAppScoutEventToMqs(411, true);
        }

        public boolean processMessage(Message message) {
            if (AppScoutStateMachine.ENABLED_SCOUT_DEBUG) {
                Slog.w("AppScoutStateMachine", "WarningState.processMessage what=" + message.what);
            }

            boolean retVal;
            switch(message.what) {
                // Handles only its own code; the others are left unhandled here.
                case MSG_TRANSACT_TO_WARNING:
                    AppScoutStateMachine.this.checkDestStateInPeriod();
                    retVal = true;
                    break;
                default:
                    retVal = false;
            }

            return retVal;
        }

        public void exit() {
            if (AppScoutStateMachine.ENABLED_SCOUT_DEBUG) {
                Log.d("MIUIScout App", "WarningState.exit");
            }

        }
    }

    class NormalState extends State {
        /**
         * NormalState is also entered from DefaultState at start-up, when mScoutState is already
         * NORMALLY from the constructor, so nothing is reported then.
         */
        public void enter() {
            if (AppScoutStateMachine.ENABLED_SCOUT_DEBUG) {
                Slog.d("MIUIScout App", "Enter APP_SCOUT_NORMALLY state");
            }

            // Reports recovery (410) only when leaving Hang or HangInput; a return from Slow
            // updates the state without reporting.
            if (!(AppScoutStateMachine.this.mScoutState == AppScoutState.APP_SCOUT_HANG) && !(AppScoutStateMachine.this.mScoutState == AppScoutState.APP_SCOUT_HANG_INPUT)) {
                AppScoutStateMachine.this.mScoutState = AppScoutState.APP_SCOUT_NORMALLY;
            } else {
                AppScoutStateMachine.this.reportAppScoutEventToMqs(410);
                AppScoutStateMachine.this.mScoutState = AppScoutState.APP_SCOUT_NORMALLY;
            }

        }

        public boolean processMessage(Message message) {
            if (AppScoutStateMachine.ENABLED_SCOUT_DEBUG) {
                Slog.d("MIUIScout App", "NormalState.processMessage what=" + message.what);
            }

            boolean retVal;
            switch(message.what) {
                // Periodic check while healthy; it may move the machine to Warning or Hang.
                case MSG_TRANSACT_TO_NORMAL:
                    AppScoutStateMachine.this.checkDestStateInPeriod();
                    retVal = true;
                    break;
                default:
                    retVal = false;
            }

            return retVal;
        }

        public void exit() {
            if (AppScoutStateMachine.ENABLED_SCOUT_DEBUG) {
                Slog.d("MIUIScout App", "NormalState.exit");
            }

        }
    }

    class DefaultState extends State {
        /**
         * Takes the first sample so the first check has something to compare with, queues that
         * check one interval ahead, then moves straight to Normal.
         */
        public void enter() {
            if (AppScoutStateMachine.ENABLED_SCOUT_DEBUG) {
                Slog.d("AppScoutStateMachine", "Enter Default state");
            }

            AppScoutStateMachine.this.mCurrentMsg = AppScoutStateMachine.this.mMessageMonitor.getRunningMessage();
            AppScoutStateMachine.this.mCurrentEvent = AppScoutStateMachine.this.mMessageMonitor.getRunningEvent();
            AppScoutStateMachine.this.sendMessageDelayed(AppScoutStateMachine.this.obtainMessage(MSG_TRANSACT_TO_NORMAL), AppScoutStateMachine.DEFAULT_WARNING_CHECK_PERIOD);
            AppScoutStateMachine.this.transitionTo(AppScoutStateMachine.this.mNormalState);
        }

        /**
         * Any message handled here takes a fresh sample, queues a new check and moves to Normal,
         * the same way as enter().
         */
        public boolean processMessage(Message message) {
            if (AppScoutStateMachine.ENABLED_SCOUT_DEBUG) {
                Slog.d("AppScoutStateMachine", "DefaultState.processMessage what=" + message.what);
            }

            AppScoutStateMachine.this.mLastMsg = AppScoutStateMachine.this.mCurrentMsg;
            AppScoutStateMachine.this.mCurrentMsg = AppScoutStateMachine.this.mMessageMonitor.getRunningMessage();
            AppScoutStateMachine.this.mLastEvent = AppScoutStateMachine.this.mCurrentEvent;
            AppScoutStateMachine.this.mCurrentEvent = AppScoutStateMachine.this.mMessageMonitor.getRunningEvent();
            AppScoutStateMachine.this.sendMessageDelayed(AppScoutStateMachine.this.obtainMessage(MSG_TRANSACT_TO_NORMAL), AppScoutStateMachine.DEFAULT_WARNING_CHECK_PERIOD);
            AppScoutStateMachine.this.transitionTo(AppScoutStateMachine.this.mNormalState);
            return true;
        }

        public void exit() {
            if (AppScoutStateMachine.ENABLED_SCOUT_DEBUG) {
                Slog.d("AppScoutStateMachine", "DefaultState.exit");
            }

        }
    }
}
