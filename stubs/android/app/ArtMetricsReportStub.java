package android.app;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the host framework's stub ArtMetricsReportStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface ArtMetricsReportStub {
    default void enableArtReport(final String processName, final Context context) {}
    default void reportArtMetrics(int type, String metrics) {}
    default void requestArtMetrics(Bundle bundle) {}
}
