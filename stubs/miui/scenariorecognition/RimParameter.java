package miui.scenariorecognition;

import android.os.Bundle;

/**
 * Stand-in for the vendor SDK's scenario parameter (vendor SDK, which can't be had): named values held in a
 * Bundle.
 */
public class RimParameter {
    private final Bundle mBundle;

    private RimParameter(Bundle bundle) {
        mBundle = bundle;
    }

    public static RimParameter create() {
        return new RimParameter(new Bundle());
    }

    public static RimParameter from(Bundle bundle) {
        return new RimParameter(bundle == null ? new Bundle() : new Bundle(bundle));
    }

    public RimParameter putInt(String key, int value) {
        mBundle.putInt(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "RimParameter" + mBundle;
    }
}
