package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the UI SDK's CheckBoxPreference: the AndroidX CheckBoxPreference does its work (the SDK only restyles it).
 */
public class CheckBoxPreference extends androidx.preference.CheckBoxPreference {
    public CheckBoxPreference(Context context) {
        super(context);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
