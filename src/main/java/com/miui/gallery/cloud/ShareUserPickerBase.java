/*
 * Serves as the base activity for picking the users to share with. onCreate inflates the subclass
 * layout and finds the shared views. It then runs the initResourceRefs and initOrientation hooks
 * before wiring the action bar's cancel button to exit(null) and its done button to pickCompleted.
 * A subclass's pickCompleted can call pickCompletedCore, which keeps only the recipients whose
 * numbers are email addresses and returns them with RESULT_OK. Each onStart launches a background
 * task that reloads recipient names and calls onContactsUpdated if any changed, and onStop cancels
 * it.
 */
package com.miui.gallery.cloud;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.gallery.cloud.contact.Contact;
import com.miui.gallery.cloud.contact.ContactList;

import java.util.ArrayList;

import miui.v5.app.MiuiActionBar;

public abstract class ShareUserPickerBase extends Activity implements SizeAwareLinearLayout.OnMeasureListener{
    protected View mContactPanel;
    protected View mContentParent;
    protected FrameLayout mContentView;
    protected FrameLayout mHistoryView;
    protected boolean mIsLandscape;
    protected final Handler mHandler = new Handler();

    protected SizeAwareLinearLayout mSuggestionView;
    /**
     * Only the two action bar buttons use this listener; any other id throws.
     */
    private final android.view.View.OnClickListener mActionBarClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case android.R.id.button1:
                    exit(null);
                    break;
                case android.R.id.button2:
                    pickCompleted();
                    break;
                default:
                    throw new UnsupportedOperationException("Bad id, id=" + v.getId());
            }
        }
    };
    /**
     * Holds the running name-refresh task, or null once onStop has cancelled it.
     */
    private AsyncTask<Void, Void, Boolean> mUpdateContactTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a root because setContentView attaches it afterwards.
        mContentView = ((FrameLayout) getLayoutInflater().inflate(getContentViewResId(), null));

        mSuggestionView = ((SizeAwareLinearLayout) mContentView.findViewById(R.id.suggestions));
        // Measure passes of the suggestions view reach onPreMeasure, a hook subclasses can
        // override.
        mSuggestionView.setOnMeasureListener(this);
        setContentView(mContentView);
        mContactPanel = mContentView.findViewById(R.id.contact_panel);
        // This lookup goes through the activity, so it only works after setContentView. The parent
        // read below is also only set once the view is attached.
        mHistoryView = ((FrameLayout) findViewById(R.id.message_and_contact_list));
        mContentParent = ((View) mContentView.getParent());

        // The hooks run after the views above are found, so subclasses can reference them.
        // initOrientation also triggers updateSendButtonState.
        initResourceRefs();
        initOrientation();


        MiuiActionBar actionBar = getMiuiActionBar();
        actionBar.setNavigationMode(0);
        // action bar layout from the MIUI framework resources
        actionBar.setCustomView(100859949);
        View customView = actionBar.getCustomView();
        ((TextView) customView.findViewById(android.R.id.title))
                .setText(R.string.share_user_picker_title);
        customView.findViewById(android.R.id.button1).setOnClickListener(mActionBarClickListener);
        customView.findViewById(android.R.id.button2).setOnClickListener(mActionBarClickListener);
    }

    protected void onStart() {
        super.onStart();
        // The refresh runs each time the activity becomes visible, so names edited elsewhere
        // meanwhile are picked up.
        updateContactNames();
    }

    protected void onStop() {
        // The task is cancelled before stopping, so its results aren't delivered while the
        // activity is stopped.
        cancelUpdateContactNames();
        super.onStop();
    }

    protected void initOrientation() {
        updateSendButtonState();
        Configuration configuration = getResources().getConfiguration();
        this.mIsLandscape = (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public void onPreMeasure(SizeAwareLinearLayout view, int widthMeasureSpec, int heightMeasureSpec) {

    }

    protected void initResourceRefs(){}

    protected abstract int getContentViewResId();

    protected abstract ContactList getRecipients();

    protected void onContactsUpdated(ContactList recipients) {
    }

    protected void onContactAdded(Contact contact) {
    }

    protected void onContactRemoved(Contact contact) {
    }

    protected void updateSendButtonState() {
        Log.i("ShareUserPickerBase", "update send button state");
    }

    protected abstract void pickCompleted();

    /**
     * A recipient whose number isn't an email address is dropped, so a list with one email contact
     * and one phone contact returns a single entry. The list goes back under the key
     * EMAIL_PICKER_RESULT.
     */
    protected final void pickCompletedCore() {
        Log.i("ShareUserPickerBase", "pick completed core");
        ContactList recipients = getRecipients();
        ArrayList<String> emailAddresses = new ArrayList<String>();
        for (Contact c : recipients) {
            String emailAddress = c.getNumber();
            if (isValidAddress(emailAddress))
                emailAddresses.add(emailAddress);
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("EMAIL_PICKER_RESULT", emailAddresses);
        this.exit(intent);
    }


    private void updateContactNames() {
        this.mUpdateContactTask = new AsyncTask<Void, Void, Boolean>() {

            // A snapshot of the recipients is taken on the UI thread in onPreExecute, before the
            // background loop starts.
            private final ContactList mCurrentRecipients = new ContactList();

            protected void onPreExecute() {
                super.onPreExecute();
                this.mCurrentRecipients.addAll(getRecipients());
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean changed = false;
                for (Contact c : this.mCurrentRecipients) {
                    // Cancellation is checked before each contact, so a cancelled task stops after
                    // its current load.
                    if (this.isCancelled()) {
                        break;
                    }
                    String oldName = c.getName();
                    c.load(true, true);
                    // Once changed is true, the short-circuit skips the name comparison, but each
                    // remaining contact is still loaded.
                    changed = changed || !oldName.equals(c.getName());
                }
                return changed;
            }

            protected void onPostExecute(Boolean changed) {
                // AsyncTask doesn't call onPostExecute after a cancel, so a cancelled refresh
                // never reports updates.
                if (changed.booleanValue()) {
                    onContactsUpdated(this.mCurrentRecipients);
                }
            }
        };
        this.mUpdateContactTask.execute(new Void[0]);
    }

    private void cancelUpdateContactNames() {
        if (this.mUpdateContactTask != null) {
            // Passing true also interrupts the background thread if a load is in progress.
            this.mUpdateContactTask.cancel(true);
            this.mUpdateContactTask = null;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isLandscape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (this.mIsLandscape != isLandscape) {
            this.mIsLandscape = isLandscape;
        }
    }

    /**
     * A null intent means the user cancelled; otherwise the intent is returned as the OK result.
     * Either way the activity finishes.
     */
    protected void exit(Intent data) {
        if (data == null) {
            setResult(Activity.RESULT_CANCELED);
        }
        else {
            setResult(Activity.RESULT_OK, data);
        }
        finish();
    }

    protected void setSuggestionViewTopMargin(int marginTop) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.mSuggestionView.getLayoutParams();
        // Layout is requested only when the margin actually changes, which avoids redundant layout
        // passes on repeated calls.
        if (layoutParams.topMargin != marginTop) {
            layoutParams.topMargin = marginTop;
            this.mSuggestionView.requestLayout();
        }
    }

    public static boolean isValidAddress(String emailAddress) {
        return Telephony.Mms.isEmailAddress(emailAddress);
    }
}
