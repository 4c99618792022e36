/*
 * Collects the parts of an alert dialog in fields and turns them into a miuix AlertDialog only
 * when the fragment creates its dialog. A subclass's onCreate or the Builder sets the fields. Each
 * setter only stores values, and onCreateDialog reads them all at once. So setters must run before
 * the dialog is made, and later calls do not change a dialog already shown. Where two fields feed
 * the same part, a text wins over a resource id, and an adapter wins over items, which win over
 * the check box.
 */
package com.miui.gallery.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListAdapter;

import androidx.annotation.NonNull;

import com.miui.gallery.widget.GalleryDialogFragment;

import miuix.appcompat.app.AlertDialog;

/**
 * A dialog fragment that shows an alert dialog: a title, a message or a list (items or an adapter), an optional
 * check box and up to two buttons. Subclasses set these in onCreate; others use the {@link Builder}. Written from
 * its callers.
 */
public class AlertDialogFragment extends GalleryDialogFragment {
    /**
     * Title text; when non-null it is used and mTitleRes is ignored, so setTitle(R.string.x)
     * followed by setTitle("Hi") shows "Hi".
     */
    private CharSequence mTitle;
    /**
     * Title string resource id; 0 means no title from a resource.
     */
    private int mTitleRes;
    private CharSequence mMessage;
    private CharSequence[] mItems;
    private ListAdapter mAdapter;
    /**
     * Shared by setItems and setAdapter, so whichever of them ran last decides the click listener
     * of the list.
     */
    private DialogInterface.OnClickListener mListListener;
    private CharSequence mPositiveText;
    private int mPositiveRes;
    private DialogInterface.OnClickListener mPositiveListener;
    private CharSequence mNegativeText;
    private int mNegativeRes;
    private DialogInterface.OnClickListener mNegativeListener;
    /**
     * True by default, so a touch outside cancels the dialog unless a caller turns it off.
     */
    private boolean mCanceledOnTouchOutside = true;
    /**
     * Set only by setCheckBox; mChecked and mCheckBoxMessage are read only while this is true.
     */
    private boolean mHasCheckBox;
    private boolean mChecked;
    private CharSequence mCheckBoxMessage;

    public void setTitle(int titleRes) {
        mTitleRes = titleRes;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
    }

    public void setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        mItems = items;
        mListListener = listener;
    }

    public void setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        mAdapter = adapter;
        mListListener = listener;
    }

    public void setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        mPositiveRes = textRes;
        mPositiveListener = listener;
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mPositiveText = text;
        mPositiveListener = listener;
    }

    public void setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        mNegativeRes = textRes;
        mNegativeListener = listener;
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mNegativeText = text;
        mNegativeListener = listener;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
    }

    public void setCheckBox(boolean checked, CharSequence message) {
        mHasCheckBox = true;
        mChecked = checked;
        mCheckBoxMessage = message;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built on the activity, so requireActivity throws if the fragment is not attached when
        // the dialog is created.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        if (mTitle != null) {
            builder.setTitle(mTitle);
        } else if (mTitleRes != 0) {
            builder.setTitle(mTitleRes);
        }
        if (mMessage != null) {
            builder.setMessage(mMessage);
        }
        // At most one of adapter, items and check box reaches the builder, in that order of
        // precedence; for example, setItems followed by setCheckBox shows the items and no check
        // box.
        if (mAdapter != null) {
            builder.setAdapter(mAdapter, mListListener);
        } else if (mItems != null) {
            builder.setItems(mItems, mListListener);
        } else if (mHasCheckBox) {
            builder.setCheckBox(mChecked, mCheckBoxMessage);
        }
        // A text label wins over its resource id; with neither (null text and id 0) the button is
        // left off the dialog.
        if (mPositiveText != null) {
            builder.setPositiveButton(mPositiveText, mPositiveListener);
        } else if (mPositiveRes != 0) {
            builder.setPositiveButton(mPositiveRes, mPositiveListener);
        }
        if (mNegativeText != null) {
            builder.setNegativeButton(mNegativeText, mNegativeListener);
        } else if (mNegativeRes != 0) {
            builder.setNegativeButton(mNegativeRes, mNegativeListener);
        }
        AlertDialog dialog = builder.create();
        // Set on the created dialog after all builder calls, from the field that defaults to true.
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        return dialog;
    }

    /**
     * Fills one fragment: each setter forwards to the fragment's setter of the same name and
     * returns this Builder for chaining.
     */
    public static class Builder {
        /**
         * Made together with the Builder, so every call of create() hands out this same instance.
         */
        private final AlertDialogFragment mFragment = new AlertDialogFragment();

        public Builder setTitle(CharSequence title) {
            mFragment.setTitle(title);
            return this;
        }

        public Builder setTitle(int titleRes) {
            mFragment.setTitle(titleRes);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mFragment.setMessage(message);
            return this;
        }

        public Builder setCheckBox(boolean checked, CharSequence message) {
            mFragment.setCheckBox(checked, message);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mFragment.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mFragment.setNegativeButton(text, listener);
            return this;
        }

        /**
         * Goes to the DialogFragment's own cancelable flag, not to mCanceledOnTouchOutside; a
         * non-cancelable dialog fragment is not dismissed by the back key or an outside touch.
         */
        public Builder setCancelable(boolean cancelable) {
            mFragment.setCancelable(cancelable);
            return this;
        }

        public AlertDialogFragment create() {
            return mFragment;
        }
    }
}
