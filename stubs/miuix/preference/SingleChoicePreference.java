package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

/**
 * Stand-in for the UI library's single choice preference (outside code that no registry serves): one choice of a
 * SingleChoicePreferenceCategory, carrying the value that the category answers when it is the checked one; the
 * served androidx CheckBoxPreference does the checking.
 */
public class SingleChoicePreference extends CheckBoxPreference {
    private String mValue;

    public SingleChoicePreference(Context context) {
        super(context);
    }

    public SingleChoicePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleChoicePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }
}
