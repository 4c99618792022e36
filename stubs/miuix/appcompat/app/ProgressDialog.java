package miuix.appcompat.app;

import android.content.Context;

/**
 * Stand-in for the vendor UI SDK's progress dialog: the framework's progress dialog (a spinner and a message),
 * which does that work.
 */
@SuppressWarnings("deprecation")
public class ProgressDialog extends android.app.ProgressDialog {
    private int mProgressStyle = STYLE_SPINNER;

    public ProgressDialog(Context context) {
        super(context);
    }

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void setProgressStyle(int style) {
        super.setProgressStyle(style);
        mProgressStyle = style;
    }

    public int getProgressStyle() {
        return mProgressStyle;
    }
}
