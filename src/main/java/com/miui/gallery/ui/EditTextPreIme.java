package com.miui.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import miuix.androidbasewidget.widget.EditText;

public class EditTextPreIme extends EditText {

    public OnBackKeyListener mOnBackKeyListener;

    public interface OnBackKeyListener{
        void onClose();
    }

    public EditTextPreIme(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBackKeyListener(final OnBackKeyListener onBackKeyListener){
        this.mOnBackKeyListener = onBackKeyListener;
    }

    /**
     * This runs before the IME handles the key. Both the down and up events of Back
     * are consumed, and onClose is called on the up event only.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && mOnBackKeyListener != null){
            if (event.getAction() == KeyEvent.ACTION_UP) {
                mOnBackKeyListener.onClose();
            }
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }


}
