/*
 * Builds dialogs as a plain AndroidX AlertDialog, copying the Builder's stored title, message,
 * buttons, icon and listeners onto it in create(). Only one content view is used: an item list
 * comes first, then a custom view, then the check box, so a check box is added only when neither
 * of the others is set. isChecked() reads that check box, and gives false when none was added.
 */
package miuix.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the vendor UI SDK's alert dialog: an AndroidX AlertDialog that shows the title, message,
 * view or item list and buttons that its {@link Builder} was given.
 */
public class AlertDialog extends androidx.appcompat.app.AlertDialog {
    private CheckBox mCheckBox;

    protected AlertDialog(Context context) {
        super(context);
    }

    protected AlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /** Whether the dialog's check box (see {@link Builder#setCheckBox}) is checked; false without one. */
    public boolean isChecked() {
        return mCheckBox != null && mCheckBox.isChecked();
    }

    /** Closes the dialog at once, with no exit animation. */
    public void dismissWithoutAnimation() {
        if (getWindow() != null) {
            getWindow().setWindowAnimations(0);
        }
        dismiss();
    }

    /** Whether the dialog animates in when shown (off: it appears at once). */
    public void setEnableEnterAnim(boolean enable) {
        if (!enable && getWindow() != null) {
            getWindow().setWindowAnimations(0);
        }
    }

    /** The view that shows the message (found once the dialog is made). */
    public android.widget.TextView getMessageView() {
        return findViewById(android.R.id.message);
    }

    public static class Builder {
        private DialogInterface.OnKeyListener mOnKeyListener;
        private boolean mHasCheckBox;
        private boolean mChecked;
        private CharSequence mCheckBoxMessage;
        private final Context mContext;
        private final int mTheme;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private CharSequence mNeutralText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;
        private DialogInterface.OnClickListener mNeutralListener;
        private boolean mCancelable = true;
        private DialogInterface.OnCancelListener mOnCancelListener;
        private DialogInterface.OnDismissListener mOnDismissListener;
        private DialogInterface.OnShowListener mOnShowListener;
        private ListAdapter mAdapter;
        private DialogInterface.OnClickListener mItemListener;
        private int mIconAttribute;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int theme) {
            mContext = context;
            mTheme = theme;
        }

        public Context getContext() {
            return mContext;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setTitle(int resId) {
            return setTitle(mContext.getText(resId));
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int resId) {
            return setMessage(mContext.getText(resId));
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setView(int layoutId) {
            return setView(View.inflate(mContext, layoutId, null));
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getText(resId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getText(resId), listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNeutralText = text;
            mNeutralListener = listener;
            return this;
        }

        public Builder setNeutralButton(int resId, DialogInterface.OnClickListener listener) {
            return setNeutralButton(mContext.getText(resId), listener);
        }

        /** A check box with the message under the dialog's message. */
        public Builder setCheckBox(boolean checked, CharSequence message) {
            mHasCheckBox = true;
            mChecked = checked;
            mCheckBoxMessage = message;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            mOnKeyListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            mOnCancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mOnDismissListener = listener;
            return this;
        }

        public Builder setOnShowListener(DialogInterface.OnShowListener listener) {
            mOnShowListener = listener;
            return this;
        }

        public Builder setIconAttribute(int attrId) {
            mIconAttribute = attrId;
            return this;
        }

        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            mAdapter = adapter;
            mItemListener = listener;
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            return setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, items), listener);
        }

        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(mContext, mTheme);
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            if (mAdapter != null) {
                ListView list = new ListView(mContext);
                list.setAdapter(mAdapter);
                list.setOnItemClickListener((parent, view, position, id) -> {
                    if (mItemListener != null) {
                        mItemListener.onClick(dialog, position);
                    }
                    dialog.dismiss();
                });
                dialog.setView(list);
            } else if (mView != null) {
                dialog.setView(mView);
            } else if (mHasCheckBox) {
                dialog.mCheckBox = new CheckBox(mContext);
                dialog.mCheckBox.setChecked(mChecked);
                dialog.mCheckBox.setText(mCheckBoxMessage);
                dialog.setView(dialog.mCheckBox);
            }
            if (mPositiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            }
            if (mNegativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
            }
            if (mNeutralText != null) {
                dialog.setButton(BUTTON_NEUTRAL, mNeutralText, mNeutralListener);
            }
            if (mIconAttribute != 0) {
                dialog.setIconAttribute(mIconAttribute);
            }
            dialog.setCancelable(mCancelable);
            dialog.setOnCancelListener(mOnCancelListener);
            dialog.setOnDismissListener(mOnDismissListener);
            dialog.setOnShowListener(mOnShowListener);
            if (mOnKeyListener != null) {
                dialog.setOnKeyListener(mOnKeyListener);
            }
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
