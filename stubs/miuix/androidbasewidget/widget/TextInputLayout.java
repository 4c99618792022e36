package miuix.androidbasewidget.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the vendor UI SDK's text input layout: a vertical layout around an input that shows an error line
 * under it ({@link #setError}) until {@link #hideError()}.
 */
public class TextInputLayout extends LinearLayout {
    private TextView mErrorView;

    public TextInputLayout(Context context) {
        this(context, null);
    }

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setError(CharSequence error) {
        if (mErrorView == null) {
            mErrorView = new TextView(getContext());
            mErrorView.setTextColor(Color.rgb(0xD3, 0x2F, 0x2F));
            addView(mErrorView);
        }
        mErrorView.setText(error);
        mErrorView.setVisibility(error == null ? View.GONE : View.VISIBLE);
    }

    public CharSequence getError() {
        return mErrorView != null && mErrorView.getVisibility() == View.VISIBLE ? mErrorView.getText() : null;
    }

    public void hideError() {
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }
    }
}
