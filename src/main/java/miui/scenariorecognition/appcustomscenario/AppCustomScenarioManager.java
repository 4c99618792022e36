/*
 * Instantiates each plugin class listed by AppCustomScenarios and indexes the successful ones
 * under every scenario type they declare. method then fans a call out to all plugins of one type
 * and collects their results by plugin name.
 */
package miui.scenariorecognition.appcustomscenario;

import android.app.ActivityThread;
import android.os.HandlerThread;
import android.util.ArrayMap;
import android.util.Slog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Map;

import miui.scenariorecognition.ScenarioRecognitionSettings;

public class AppCustomScenarioManager {
    private static final String TAG = "AppCustomScenarioManager";
    private final ArrayMap<Long, ArrayList<AppCustomBaseScenario>> mAppCustomBaseScenarios = new ArrayMap<>();
    private HandlerThread mHandlerThread;

    public void createScenarioPluginsIfNeed(ActivityThread activityThread) {
        // Started once and shared, so the posted work of every plugin runs one task at a time on
        // this thread.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("AppCustomScenariorHandler");
            mHandlerThread.start();
        }
        // Each call builds fresh instances, so a second call appends another instance of each
        // plugin under every type.
        AppCustomScenarios.forAll(clazz -> {
            try {
                Constructor<?> constructor = clazz.getConstructor(ActivityThread.class);
                AppCustomBaseScenario plugin = (AppCustomBaseScenario) constructor.newInstance(activityThread);
                plugin.getScenarioTypes().forEach(scenarioType -> mAppCustomBaseScenarios.computeIfAbsent(scenarioType, s -> new ArrayList<>()).add(plugin));
                plugin.setHandler(mHandlerThread.getThreadHandler());
            } catch (Exception e) {
                if (ScenarioRecognitionSettings.sMirimDebug) {
                    Throwable cause = e.getCause();
                    String error = cause != null ? cause.getMessage() : e.getMessage();
                    Slog.e(TAG, "create app plugin error: " + error);
                }
            }
        });
    }

    public Map<String, Object> method(long type, int method, Object... args) {
        ArrayList<AppCustomBaseScenario> plugins = mAppCustomBaseScenarios.get(type);
        if (plugins != null) {
            // Plugins that share a name() overwrite each other's entry. A type with no plugins
            // yields null rather than an empty map.
            Map<String, Object> result = new ArrayMap<>();
            plugins.forEach(plugin -> result.put(plugin.name(), plugin.method(method, args)));
            return result;
        }
        return null;
    }
}
