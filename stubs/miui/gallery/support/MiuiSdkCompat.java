package miui.gallery.support;

import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for the vendor SDK's compat helper (the gallery support library of the vendor's OS): the look of
 * an edit action mode's buttons. The vendor draws each kind of button with its own icon; here a button shows
 * the framework's word for its kind (2: done, 3: cancel); other kinds are left as they are.
 */
public class MiuiSdkCompat {
    public static final int EDIT_BUTTON_DONE = 2;
    public static final int EDIT_BUTTON_CANCEL = 3;

    private MiuiSdkCompat() {
    }

    /** The vendor SDK's level on this device: 0, no vendor SDK here. */
    public static int getMIUISdkLevel(Context context) {
        return 0;
    }

    public static void setEditActionModeButton(Context context, TextView button, int type) {
        if (type == EDIT_BUTTON_DONE) {
            button.setText(android.R.string.ok);
        } else if (type == EDIT_BUTTON_CANCEL) {
            button.setText(android.R.string.cancel);
        }
    }

    /** The same look for a button of an edit action mode (button1 or button2). */
    public static void setEditActionModeButton(Context context, miuix.view.EditActionMode mode, int buttonId,
            int type) {
        if (type == EDIT_BUTTON_DONE) {
            mode.setButton(buttonId, context.getString(android.R.string.ok));
        } else if (type == EDIT_BUTTON_CANCEL) {
            mode.setButton(buttonId, context.getString(android.R.string.cancel));
        }
    }
}
