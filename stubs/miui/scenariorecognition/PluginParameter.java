package miui.scenariorecognition;

import android.os.Bundle;

/**
 * Stand-in for the vendor SDK's plugin scenario parameter (vendor SDK, which can't be had): named values that it
 * hands on as a Bundle.
 */
public class PluginParameter {
    private final Bundle mBundle = new Bundle();

    public Bundle toBundle() {
        return new Bundle(mBundle);
    }
}
