/*
 * Defines the numeric event codes that tag each reported stability event. Every code has nine
 * digits: the 901 prefix, a three-digit category (001 crash, 002 scout, 003 ANR, 004 memory leak,
 * 007 subsystem, 010 reboot KPI) and a three-digit index within that category. For example,
 * 901003004 is category 003, index 004. Fields of an interface are implicitly public, static and
 * final, so the mixed modifier order has no effect.
 */
package miui.mqsas;

public interface DFXCode {

    /*********************************************************************
     * 901001         901002         901003        901004    901007    901010
     * JE/NE/WDT  FW_SCOUT            ANR         MEM_LEAK  SUBSSYSTEM  KPI
     **********************************************************************/

    // 901_001 for crash
    public static final int JE_CODE = 901001001;
    /**
     * Crash codes index the event kind directly: 001 is a Java exception, 002 a watchdog and 003 a
     * native crash.
     */
    public static final int WDT_CODE = 901001002;
    public static final int NE_CODE = 901001003;

    //901_002 for scout
    public static final int FW_SCOUT_HANG_CODE = 901002001;
    public static final int FW_SCOUT_SLOW_CODE = 901002002;
    public static final int FW_SCOUT_NORMAL_CODE = 901002003;
    public static final int FW_SCOUT_BINDER_FULL_CODE = 901002004;

    /**
     * This name mentions ANR, but its middle digits are 002, so it falls in the scout category and
     * not in the 901003 ANR range below.
     */
    public static final int APP_MULTI_ANR_CODE = 901002012;

    // 901_003 for anr
    public static final int ANR_CODE = 901003001;
    public static final int ACT_RESUME_TIMEOUT_CODE = 901003004;
    public static final int APP_BOOT_FAIL_CODE = 901003005;
    public static final int INPUT_DELAY_TIMEOUT_CODE = 901003006;
    public static final int INPUT_DISPATCH_TIMEOUT_CODE = 901003007;
    /**
     * Index 101 sits apart from the 004–007 run, so ANR indices are not contiguous.
     */
    public static final int NO_FOCUS_WINDOW_TIMEOUT_CODE = 901003101;

    //MEM_LEAK
    public static final int PSS_LEAK_CODE = 901004203;

    /**
     * The memory-leak indices run from 201 to 205, but they are declared out of numeric order, so
     * find a code by its value rather than by its position.
     */
    public final static int NATIVEHEAP_LEAK_CODE = 901004204;
    public final static int JAVAHEAP_LEAK_CODE = 901004205;
    public final static int DMABUF_LEAK_CODE = 901004201;
    public final static int GPU_LEAK_CODE = 901004202;

    // 901_007 for subsystem
    public static final int SUBSYSTEM_MODEM_CODE = 901007001;
    public static final int SUBSYSTEM_WCNSS_CODE = 901007002;
    public static final int SUBSYSTEM_BT_CODE = 901007003;
    public static final int SUBSYSTEM_ADSP_CODE = 901007020;
    public static final int SUBSYSTEM_CDSP_CODE = 901007055;
    public static final int SUBSYSTEM_SLPI_CODE = 901007060;

    //KPI
    public static final int JE_REBOOT_CODE = 901010001;
    public static final int WDT_REBOOT_CODE = 901010002;
    public static final int NE_REBOOT_CODE = 901010003;
    public final static int JAVA_LEAK_REBOOT_CODE = 901010004;
    public final static int KILLER_REBOOT_CODE = 901010005;
    public final static int HIGH_TEMPERATURE_REBOOT_CODE = 901010006;
    public final static int LOW_POWER_REBOOT_CODE = 901010007;
    public static final int NATIVE_HANGE_REBOOT_CODE = 901010008;
    public static final int ROLLBACK_REBOOT_CODE = 901010009;

    /**
     * Planned reboot and shutdown take the top indices, 998 and 999. Together with 997 below, they
     * stay clear of the abnormal-reboot run that begins at 001.
     */
    public static final int NORMAL_REBOOT_CODE = 901010998;
    public static final int NORMAL_SHUTDOWN_CODE = 901010999;

    public final static int REFRESH_REBOOT_CODE = 901010997;
}
