package miui.hardware.input.overscroller;

import android.os.SystemProperties;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vendor framework's client of the scroller optimization service (vendor framework; the
 * service, which hands out per-app fling tuning, can't be had). The scroller mode is 0 (take the app's config),
 * and with no service there is no app config, so the callers keep optimization off; no config change ever
 * arrives, though listeners are kept. Debug logging follows the property sys.scrolleroptimization.debug, which
 * the callers read as well.
 */
public final class ScrollerOptimizationManager {
    private static final ScrollerOptimizationManager INSTANCE = new ScrollerOptimizationManager();

    private final List<ConfigChangedListener> mListeners = new CopyOnWriteArrayList<>();

    private ScrollerOptimizationManager() {
    }

    public static ScrollerOptimizationManager getInstance() {
        return INSTANCE;
    }

    public int getScrollerMode() {
        return 0;
    }

    public ScrollerOptimizationConfig getAppOptimizationConfig() {
        return null;
    }

    public boolean isDebugEnable() {
        return SystemProperties.getInt("sys.scrolleroptimization.debug", 0) != 0;
    }

    public void registerConfigChangedListener(ConfigChangedListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    /** Told when the service's config for this app changes. */
    public interface ConfigChangedListener {
        void onConfigChanged();
    }
}
