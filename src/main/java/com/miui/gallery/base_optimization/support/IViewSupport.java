package com.miui.gallery.base_optimization.support;

import android.view.View;
import android.widget.TextView;

/** View helpers that skip work when nothing would change. */
public interface IViewSupport {
    void setText(TextView textView, CharSequence text);

    void gone(View view);
}
