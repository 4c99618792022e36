package android.view;

/**
 * Stand-in for the vendor framework's low-latency input mode android.view.LowLatency (vendor framework, which
 * can't be had): the vendor's per-app list of apps that get low-latency input is not here, so no app has it
 * enabled.
 */
public final class LowLatency {
    private static final LowLatency INSTANCE = new LowLatency();

    private String mPackageName;

    private LowLatency() {
    }

    public static LowLatency getInstance() {
        return INSTANCE;
    }

    public void initAppConfig(String packageName) {
        mPackageName = packageName;
    }

    public boolean getLowLatencyEnable() {
        return false;
    }
}
