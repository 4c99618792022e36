package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

/**
 * Stand-in for the UI library's single choice category (outside code that no registry serves): at most one of its
 * SingleChoicePreference children is checked. A click on a child checks it alone and then tells the category's
 * own click listener, which reads the choice with getValue(). enableCardGroup only draws the group as a card in the
 * library; here the served androidx PreferenceCategory draws it as a plain group.
 */
public class SingleChoicePreferenceCategory extends PreferenceCategory {
    private SingleChoicePreference mChecked;

    public SingleChoicePreferenceCategory(Context context) {
        super(context);
    }

    public SingleChoicePreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleChoicePreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean onPrepareAddPreference(Preference preference) {
        if (preference instanceof SingleChoicePreference) {
            preference.setOnPreferenceClickListener(child -> {
                setCheckedPreference(child);
                OnPreferenceClickListener listener = getOnPreferenceClickListener();
                return listener != null && listener.onPreferenceClick(this);
            });
        }
        return super.onPrepareAddPreference(preference);
    }

    /** Checks this child alone; null unchecks all. */
    public void setCheckedPreference(Preference preference) {
        mChecked = preference instanceof SingleChoicePreference ? (SingleChoicePreference) preference : null;
        for (int i = 0; i < getPreferenceCount(); i++) {
            Preference child = getPreference(i);
            if (child instanceof SingleChoicePreference) {
                ((SingleChoicePreference) child).setChecked(child == mChecked);
            }
        }
    }

    /** The checked child's value; null when none is checked. */
    public String getValue() {
        return mChecked == null ? null : mChecked.getValue();
    }

    public void enableCardGroup(boolean enable) {
    }
}
