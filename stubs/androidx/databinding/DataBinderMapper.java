// Stand-in for the data-binding runtime's DataBinderMapper (see ViewDataBinding): what the binding compiler
// generates for an app, the binding of a layout's inflated root.
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    /** The binding of {@code view}, inflated from {@code layoutId}; null if the layout has no binding. */
    public abstract ViewDataBinding getDataBinder(View view, int layoutId);

    /** The layout whose binding tag ("layout/name_0", the compiler puts it on the root) is {@code tag}; 0 if none. */
    public abstract int getLayoutId(String tag);
}
