/*
 * Opens the phrase app's clipboard dialog activity for a view's clip, passing the clip description
 * and the caller's extras. It also keeps a caller-set flag saying whether such a dialog is
 * present.
 */
package android.widget;

import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class ClipboardAlertDialogStubImpl implements ClipboardAlertDialogStub {

    private static final String TAG = "ClipboardAlertDialogStubImpl";
    private static final String PACKAGE_PHRASE = "com.miui.phrase";
    private static final String PHRASE_CLIPBOARD_ALERT_DIALOG_ACTIVITY = "com.miui.AddClipboardAlertDialogActivity";
    private static final String DESCRIPTION_CLIPBOARD = "clipboard_description";
    /**
     * Only the setter and getter touch this flag; opening the dialog neither reads nor changes it.
     */
    private boolean mHasAlertDialog = false;

    public ClipboardAlertDialogStubImpl() {
    }

    @Override
    public void createClipboardAlertDialog(View view, ClipDescription description, Bundle extras) {
        try {
            // Starts the activity from a context of the phrase package rather than the view's own
            // context. This throws when that package is not installed, and the catch below logs
            // the error.
            Context phraseContext = view.getContext().createPackageContext(PACKAGE_PHRASE, 3);
            Intent addClipboardIntent = new Intent();
            addClipboardIntent.setComponent(new ComponentName(PACKAGE_PHRASE, PHRASE_CLIPBOARD_ALERT_DIALOG_ACTIVITY));

            // Needed because the starting context is not an Activity.
            addClipboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            addClipboardIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            addClipboardIntent.putExtra(DESCRIPTION_CLIPBOARD, description);
            // Caller extras are copied after the description, so an extras key named
            // clipboard_description would overwrite it.
            addClipboardIntent.putExtras(extras);
            phraseContext.startActivity(addClipboardIntent);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void setClipboardAlertDialog(boolean flag) {
        mHasAlertDialog = flag;
    }

    @Override
    public boolean getClipboardAlertDialog() {
        return mHasAlertDialog;
    }
}
