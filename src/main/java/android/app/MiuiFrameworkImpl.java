package android.app;

import android.util.Log;

public class MiuiFrameworkImpl extends MiuiFrameworkStub {

    private static final String TAG = "MiuiFrameworkImpl";
    /**
     * Every construction logs this warning, including creation of the provider's singleton.
     */
    public MiuiFrameworkImpl() {
        // No implementation yet, just declare the associated impl type
        Log.w(TAG, "MiuiFrameworkImpl already collected");
    }
}
