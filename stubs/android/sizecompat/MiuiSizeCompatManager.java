package android.sizecompat;

import android.os.RemoteException;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the vendor framework's size compat service client (vendor framework; its system service can't be
 * had): the member that the callers use. No size compat service runs here, so no game is in size compat mode.
 */
public final class MiuiSizeCompatManager {
    private MiuiSizeCompatManager() {
    }

    /** The games in size compat mode, by package name. */
    public static Map<String, AspectRatioInfo> getMiuiGameSizeCompatEnabledApps() throws RemoteException {
        return Collections.emptyMap();
    }
}
