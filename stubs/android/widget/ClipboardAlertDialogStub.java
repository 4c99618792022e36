package android.widget;

import android.content.ClipDescription;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the host framework's stub ClipboardAlertDialogStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface ClipboardAlertDialogStub {
    static ClipboardAlertDialogStub getInstance() { return com.miui.base.MiuiStubRegistry.get(ClipboardAlertDialogStub.class); }
    default void createClipboardAlertDialog(View view, ClipDescription description, Bundle extras) {}
    default boolean getClipboardAlertDialog() { return false; }
    default void setClipboardAlertDialog(boolean flag) {}
}
