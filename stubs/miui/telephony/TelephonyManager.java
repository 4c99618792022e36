package miui.telephony;

/**
 * Stand-in for the vendor telephony SDK's manager miui.telephony.TelephonyManager (vendor framework, which can't
 * be had): only the callback through which a client hears that the remote telephony service connected or went
 * away.
 */
public class TelephonyManager {
    private TelephonyManager() {
    }

    public interface RemoteConnectionCallback {
        void onConnected();

        void onDisconnected();
    }
}
