package miui.scenariorecognition;

/**
 * Stand-in for the vendor SDK's scenario change callback (vendor SDK, which can't be had).
 */
public interface ScenarioRecognitionCallback {
    void onScenarioChanged(long type, long timestamp, boolean active, RimParameter rp);
}
