package miui.provider;

import android.net.Uri;

/**
 * Stand-in for the vendor SDK's app corner provider constants (vendor framework; the provider is a vendor system
 * app, which can't be had): the URI that the callers query. No app on this machine serves its authority, so
 * a query answers null.
 */
public final class AppCornerProviderConstants {
    public static final String AUTHORITY = "miui.provider.appcorner";
    public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/app");

    private AppCornerProviderConstants() {
    }
}
