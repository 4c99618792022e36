package android.telecom;

/**
 * Stand-in for the host framework's telecom hook TelecomBaseUtilsStub (part of the vendor's modified framework,
 * which can't be had): only the hook interface that the telecom impl implements.
 */
public class TelecomBaseUtilsStub {
    private TelecomBaseUtilsStub() {
    }

    public interface ITelecomBaseUtils {
        boolean canShowPrivateInfo();

        String getEmergencyDialerClassName();
    }
}
