package miuix.appcompat.app.floatingactivity.multiapp;

import android.content.Intent;

/**
 * Stand-in for the vendor UI SDK's floating-window switcher: it carries the floating-window service of the
 * activity that starts an intent onto that intent. The floating-window service is not on this machine, so no
 * intent holds one and nothing is carried.
 */
public class MultiAppFloatingActivitySwitcher {
    private MultiAppFloatingActivitySwitcher() {
    }

    public static void configureFloatingService(Intent target, Intent source) {
    }
}
