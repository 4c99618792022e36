/*
 * Builds an accessibility-shortcut warning dialog by calling a stub class's static factory through
 * reflection, and lets a dialog's window extend into the display cutout. The factory gets the
 * system UI context, a style id looked up by name, the caller's title and message, two button
 * labels read from resources, and listeners that write per-user secure settings. Any failure
 * during lookup or invocation is logged and returns a null dialog, so callers must handle null.
 * adaptCutout also returns quietly on a null dialog or window.
 */
package com.android.internal.accessibility;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.util.Slog;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class AccessibilityShortcutStubImpl implements AccessibilityShortcutStub {
    private static final String TAG = "AccessibilityShortcutStubImpl";

    @Override
    public Dialog createMiuiShortcutWarningDialog(Context context, int userId, AccessibilityShortcutController.FrameworkObjectProvider frameworkObjectProvider,
                                                  String title, String message) {
        try {
            // Passing true runs the class's static initializer. If the class is missing, the
            // exception goes to the catch block and the method returns null.
            Class<?> MiuixStub = Class.forName("miuix.stub.MiuixStub", true, context.getClassLoader());
            Method MiuixStub_createMiuiAlertDialog = MiuixStub.getDeclaredMethod("createMiuiAlertDialog", new Class[]{Context.class,
                    int.class, CharSequence.class, CharSequence.class, boolean.class, CharSequence.class, DialogInterface.OnClickListener.class, CharSequence.class,  DialogInterface.OnClickListener.class, DialogInterface.OnCancelListener.class});
            MiuixStub_createMiuiAlertDialog.setAccessible(true);

            // getIdentifier returns 0 when no such style exists, and that 0 is still passed to the
            // factory as the theme.
            int miuiThemeId = frameworkObjectProvider.getSystemUiContext().getResources().getIdentifier("AlertDialog.Theme.DayNight", "style","miuix.stub");
            String cancelStr = context.getString(17039646);
            String okStr = context.getString(17039645);
            // Confirming clears the shortcut target service to an empty string and resets the
            // dialog-shown flag to 0, both for the given user.
            DialogInterface.OnClickListener okListener = (d,w) -> {
                Settings.Secure.putStringForUser(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_SHORTCUT_TARGET_SERVICE, "", userId);
                Settings.Secure.putIntForUser(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_SHORTCUT_DIALOG_SHOWN, 0, userId);
            };
            DialogInterface.OnCancelListener cancelListener = (d) -> Settings.Secure.putIntForUser(context.getContentResolver(),  Settings.Secure.ACCESSIBILITY_SHORTCUT_DIALOG_SHOWN, 0, userId);
            // Argument order must match the reflected parameter list. The null fills the slot
            // typed as the first click listener, so only the second button gets okListener.
            Object[] objects = new Object[]{frameworkObjectProvider.getSystemUiContext(), miuiThemeId, title, message, false, cancelStr, null, okStr, okListener, cancelListener};

            return (Dialog) MiuixStub_createMiuiAlertDialog.invoke(null,objects);
        }catch (Exception e){
            Slog.i(TAG, "createMiuiShortcutWarningDialog fail: ", e);
            return null;
        }
    }

    public void adaptCutout(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        Window w = dialog.getWindow();
        if (w == null) return;
        WindowManager.LayoutParams attr = w.getAttributes();
        // setAttributes on the next line is what makes the window apply the changed mode.
        attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        w.setAttributes(attr);
    }
}
