package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the UI SDK's DropDownPreference: the AndroidX ListPreference does its work (the SDK only restyles it).
 */
public class DropDownPreference extends androidx.preference.ListPreference {
    public DropDownPreference(Context context) {
        super(context);
    }

    public DropDownPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
