/*
 * Collects the integer event ids used to report input-pipeline problems, grouped by kind. The
 * groups are interception response timeouts, ANRs for a missing focus window or an unresponsive
 * window, power-key lock failures, and faults in injection, drop reasons, frozen duration, focus
 * search, publish limits and event channels. Two report-time thresholds for key dispatch and
 * power-key locking are also defined. The ids and thresholds are compile-time constants, so
 * callers copy their values in at build time and must be rebuilt when a value changes.
 */
package miui.hardware.input;

/**
 * Has no methods; callers read its fields statically.
 */
public class MiInputDfsCode {

    private static final String TAG = "MiInputDfsCode";

    private static volatile MiInputDfsCode sInstance;

    /**
     * 防误触-主界面Key响应超时
     */
    public static final int EVENT_ID_INTERCEPT_KEY_TIME_OUT = 907002001;

    /**
     * 防误触-主界面Motion响应超时
     */
    public static final int EVENT_ID_INTERCEPT_MOTION_TIME_OUT = 907002002;

    /**
     * 防误触-进程Key响应超时
     */
    public static final int EVENT_ID_KEY_DISPATCH_TIME_OUT_IN_APPLICATION = 907002003;

    /**
     * 防误触-AMS_ACCESSIBILITY进程响应超时
     */
    public static final int EVENT_ID_ACCESSIBILITY_HANDLE_TIME_OUT = 907002004;

    /**
     * 防误触-applicationinfo不可访问功能进程响应超时
     */
    public static final int EVENT_ID_APPLICATION_ACCESSIBILITY_HANDLE_TIME_OUT = 907002005;

    /**
     * anr-无焦点窗口
     */
    public static final int EVENT_ID_ANR_NOT_FOCUS_WINDOW = 907002051;


    /**
     * anr-窗口无响应
     */
    public static final int EVENT_ID_ANR_NOT_RESPONSE = 907002052;

    /**
     * 电源键锁屏异常
     */
    public static final int EVENT_ID_POWER_LOCK_EXCEPTION = 907002058;

    /**
     * inject事件异常
     */
    public static final int EVENT_ID_EVENT_INJECT_EXCEPTION = 907002071;

    /**
     * 丢弃原因持续出现异常
     */
    public static final int DROP_REASON_CONTINUED_EXCEPTION = 907002072;

    /**
     * inputevent被冻结时长限制异常
     */
    public static final int FROZEN_DURATION_EXCEED_LIMIT_EXCEPTION = 907002073;

    /**
     * KeyMonitor多次找焦点窗口异常
     */
    public static final int FIND_FOCUS_WINDOW_MULTI_TIMES_EXCEPTION = 907002074;

    /**
     * inputEvent事件下发通道数量超限
     */
    public static final int DISPATCH_PUBLISH_EXCEED_LIMIT_EXCEPTION = 907002075;

    /**
     * inputEvent事件通道出现异常
     */
    public static final int EVENT_ID_WINDOW_CHANNEL_EXCEPTION = 907002076;

    /*
     *防误触-按键分发耗时上报阈值
     */
    public static final int KEY_DISPATCH_IN_APPLICATION_REPORT_TIME = 500;

    /*
     *power键锁屏耗时上报阈值
     */
    public static final int POWER_KEY_LOCK_REPORT_TIME = 100;

}
