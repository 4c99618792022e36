package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/**
 * Stand-in for the UI library's text preference (outside code that no registry serves): a preference that shows a
 * text beside its title. The text shows in the widget frame of the served androidx Preference.
 */
public class TextPreference extends Preference {
    private CharSequence mText;

    public TextPreference(Context context) {
        super(context);
    }

    public TextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CharSequence getText() {
        return mText;
    }

    public void setText(CharSequence text) {
        mText = text;
        notifyChanged();
    }

    public void setText(int resId) {
        setText(getContext().getString(resId));
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View frame = holder.findViewById(android.R.id.widget_frame);
        if (frame instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) frame;
            group.removeAllViews();
            if (mText != null) {
                TextView textView = new TextView(getContext());
                textView.setText(mText);
                group.addView(textView);
                group.setVisibility(View.VISIBLE);
            }
        }
    }
}
