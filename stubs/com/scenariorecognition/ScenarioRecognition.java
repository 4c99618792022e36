package com.scenariorecognition;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor's scenario recognition client (com.scenariorecognition.ScenarioRecognition), through
 * which an app tells the system's performance service which scenario it is in; that service can't be had here.
 * The client keeps the scenarios that are open, with the time that each started, for the app's process.
 */
public class ScenarioRecognition {
    private static final ScenarioRecognition sInstance = new ScenarioRecognition();

    private final Map<String, Long> mOpenScenarios = new HashMap<>();

    private ScenarioRecognition() {
    }

    public static ScenarioRecognition getInstance() {
        return sInstance;
    }

    public void setScenarioState(long type, long enterTime, boolean isStart) {
        setScenarioState(type, enterTime, isStart, "");
    }

    public synchronized void setScenarioState(long type, long enterTime, boolean isStart, String packageName) {
        String key = packageName + "/" + type;
        if (isStart) {
            mOpenScenarios.put(key, enterTime);
        } else {
            mOpenScenarios.remove(key);
        }
    }
}
