package android.widget;

import android.content.Context;
import android.view.View;
import java.lang.ref.WeakReference;

/**
 * Stand-in for the host framework's stub ToastStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface ToastStub {
    default void addBlur(View view, WeakReference<Context> context, boolean mCustomizeView) {}
}
