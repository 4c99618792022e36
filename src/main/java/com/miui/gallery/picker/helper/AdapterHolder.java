package com.miui.gallery.picker.helper;

import android.widget.BaseAdapter;

/**
 * Interface for those whose the internal adapter may be replaced.
 * <p/>
 * e.g.
 * <pre>
 * interface SomeAdapter{
 *     void setAdapter(BaseAdapter adapter);
 *     BaseAdapter getAdapter();
 * }
 *
 * class Holder implements AdapterHolder{
 *     BaseAdapter get(){
 *         return adapter.getAdapter();
 *     }
 * }
 * </pre>
 */
public interface AdapterHolder {
    /**
     * Returns the adapter in use now; since it may be replaced, fetch it on each call instead of
     * keeping it.
     */
    BaseAdapter get();
}
