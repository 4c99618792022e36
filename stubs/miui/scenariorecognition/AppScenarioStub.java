package miui.scenariorecognition;

import android.app.ActivityThread;
import java.util.Map;

/**
 * Stand-in for the host framework's stub AppScenarioStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface AppScenarioStub {
    default void createScenarioPluginsIfNeed(ActivityThread activityThread) {}
    default Map<String, Object> method(long type, int method, Object[] args) { return null; }
}
