// Stand-in for the data-binding runtime's ViewDataBinding (androidx.databinding:databinding-runtime, an AAR
// that no registry here serves): a layout's binding holds its root view (and the views that the generated
// subclass names); the lifecycle owner is kept for the layout's expressions.
package androidx.databinding;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public abstract class ViewDataBinding {
    private final View mRoot;
    private LifecycleOwner mLifecycleOwner;

    protected ViewDataBinding(View root) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        mLifecycleOwner = lifecycleOwner;
    }

    public LifecycleOwner getLifecycleOwner() {
        return mLifecycleOwner;
    }
}
