package miui.telephony;

/**
 * Stand-in for the vendor telephony SDK's debug switches (vendor framework, which can't be had): verbose
 * telephony debugging, which would show private data in logs, is off, as in a release build.
 */
public final class PhoneDebug {
    public static final boolean VDBG = false;

    private PhoneDebug() {
    }
}
