package com.miui.gallery.share;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;

import androidx.preference.Preference;

/**
 * The base of the share pages' grid preferences (written from its subclasses): a preference whose layout, given by
 * the subclass, holds a grid that the subclass binds to the adapter set here.
 */
public abstract class GridPreferenceBase extends Preference {
    protected BaseAdapter mAdapter;

    public GridPreferenceBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(getLayoutResourceId());
    }

    public abstract int getLayoutResourceId();

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
        notifyChanged();
    }
}
