package miui.scenariorecognition;

import android.os.SystemProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor SDK's scenario recognition switches (vendor SDK, which can't be had), read once from
 * system properties: recognition is on with persist.sys.mirim.enable, debug logging with
 * persist.sys.mirim.debug; no component is switched by configuration, so each takes its default.
 */
public final class ScenarioRecognitionSettings {
    public static boolean sMirimEnable = SystemProperties.getBoolean("persist.sys.mirim.enable", false);
    public static boolean sMirimDebug = SystemProperties.getBoolean("persist.sys.mirim.debug", false);
    public static final Map<Long, Boolean> sComponentSwtich = new HashMap<>();

    private ScenarioRecognitionSettings() {
    }
}
