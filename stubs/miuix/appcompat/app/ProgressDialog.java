package miuix.appcompat.app;

import android.content.Context;

/**
 * Stand-in for the vendor UI SDK's progress dialog: the framework's progress dialog (a spinner and a message),
 * which does that work.
 */
@SuppressWarnings("deprecation")
public class ProgressDialog extends android.app.ProgressDialog {
    public ProgressDialog(Context context) {
        super(context);
    }
}
