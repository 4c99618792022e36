/*
 * Answers two telecom queries: private details may be shown exactly when PhoneDebug.VDBG is true,
 * and the emergency dialer class name is a fixed constant. Two private logi helpers write info
 * lines under one log tag.
 */
package android.telecom;

import com.android.telephony.Rlog;

import miui.telephony.PhoneDebug;

public class TelecomBaseUtilsImpl implements TelecomBaseUtilsStub.ITelecomBaseUtils {
    private static final String LOG_TAG = "TelecomBaseUtilsImpl";
    private static final String DEFAULT_EMERGENCY_DIALER_CLASS =
            "com.android.phone.EmergencyDialer";


    public boolean canShowPrivateInfo() {
        return PhoneDebug.VDBG;
    }

    public String getEmergencyDialerClassName() {
        return DEFAULT_EMERGENCY_DIALER_CLASS;
    }


    private static void logi(String msg) {
        Rlog.i(LOG_TAG, msg);
    }

    private static void logi(String msg, Exception exception) {
        Rlog.i(LOG_TAG, msg, exception);
    }
}
