/*
 * Stand-in for the vendor system's device identifier service (com.miui.security.id), which only the vendor's
 * system image carries. The gallery asks it for the advertising id (OAID); this machine has no such service, so
 * there is no OAID and the callers take their fallbacks (the Android id, a random bucket).
 */
package com.miui.security.id;

import android.content.Context;

public class IdentifierManager {
    private IdentifierManager() {
    }

    /**
     * The device's advertising id; null where the service is missing, unless the system property "miui.oaid" gives
     * the id that such a service would hand out (a device that has it, e.g. for the AI image service's requests).
     */
    public static String getOAID(Context context) {
        return System.getProperty("miui.oaid");
    }
}
