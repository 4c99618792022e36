/*
 * Base for a configuration control: it wraps a view that addTo places into a parent, stores a
 * change listener, and leaves subclasses to read and write the value as an untyped Object.
 */
package com.miui.gallery.editor.photo.core;

import android.view.View;
import android.view.ViewGroup;

public abstract class ConfigureHolder {

    private View mConfigureView;
    private ConfigureChangedListener mListener;

    protected ConfigureHolder(View configureView) {
        mConfigureView = configureView;
    }

    public void addTo(ViewGroup parent) {
        parent.addView(mConfigureView);
    }

    public void setConfigureListener(ConfigureChangedListener listener) {
        mListener = listener;
    }

    public abstract Object getValue();

    public abstract void setValue(Object value);


    public interface ConfigureChangedListener {
        void onConfigureChanged(Object configure);
    }
}
