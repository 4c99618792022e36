package miui.telephony;

/**
 * Stand-in for the vendor SDK's telephony extension (vendor SDK, on a modem that can't be had): the member that
 * the callers use. This device has no hiking-mode optimization.
 */
public class TelephonyManagerEx {
    private static final TelephonyManagerEx DEFAULT = new TelephonyManagerEx();

    public static TelephonyManagerEx getDefault() {
        return DEFAULT;
    }

    public boolean isHikingOptimizationSupported() {
        return false;
    }
}
