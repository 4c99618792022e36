package com.xiaomi.passport.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the account SDK's input row (outside code that no registry serves): a country code label before an
 * edit field; the label shows only when a country code is set.
 */
public class EditTextGroupView extends LinearLayout {
    private final TextView mCountryCode;
    private final EditText mInput;

    public EditTextGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mCountryCode = new TextView(context);
        mCountryCode.setVisibility(GONE);
        addView(mCountryCode, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mInput = new EditText(context, attrs);
        mInput.setId(NO_ID);
        addView(mInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public String getInputText() {
        return mInput.getText().toString();
    }

    public void setInputText(String text) {
        mInput.setText(text);
    }

    public EditText getInputTextView() {
        return mInput;
    }

    public void setCountryCode(int countryCode) {
        mCountryCode.setText("+" + countryCode);
        mCountryCode.setVisibility(countryCode == 0 ? GONE : VISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mInput.setEnabled(enabled);
    }
}
