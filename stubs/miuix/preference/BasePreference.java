package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

/**
 * Stand-in for the UI library's base preference (outside code that no registry serves): the library's preferences
 * extend it; the served androidx Preference does its work.
 */
public class BasePreference extends Preference {
    public BasePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
