/*
 * Metadata for one adjustment that also carries an icon resource and, on inflate, creates a new
 * LabelView for display.
 */
package com.miui.gallery.editor.photo.core;

import android.content.Context;

import com.miui.gallery.editor.photo.widget.LabelView;

public class AdjustData extends Metadata {

    private int mIconRes;

    public AdjustData(short id, int icon, int name, Parameter parameter) {
        super(id, name, parameter);
        mIconRes = icon;
    }

    public int getIcon() {
        return mIconRes;
    }

    @Override
    public LabelView inflate(Context context) {
        return new LabelView(context);
    }
}
