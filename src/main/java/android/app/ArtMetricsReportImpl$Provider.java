/*
 * Supplies ArtMetricsReportImpl instances to the stub registry: provideSingleton returns the one
 * instance held by the nested holder class, and provideNewInstance builds a new one on each call.
 */
package android.app;

import com.miui.base.MiuiStubRegistry;

public final class ArtMetricsReportImpl$Provider implements MiuiStubRegistry.ImplProvider<ArtMetricsReportImpl> {

    @Override
    public ArtMetricsReportImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public ArtMetricsReportImpl provideNewInstance() {
        return new ArtMetricsReportImpl();
    }

    public static final class SINGLETON {
        public static final ArtMetricsReportImpl INSTANCE = new ArtMetricsReportImpl();
    }
}
