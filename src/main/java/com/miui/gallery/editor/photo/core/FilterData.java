/*
 * Abstract Metadata for filters; inflate creates a new FilterView on every call and subclasses
 * supply the rest.
 */
package com.miui.gallery.editor.photo.core;

import android.content.Context;

import com.miui.gallery.editor.photo.widget.FilterView;

public abstract class FilterData extends Metadata {

    public FilterData(short id, int name, Parameter parameter) {
        super(id, name, parameter);
    }

    @Override
    public FilterView inflate(Context context) {
        return new FilterView(context);
    }
}
