/*
 * Singleton helper that sets text or hides views, and does nothing when the view passed in is
 * null.
 */
package com.miui.gallery.base_optimization.support;

import android.view.View;
import android.widget.TextView;

public class ViewSupportDelegate implements IViewSupport{

    public static class SingletonHolder {
        public final static ViewSupportDelegate INSTANCE = new ViewSupportDelegate();
    }

    public static ViewSupportDelegate getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void setText(TextView textView, CharSequence text) {
        if (textView == null) {
            return;
        }
        textView.setText(text);
    }

    @Override
    public void gone(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
