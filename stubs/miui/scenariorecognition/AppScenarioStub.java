package miui.scenariorecognition;

import android.app.ActivityThread;
import java.util.Map;

/**
 * Stand-in for the host framework's stub AppScenarioStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface AppScenarioStub {
    static AppScenarioStub getInstance() { return com.miui.base.MiuiStubRegistry.get(AppScenarioStub.class); }
    default void createScenarioPluginsIfNeed(ActivityThread activityThread) {}
    default long getCurrentScenario() { return 0; }
    default long getScenario(long timestamp) { return 0; }
    default Map<String, Object> method(long type, int method, Object... args) { return null; }
    default Map<String, RimParameter> method(long scenario, int methodId, RimParameter dataInput) { return null; }
    default void notifyScenarioChanged(long type, long timestamp, boolean active, RimParameter rp) {}
    default void registerScenarioCallback(long scenario, IScenarioRecognitionCallback callback) {}
    default void setScenarioState(long type, long timestamp, boolean active) {}
    default void setScenarioState(long type, long timestamp, boolean active, PluginParameter pp) {}
    default void setScenarioState(long type, long timestamp, boolean active, RimParameter rp) {}
    default void setScrollingMainThreadId() {}
    default void unregisterScenarioCallback(long scenario, IScenarioRecognitionCallback callback) {}
}
