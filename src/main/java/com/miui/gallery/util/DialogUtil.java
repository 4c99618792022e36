/*
 * Builds miuix alert dialogs from a title, a message and one or two buttons, shows each one at
 * once through show and returns the dialog that is on screen. The overloads chain together: the
 * resource-id form resolves its strings and passes them to the CharSequence form, which sets
 * cancelable to true and no cancel listener and ends at the full form at 571. The colour overload
 * and the confirmation build their own dialogs. A caller gets back a dialog that is already
 * showing, so it must call these where the context can show a window.
 */
package com.miui.gallery.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import miuix.appcompat.app.AlertDialog;

/**
 * Shows the gallery's plain alert dialogs: a message with a title and one or two buttons. Written from its callers;
 * each method shows the dialog and returns it.
 */
public class DialogUtil {

    private DialogUtil() {
    }

    /**
     * The OK button has a null listener, so a tap only closes the dialog.
     */
    public static AlertDialog showInfoDialog(Context context, String message, String title) {
        return show(new AlertDialog.Builder(context).setCancelable(true).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null));
    }

    /**
     * One button, with the caller's text resource and listener.
     */
    public static AlertDialog showInfoDialog(Context context, CharSequence message, CharSequence title,
            int positiveRes, DialogInterface.OnClickListener positiveListener) {
        return show(new AlertDialog.Builder(context).setCancelable(true).setTitle(title).setMessage(message)
                .setPositiveButton(positiveRes, positiveListener));
    }

    public static AlertDialog showInfoDialog(Context context, int messageRes, int titleRes, int positiveRes,
            int negativeRes, DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener) {
        // Both strings are resolved here, so an unknown resource id throws before any dialog is
        // built.
        return showInfoDialog(context, context.getString(messageRes), context.getString(titleRes), positiveRes,
                negativeRes, positiveListener, negativeListener);
    }

    public static AlertDialog showInfoDialog(Context context, CharSequence message, CharSequence title,
            int positiveRes, int negativeRes, DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener) {
        // Same as the full form, with cancelable set to true and no cancel listener.
        return showInfoDialog(context, true, message, title, positiveRes, negativeRes, positiveListener,
                negativeListener, null);
    }

    public static AlertDialog showInfoDialog(Context context, CharSequence message, CharSequence title,
            int positiveRes, int negativeRes, DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener, DialogInterface.OnCancelListener cancelListener) {
        return showInfoDialog(context, true, message, title, positiveRes, negativeRes, positiveListener,
                negativeListener, cancelListener);
    }

    /**
     * The only two-button entry that lets the caller stop back or outside taps from cancelling.
     */
    public static AlertDialog showInfoDialog(Context context, boolean cancelable, CharSequence message,
            CharSequence title, int positiveRes, int negativeRes, DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener) {
        return showInfoDialog(context, cancelable, message, title, positiveRes, negativeRes, positiveListener,
                negativeListener, null);
    }

    public static AlertDialog showInfoDialog(Context context, boolean cancelable, CharSequence message,
            CharSequence title, int positiveRes, int negativeRes, DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener, DialogInterface.OnCancelListener cancelListener) {
        // Every two-button overload ends here; a null listener just means that event has no
        // callback.
        return show(new AlertDialog.Builder(context).setCancelable(cancelable).setTitle(title).setMessage(message)
                .setPositiveButton(positiveRes, positiveListener).setNegativeButton(negativeRes, negativeListener)
                .setOnCancelListener(cancelListener));
    }

    /** As above, with a dismiss listener and the positive button's text in the given colour. */
    public static AlertDialog showInfoDialog(Context context, CharSequence message, CharSequence title,
            int positiveRes, int negativeRes, DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener, DialogInterface.OnCancelListener cancelListener,
            DialogInterface.OnDismissListener dismissListener, int positiveColorRes) {
        // Builds the dialog itself rather than delegating, because it needs the shown dialog
        // afterwards and also sets a dismiss listener.
        AlertDialog dialog = show(new AlertDialog.Builder(context).setCancelable(true).setTitle(title)
                .setMessage(message).setPositiveButton(positiveRes, positiveListener)
                .setNegativeButton(negativeRes, negativeListener).setOnCancelListener(cancelListener)
                .setOnDismissListener(dismissListener));
        // The button is only read after show, once the dialog has been built and shown.
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // A colour resource of 0 keeps the theme's colour; the null check covers a dialog that has
        // no positive button.
        if (positive != null && positiveColorRes != 0) {
            positive.setTextColor(context.getColor(positiveColorRes));
        }
        return dialog;
    }

    /** A confirmation: the title, the message, the confirm button's text and the cancel button. */
    public static AlertDialog showConfirmAlertWithCancel(Context context,
            DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener,
            String title, CharSequence message, String positiveText, int negativeRes) {
        // The confirm text is a String here, not a resource id, while the cancel button still
        // takes a resource.
        return show(new AlertDialog.Builder(context).setCancelable(true).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, confirmListener).setNegativeButton(negativeRes, cancelListener));
    }

    /**
     * The single place where a builder is shown, so every method returns a dialog that is already
     * displayed.
     */
    private static AlertDialog show(AlertDialog.Builder builder) {
        return builder.show();
    }
}
