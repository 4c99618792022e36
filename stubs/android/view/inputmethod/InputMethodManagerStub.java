package android.view.inputmethod;

import android.view.View;
import android.view.ViewRootImpl;

/**
 * Stand-in for the host framework's stub InputMethodManagerStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface InputMethodManagerStub {
    static InputMethodManagerStub getInstance() { return com.miui.base.MiuiStubRegistry.get(InputMethodManagerStub.class); }
    default void appendHandwritingInfo(View view, EditorInfo editorInfo) {}
    default boolean canStartHandwriting(View view) { return false; }
    default boolean isHandwritingEnabled() { return false; }
    default boolean needInterceptGesture(HandwritingGesture gesture, View view) { return false; }
    default void scaleCursorAnchorInfo(CursorAnchorInfo cursorAnchorInfo, View view) {}
    default boolean shouldDispatchImeHeight(ViewRootImpl rootView, View view) { return false; }
    default boolean showForceDisableHandwritingSupported(InputMethodInfo inputMethodInfo) { return false; }
    default void unscaleGesture(HandwritingGesture gesture, View servedView) {}
}
