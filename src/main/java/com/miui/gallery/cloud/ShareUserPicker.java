/*
 * Runs a share-recipient picker in which the user types numbers or addresses, taps suggestions or
 * starts an external multi-picker, and each committed entry becomes a tappable chip in a row
 * layout. Committed state lives in two lists, mCommitedRecipients (Contact objects) and
 * mOriginalCommitedNumbers (the text as entered), which addRecipient, removeRecipient and
 * removeAllRecipients add to and remove from together, alongside one chip view per entry. Edits
 * flow through mRecipientsWatcher, which splits on separators and commits finished tokens, while
 * switchRecipientsRowView, usually posted through postDrawContactPanel, resizes the chip scroller
 * and toggles suggestions and recent contacts. When the editor loses focus the chips collapse into
 * a one-line summary, and pickCompleted validates every number, asking for confirmation if some
 * are invalid, before it copies the entered text back into the contacts and calls
 * pickCompletedCore.
 */
package com.miui.gallery.cloud;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.collect.Lists;
import com.miui.gallery.R;
import com.miui.gallery.cloud.contact.Contact;
import com.miui.gallery.cloud.contact.ContactList;
import com.miui.gallery.cloud.contact.ContactUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ShareUserPicker extends ShareUserPickerBase implements View.OnClickListener{
	View mAddRecipientButton;
	EditText mRecipientEditor;
	private TextView mRecipientEditorCount;
	/**
	 * Scrolling container for the chip rows; it is visible while editing and swapped for
	 * mRecipientsViewerLinearLayout when the editor loses focus.
	 */
	ScrollView mRecipientRowsScroller;
	/**
	 * Holds one chip TextView per committed recipient, in the same order as the lists, followed by
	 * one last child that is not a recipient.
	 */
	RowLayout mRecipientRows;
	/**
	 * Collapsed one-line summary of the recipients; tapping it swaps back to the editable chip
	 * rows.
	 */
	LinearLayout mRecipientsViewerLinearLayout;
	TextView mRecipientsViewerHead;
    TextView mRecipientsViewer;
    private TextView mRecipientsViewerCount;

    /**
     * Pixel height of one chip row, used to size the scroller to at most three rows.
     */
    private int mRecipientRowHeight;
    /**
     * Title heights for one, two and three chip rows, used as the suggestion view's top margin in
     * switchRecipientsRowView.
     */
    private int mTitleViewHeightOneRow;
    private int mTitleViewHeightTwoRow;
    private int mTitleViewHeightThreeRow;

    /**
     * Suggestion adapter whose items are Cursors; column 3 of the tapped row is the text that gets
     * committed.
     */
    RecipientsAdapter mRecipientAdapter;
    ListView mSuggestionList;

    /**
     * Each Contact here pairs with the string at the same index in mOriginalCommitedNumbers when
     * entries go through the add and remove methods below.
     */
    final ContactList mCommitedRecipients = new ContactList();
    /**
     * Used as the display text for contacts not in the database and copied back into each contact
     * by writeContactNumbers.
     */
    final ArrayList<String> mOriginalCommitedNumbers = Lists.newArrayList();  // numbers as typed

    private View mRecentContactList;
    StaticGridView mRecentContactGrid;
    ContactList mRecentContacts = new ContactList();
    /**
     * drawRecipientContactsGrid lays out the grid only while this is false and then sets it, so
     * the grid is sized once.
     */
    boolean mRecentContactsDrawn;

    /**
     * Gates every show and hide animation in this class; with false, views only change visibility.
     */
    boolean mAllowAnimation = true;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initRecipientsEditor();
        // With nothing committed yet this shows the head hint and clears the summary and count
        // texts.
        updateRecipientsViewerText();

        mRecipientsViewerHead.setVisibility(View.VISIBLE);

        Resources res = getResources();
        // Row and title heights are read once here so that switchRecipientsRowView can compare and
        // assign them without further resource lookups.
        mRecipientRowHeight = res.getDimensionPixelSize(R.dimen.recipient_row_height);
        mTitleViewHeightOneRow = res.getDimensionPixelSize(R.dimen.share_title_layout_height_one_row);
        mTitleViewHeightTwoRow = res.getDimensionPixelSize(R.dimen.share_title_layout_height_two_row);
        mTitleViewHeightThreeRow = res.getDimensionPixelSize(R.dimen.share_title_layout_height_three_row);

        mRecipientEditor.requestFocus();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Recent contacts are cleared on every start, so showRecentContactList keeps the recent
        // list hidden until entries are added again.
        initRecentList();

        // Resumes contact caching here and stops it in onStop; the suggestion list also pauses and
        // resumes it while flinging.
        Contact.resumeCaching();
    }


    @Override
    protected void onStop() {
        super.onStop();

        Contact.stopCaching();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one launchMultiplePhonePicker uses; a null result, as when the
        // picker returns no data, is ignored.
        switch (requestCode) {
            case 0:
                if (data != null) {
                    processPickResult(data);
                }
                break;
        }
    }

    public void onClick(View view) {
    	// The only click handled here is the plus button, which opens the external multi-picker.
    	switch(view.getId()) {
    	case R.id.contact_plus_button:
    		launchMultiplePhonePicker();
    		break;
    	}
    	
    }
    
    @Override
    protected int getContentViewResId() {
        return R.layout.gallery_share_user_picker;
    }

    @Override
    protected ContactList getRecipients() {
        // Returns the live committed list itself, not a copy.
        return mCommitedRecipients;
    }


    /**
     * Dismiss this picker, returning user's selections.
     */
    @Override
    public void pickCompleted() {
        // Pending editor text is committed first so it becomes a chip and joins the validation
        // below.
        commitEditingRecipient();

        // Three outcomes: all valid sends at once, a mix shows a confirmation listing the invalid
        // entries, and all invalid shows only an error. With no recipients at all,
        // hasInvalidRecipient is false, so the picker completes straight away.
        if (hasInvalidRecipient()) {
            if (hasValidRecipient()) {
                //Some recipients are valid, while some are not
                //Ask user to verify the sending
                String title = getString(R.string.has_invalid_recipient, formatInvalidNumbers());
                new AlertDialog.Builder(this)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setTitle(title)
                        .setMessage(R.string.invalid_recipient_message)
                        .setPositiveButton(R.string.try_to_send, new SendIgnoreInvalidRecipientListener())
                        .setNegativeButton(android.R.string.cancel, new CancelSendingListener())
                        .show();
            } else{
                //All recipients are invalid, do not send
                //Show error dialog to notify user all recipients are invalid
                new AlertDialog.Builder(this)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setTitle(R.string.sending_convertion_title)
                        .setMessage(2131624324)
                        .setPositiveButton(android.R.string.ok, new CancelSendingListener())
                        .show();
            }
        } else {
        	// Each contact's number is replaced with the text entered at the same index just
        	// before completing, so the result carries what the user entered.
        	writeContactNumbers();
            pickCompletedCore();
        }
    }

    /**
     * Positive button of the mixed-validity dialog; it proceeds with the whole committed list,
     * invalid entries included, exactly as the all-valid path does.
     */
    class SendIgnoreInvalidRecipientListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int whichButton) {
            writeContactNumbers();
            pickCompletedCore();
            dialog.dismiss();
        }
    }

    /**
     * Closing the dialog leaves every recipient in place so the user can edit the list.
     */
    class CancelSendingListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onContactsUpdated(ContactList changedContacts) {
        // After contact data refreshes, both the summary text and every chip label are rebuilt,
        // since a contact may now have a name instead of a number.
        super.onContactsUpdated(changedContacts);

        updateRecipientsViewerText();
        updateRecipientRows();
    }

    @Override
    public void onPreMeasure(SizeAwareLinearLayout view, int widthMeasureSpec, int heightMeasureSpec){
        // The grid is sized from the width measure spec before the base measure runs;
        // drawRecipientContactsGrid does its work only on the first call.
        drawRecipientContactsGrid(widthMeasureSpec);
        drawContactPanel();

        super.onPreMeasure(view, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void initResourceRefs() {
        super.initResourceRefs();

        mAddRecipientButton = findViewById(R.id.contact_plus_button);
        mAddRecipientButton.setOnClickListener(this);

        mRecipientRowsScroller = (ScrollView) findViewById(R.id.recipient_rows_scroller);
        mRecipientRows = (RowLayout) findViewById(R.id.recipient_rows);
        mRecipientsViewerLinearLayout = (LinearLayout)findViewById(R.id.recipients_viewer_linearlayout);
        // Tapping the summary expands the chip rows, focuses the editor and scrolls to the bottom
        // so the newest chips and the editor are in view.
        mRecipientsViewerLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mRecipientsViewerLinearLayout.setVisibility(View.GONE);
                mRecipientRowsScroller.setVisibility(View.VISIBLE);
                mRecipientEditor.requestFocus();
                mRecipientRowsScroller.scrollTo(0, mRecipientRows.getMeasuredHeight());
            }
        });
        mRecipientEditorCount = (TextView) findViewById(R.id.recipient_editor_count);
        mRecipientsViewerHead = (TextView)findViewById(R.id.recipients_viewer_head);
        mRecipientsViewer = (TextView) findViewById(R.id.recipients_viewer);
        mRecipientsViewerCount = (TextView) findViewById(R.id.recipients_viewer_count_hint);

        mSuggestionList = (ListView) findViewById(R.id.suggestion_list);
        mRecipientAdapter = new RecipientsAdapter(this);
        // Every adapter data change, such as new filter results, re-decides whether suggestions or
        // the recent list are shown and how tall the chip area is.
        mRecipientAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                switchRecipientsRowView();
            }
        });

        mSuggestionList.setAdapter(mRecipientAdapter);
        mSuggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor c = (Cursor) mRecipientAdapter.getItem(position);
                // Clearing the editor first runs the text watcher on empty text, which resets the
                // filter, before the chosen suggestion is committed.
                mRecipientEditor.setText("");
                commitRecipient(c.getString(3));
            }
        });
        mSuggestionList.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Caching is paused only during a fling and resumed for any other scroll state.
                if (scrollState == SCROLL_STATE_FLING) {
                    Contact.pauseCaching();
                } else {
                    Contact.resumeCaching();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {  /* do nothing */ }
        });

        mRecentContactList = findViewById(R.id.recent_contact_list);
        mRecentContactGrid = (StaticGridView) findViewById(R.id.recent_contact_grid);
    }

    /**
     * Empties the recent-contact data and removes every grid child; with the list empty,
     * showRecentContactList(true) hides the recent panel.
     */
    void initRecentList(){
        mRecentContacts.clear();

        mRecentContactGrid.removeAllViews();
    }

    private void initRecipientsEditor() {
        mRecipientEditor = (EditText) findViewById(R.id.recipients_editor);
        mRecipientEditor.addTextChangedListener(mRecipientsWatcher);
        mRecipientEditor.setOnKeyListener(mRecipientsKeyListener);
        // Focus decides the layout: focused shows the recent list; losing focus commits pending
        // text, refreshes the summary and swaps the chip scroller for the summary view.
        mRecipientEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                showRecentContactListWithAnim(hasFocus);

                if (!hasFocus) { // lost focus
                    commitEditingRecipient();
                    updateRecipientsViewerText();
                    if(mAllowAnimation) {
                        mRecipientRowsScroller.startAnimation(AnimationUtils.loadAnimation(
                                getBaseContext(), R.anim.recipient_rows_scroller_out));
                        mRecipientsViewerLinearLayout.startAnimation(AnimationUtils.loadAnimation(
                                getBaseContext(), R.anim.recipients_viewer_linearlayout_in));
                    }
                    
                    mRecipientRowsScroller.setVisibility(View.GONE);
                    mRecipientsViewerLinearLayout.setVisibility(View.VISIBLE);
                }

                // Posted so the panel is recalculated after the visibility changes above take
                // effect.
                postDrawContactPanel();
            }
        });
    }

    void updateRecipientsViewerText() {
        int count = mCommitedRecipients.size();
        // With no recipients, the texts are cleared and the head hint is shown; the count view's
        // visibility is left as it was.
        if(count == 0) {
            mRecipientsViewerHead.setVisibility(View.VISIBLE);
            mRecipientsViewer.setText("");
            mRecipientsViewerCount.setText("");
        }else {
            // Joins display names with ", ", using the contact name when it is in the database and
            // the entered text otherwise. Example: three recipients give "A, B, C" and a count
            // hint built from 3; with one, the count view is hidden.
            StringBuilder s = new StringBuilder(getCommitedRecipientName(0));
            for (int i = 1; i < mCommitedRecipients.size(); ++i) {
                s.append(", ");
                s.append(getCommitedRecipientName(i));
            }
    
            mRecipientsViewerHead.setVisibility(View.GONE);
            mRecipientsViewer.setText(s);
            
            if(count > 1) {
            	mRecipientsViewerCount.setVisibility(View.VISIBLE);
            	mRecipientsViewerCount.setText(getResources().getString(
            			R.string.gallery_share_count_hint, count));
            }else {
            	mRecipientsViewerCount.setVisibility(View.GONE);
            }
            
        }
    }
    
    
    
    /**
     * Animates only on a real transition, from GONE to VISIBLE when showing or from VISIBLE to
     * GONE when hiding; any other state, INVISIBLE included, is left untouched.
     */
    void showRecentContactListWithAnim(boolean show) {
    	if(mRecentContactList.getVisibility() ==  View.GONE && show) {
    		if(mAllowAnimation){
    			Animation a = AnimationUtils.loadAnimation(getBaseContext(), 
    					R.anim.recipients_viewer_linearlayout_in);
        		mRecentContactList.startAnimation(a);
    		}
    		mRecentContactList.setVisibility(View.VISIBLE);
    	}else if(mRecentContactList.getVisibility() ==  View.VISIBLE && !show) {
    		if(mAllowAnimation) {
    			Animation a = AnimationUtils.loadAnimation(getBaseContext(), 
    					R.anim.recipient_rows_scroller_out);
        		mRecentContactList.startAnimation(a);
    		}
    		mRecentContactList.setVisibility(View.GONE);
    	}
    	
    }

    /**
     * Shows the recent list only when asked, when there are recent contacts and while the editor
     * has focus; otherwise it is hidden.
     */
    private void showRecentContactList(boolean show) {
        if (show && mRecentContacts.size() > 0 && mRecipientEditor.hasFocus()) {
            mRecentContactList.setVisibility(View.VISIBLE);
        } else {
            mRecentContactList.setVisibility(View.GONE);
        }
    }
    /**
     * Sizes the recent grid from the measured width. Example: width 1080 in portrait gives 3
     * columns of 360 pixels, and 7 recent contacts give (7 + 3 - 1) / 3 = 3 rows. Landscape uses 6
     * columns and its own item height.
     */
    private void drawRecipientContactsGrid(int widthMeasureSpec) {
        int width, columnCount, rowCount, amountWidth;
        int itemWidth, itemHeight;
        if (!mRecentContactsDrawn) {
            width = View.MeasureSpec.getSize(widthMeasureSpec);
            if (!mIsLandscape) {
                columnCount = 3;
                itemHeight = getResources().getDimensionPixelSize(R.dimen.recent_contact_item_height);
            } else {
                columnCount = 6;
                itemHeight = getResources().getDimensionPixelSize(R.dimen.recent_contact_item_height_land);
            }
            amountWidth = width;

            itemWidth = amountWidth / columnCount;
            // Ceiling division, so a partial last row still counts as a row.
            rowCount = (mRecentContacts.size() + columnCount - 1) / columnCount;
            mRecentContactGrid.set(rowCount, columnCount, itemWidth, itemHeight);

            int itemCount = mRecentContactGrid.getChildCount();
            for (int index = 0; index < itemCount; index++) {
                View view = mRecentContactGrid.getChildAt(index);
                View dividerR = view.findViewById(R.id.divider_right);
                // The right divider is hidden on the last column; a first-row item gets its bottom
                // divider only when the children fill more than one row.
                if (index % columnCount == columnCount - 1) {  // last column
                    dividerR.setVisibility(View.GONE);
                } else {
                    dividerR.setVisibility(View.VISIBLE);
                }
                if (index < columnCount && itemCount > columnCount) {  // first row
                    view.findViewById(R.id.divider_bottom).setVisibility(View.VISIBLE);
                }
            }
            
            mRecentContactsDrawn = true;
        }
    }

    /**
     * Grid children are tagged with numbers; the first child whose tag equals the target's number
     * gets its checkbox enabled or disabled, and if no tag matches nothing changes.
     */
    void enableContactInRecentList(Contact target, boolean enable) {
        int itemCount = mRecentContactGrid.getChildCount();
        View v;
        for (int index = 0; index < itemCount; index++) {
            v = mRecentContactGrid.getChildAt(index);

            // Compared with getNumber here, while chips are tagged with getMxPhoneNumber in
            // addRecipient.
            String number = target.getNumber();
            if (number.equals(v.getTag())) {
                v.findViewById(R.id.contact_checkbox).setEnabled(enable);
                break;
            }
        }
    }

    void drawContactPanel() {
        switchRecipientsRowView();
    }

    /**
     * Posted to mHandler so the recalculation runs after the current event and any pending view
     * changes.
     */
    void postDrawContactPanel() {
        mHandler.post(new Runnable() {
            public void run() {
                drawContactPanel();
            }
        });
     
    }

    /**
     * Recomputes the contact panel: which list shows below the editor, the chip scroller height,
     * the panel background and top margin, and the count label.
     */
    void switchRecipientsRowView() {
        int recipientsRows = mRecipientRows.getRowCount();
        // Suggestions win only while the adapter has results and the editor has text; the panel is
        // then treated as a single row.
        if (mRecipientAdapter.getCount() > 0 && mRecipientEditor.getText().length() > 0) {
            recipientsRows = 1;
            mSuggestionList.setVisibility(View.VISIBLE);
            showRecentContactList(false);
        } else {
            mSuggestionList.setVisibility(View.GONE);
            showRecentContactList(true);
        }

        //Adjust the height of recipientRowsScroller
        if (mRecipientRowsScroller.getVisibility() != View.VISIBLE) {
            recipientsRows = 1;
        } else {
            recipientsRows = Math.min(recipientsRows, 3);
            int actualHeight = recipientsRows * mRecipientRowHeight;
            if (mRecipientRowsScroller.getLayoutParams().height != actualHeight) {
                mRecipientRowsScroller.getLayoutParams().height = actualHeight;
                mRecipientRowsScroller.requestLayout();
            }
            // Scrolls to the bottom so the last row, where new text is typed, stays in view.
            mRecipientRowsScroller.smoothScrollTo(0, mRecipientRows.getMeasuredHeight());
        }

        //Adjust margin of suggestion view and ContactPanel's layout
        int topMargin = mTitleViewHeightOneRow;
        // Row counts outside 1 to 3, such as 0, keep the one-row margin and leave the background
        // unchanged.
        switch (recipientsRows) {
            case 1: {
                mContactPanel.setBackgroundResource(R.drawable.gallery_share_title_bg_one_row);
                topMargin = mTitleViewHeightOneRow;
            }
            break;
            case 2: {
                mContactPanel.setBackgroundResource(R.drawable.gallery_share_title_bg_two_row);
                topMargin = mTitleViewHeightTwoRow;
            }
            break;
            case 3: {
                mContactPanel.setBackgroundResource(R.drawable.gallery_share_title_bg_three_row);
                topMargin = mTitleViewHeightThreeRow;
            }
            break;
        }
        setSuggestionViewTopMargin(topMargin);

        // The count label reports committed recipients plus one for pending text and is shown only
        // when three rows are displayed.
        if (mRecipientRowsScroller.getVisibility() != View.GONE) {
            mRecipientEditorCount.setText(getBaseContext().getString(R.string.recipient_editor_count, recipientCount()));
            if (recipientsRows > 2) {
                mRecipientEditorCount.setVisibility(View.VISIBLE);
            } else {
                mRecipientEditorCount.setVisibility(View.GONE);
            }
        }
    }

    private void updateRecipientRows() {
        // Chip i shows the name of recipient i, since chips are added in list order ahead of the
        // last child.
        for (int i = 0; i < mRecipientRows.getChildCount() - 1; i++) {  // the last child is not a recipient
            TextView tv = (TextView) mRecipientRows.getChildAt(i);
            tv.setText(getCommitedRecipientName(i));
        }
    }

    /**
     * Overwrites each contact's number with the entered text at the same index, pairing the two
     * lists by position.
     */
    private void writeContactNumbers(){
    	for(int i = 0; i < mCommitedRecipients.size(); ++i) {
    		mCommitedRecipients.get(i).setNumber(mOriginalCommitedNumbers.get(i));
    	}
    }
    
    int recipientCount() {
        // Counts pending editor text as one more recipient, e.g. 2 committed plus "555" typed
        // gives 3.
        return hasUncommitedRecipient() ? mCommitedRecipients.size() + 1 : mCommitedRecipients.size();
    }

    private String getCommitedRecipientName(int index) {
        Contact c = mCommitedRecipients.get(index);
        return c.existsInDatabase() ? c.getName() : mOriginalCommitedNumbers.get(index);
    }

    /**
     * Contacts already in the list are ignored; the send button is refreshed only when the list
     * goes from empty to non-empty.
     */
    private void commitRecipient(Contact c, final String origNumber) {
        if (!mCommitedRecipients.contains(c)) {
            boolean needUpdateSendButton = false;
            if (mCommitedRecipients.isEmpty()) {
                needUpdateSendButton = true;
            }
            addRecipient(c, origNumber); 
            mRecipientsViewerHead.setVisibility(View.GONE);
            if (needUpdateSendButton) {
                updateSendButtonState();
            }
        }
    }

    /**
     * Creates the chip for a new contact and appends to both lists; duplicates are skipped.
     */
    void addRecipient(final Contact c, final String origNumber) {
        if (!mCommitedRecipients.contains(c)) {
            mOriginalCommitedNumbers.add(origNumber);
            mCommitedRecipients.add(c);

            // The chip shows the contact name when it exists in the database, otherwise the text
            // as entered.
            TextView tv = (TextView) getLayoutInflater().inflate(
                    R.layout.gallery_share_recipient_row_item, null, false);
            if (c.existsInDatabase()) {
                tv.setText(c.getName());
            } else {
                tv.setText(origNumber);
            }

            String address = c.getMxPhoneNumber();
            tv.setTag(address);
            tv.setOnClickListener(new View.OnClickListener() {
                // remove on click
                public void onClick(View v) {
                    // Tapping a chip removes its view, the contact, and the first string equal to
                    // origNumber, then re-enables the contact in the recent grid.
                    mRecipientRows.removeView(v);
                    mCommitedRecipients.remove(c);
                    postDrawContactPanel();
                    mOriginalCommitedNumbers.remove(origNumber);
                    enableContactInRecentList(c, true);
                    onContactRemoved(c);

                    // Once both the chips and the editor are empty, the head hint returns and the
                    // send button is refreshed.
                    if (mCommitedRecipients.isEmpty() && mRecipientEditor.getText().length() == 0) {  // user has removed last recipient from row, then disable send button
                        mRecipientsViewerHead.setVisibility(View.VISIBLE);
                        updateSendButtonState();
                    }
                }
            });

            tv.setOnLongClickListener(new View.OnLongClickListener() {
                // show a context menu when long press
                public  boolean onLongClick(View v) {
                    ShareUserPickerContactMenu menu = new ShareUserPickerContactMenu(ShareUserPicker.this);

                    // The menu title is the entered text, extended to "text (name)" for contacts
                    // in the database, which also get a view-contact item.
                    menu.setTitle(origNumber);

                    if (c.existsInDatabase()) {
                        menu.setTitle(String.format("%s (%s)", origNumber, c.getName()));
                        menu.addMenuItem(R.string.menu_view_contact, new Runnable() {
                            public void run() {
                                Intent intent = new Intent(Intent.ACTION_VIEW, c.getUri());
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                try {
                                    startActivity(intent);
                                } catch (android.content.ActivityNotFoundException ex) {
                                }
                            }
                        });
                    } else {
                    	// For unknown contacts, an add-to-contacts item appears only when the text
                    	// looks like a phone number or an email address, passed under the extra
                    	// key "phone" or "email".
                    	String s = null;
                        if (Telephony.Mms.isPhoneNumber(origNumber)) {
                        	s = "phone";
                        } else if (Telephony.Mms.isEmailAddress(origNumber)) {
                        	s = "email";
                        }
                        if(s != null) {
                    		final String insert = s;
                        	menu.addMenuItem(R.string.menu_add_address_to_contacts, new Runnable() {
                                public void run() {
                                    Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                                    intent.putExtra(insert, origNumber);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                    try {
                                        startActivity(intent);
                                    } catch (android.content.ActivityNotFoundException ex) {
                                    }
                                }
                            });
                        }
                    }

                    // The copy-to-clipboard item is added for every chip.
                    menu.addMenuItem(R.string.menu_copy_to_clipboard, new Runnable() {
                        public void run() {
                            ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            clip.setPrimaryClip(ClipData.newPlainText(null, origNumber));
                            Toast.makeText(ShareUserPicker.this, R.string.copy_to_clipboard_success, Toast.LENGTH_SHORT).show();
                        }
                    });
                    menu.show();
                    return true;
                }
            });

            // Inserted before the last child so the trailing non-recipient child stays last and
            // chip indices match list indices.
            mRecipientRows.addView(tv, mRecipientRows.getChildCount() - 1, new RowLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            postDrawContactPanel();
            // The contact's recent-grid checkbox is disabled while it is a recipient.
            enableContactInRecentList(c, false);
            onContactAdded(c);
        }
    }

    void commitRecipient(String text) {
        // Resolves the text into a Contact and keeps the raw text as the entered number.
        commitRecipient(Contact.get(text).load(true, true), text);
    }

    /**
     * Removes index-aligned entries from both lists and the chip at that index; the delete key
     * passes the last index.
     */
    void removeRecipient(int index) {
        Contact c = mCommitedRecipients.remove(index);
        mOriginalCommitedNumbers.remove(index);
        mRecipientRows.removeViewAt(index);
        postDrawContactPanel();

        if (mCommitedRecipients.isEmpty() && mRecipientEditor.getText().length() == 0) {
            mRecipientsViewerHead.setVisibility(View.VISIBLE);
            updateSendButtonState();
        }

        enableContactInRecentList(c, true);
        onContactRemoved(c);
    }

    private void removeAllRecipients() {
        // Removes only the chip views, counted from the list size, so the trailing child survives;
        // clearing the editor then runs the text watcher.
        mRecipientRows.removeViews(0, mCommitedRecipients.size());
        mCommitedRecipients.clear();
        mOriginalCommitedNumbers.clear();
        mRecipientEditor.setText("");
        updateSendButtonState();
        postDrawContactPanel();
    }

    private boolean hasUncommitedRecipient() {
        return mRecipientEditor.getText().length() > 0;
    }

    void commitEditingRecipient() {
        CharSequence text = mRecipientEditor.getText();
        if (text.length() > 0) {
            mRecipientEditor.setText("");
            commitRecipient(text.toString());
        }
    }

    private ArrayList<String> getRecipientNumbers() {
        // Copies the entered numbers and appends any pending editor text, so validation covers
        // text not yet committed.
        ArrayList<String> numbers = new ArrayList<String>(mOriginalCommitedNumbers);
        if (hasUncommitedRecipient()) {
            numbers.add(mRecipientEditor.getText().toString());
        }
        return numbers;
    }

    /**
     * True as soon as one entry is valid; an empty list gives false.
     */
    private boolean hasValidRecipient() {
        for (String number : getRecipientNumbers()) {
            if (isValidAddress(number)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True as soon as one entry is invalid; an empty list gives false, which lets pickCompleted
     * finish with no recipients.
     */
    private boolean hasInvalidRecipient() {
        for (String number : getRecipientNumbers()) {
            if (!isValidAddress(number)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins invalid entries with a bare comma, e.g. "x" and "y" give "x,y".
     */
    private String formatInvalidNumbers() {
        StringBuilder sb = new StringBuilder();
        for (String number : getRecipientNumbers()) {
            if (!isValidAddress(number)) {
                if (sb.length() != 0) {
                    sb.append(',');
                }
                sb.append(number);
            }
        }
        return sb.toString();
    }

    private void launchMultiplePhonePicker() {
        // Pending text is committed first so it is among the preselected items sent to the picker.
        commitEditingRecipient();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("vnd.android.cursor.dir/email_v2");
        intent.putExtra("android.intent.extra.pick_multiple", true);
        intent.putExtra("android.intent.extra.include_unknown_numbers", true);

        List<Uri> uris = new ArrayList<Uri>();
        for (Contact contact : mCommitedRecipients) {
            // Type 1 contacts are preselected by phone URI and type 2 by email URI; any other type
            // is not preselected.
            int type = contact.getContactMethodType();
            if (1 == type) {
                uris.add(contact.getPhoneUri());
            } else if (2 == type) {
                uris.add(contact.getEmailUri());
            }
        }
        if (uris.size() > 0) {
            intent.putExtra("android.intent.extra.picked_items",
                    uris.toArray(new Uri[uris.size()]));
        }

        try {
            // Request code 0 is matched in onActivityResult; if no picker activity exists, nothing
            // happens.
            startActivityForResult(intent, 0);
        } catch (android.content.ActivityNotFoundException ex) {
        }
    }
    
    private void processPickResult(Intent intent) {
        final Parcelable[] uris = intent.getParcelableArrayExtra("android.intent.extra.picked_items");
        // A missing extra counts as zero items; Integer.MAX_VALUE from getRecipientLimit means no
        // limit is checked.
        int size = (uris != null) ? uris.length : 0;
        int recipientLimit = ContactUtils.getRecipientLimit();
        if (recipientLimit != Integer.MAX_VALUE && size > recipientLimit) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.loading_recipients_title)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setMessage(getString(R.string.recipient_limit_reached_info, size, recipientLimit))
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        } else {
            // A successful pick replaces the whole recipient list rather than merging with it.
            removeAllRecipients();

            final Handler handler = new Handler();

            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(getText(R.string.loading_recipients_title));
            progressDialog.setMessage(getText(R.string.loading_recipients));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);

            final Runnable showProgress = new Runnable() {
                public void run() {
                    progressDialog.show();
                }
            };
            // The progress dialog appears only if loading takes longer than 300 ms; removing the
            // callback later stops it from appearing if the load finished first.
            handler.postDelayed(showProgress, 300);

            new Thread(new Runnable() {
                public void run() {
                    // The blocking lookup runs on a worker thread, and the results are applied
                    // through a handler created on the calling thread.
                    final ContactList list = ContactList.blockingGetByUris(uris);
                    handler.post(new Runnable() {
                        public void run() {
                        	mRecipientsViewerHead.setVisibility(View.GONE);
                            for (Contact c : list) {
                                // Picked contacts use their own number as the entered text.
                                addRecipient(c, c.getNumber());
                            }
                            updateSendButtonState();
                            handler.removeCallbacks(showProgress);
                            
                            // The summary is refreshed only while the summary view is visible.
                            if(mRecipientsViewer.getVisibility() == View.VISIBLE) {
                            	updateRecipientsViewerText();
                            }
                            
                            progressDialog.dismiss();
                        }
                    });
                }
            }).start();
        }
    }

    private final View.OnKeyListener mRecipientsKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down events are handled; others pass through.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }

            switch(keyCode) {
                case KeyEvent.KEYCODE_DEL: {
                    // Delete with the cursor at the start of the editor removes the last chip and
                    // consumes the key; otherwise the editor handles it normally.
                    if (mRecipientEditor.getSelectionEnd() == 0 && !mCommitedRecipients.isEmpty()) {
                        removeRecipient(mCommitedRecipients.size() - 1);
                        return true;
                    }
                }
                break;
            }
            return false;
        }
    };
   
    private final TextWatcher mRecipientsWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {  /* do nothing */ }

        // Any typing counts as user interaction for the base activity.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	onUserInteraction();
        }

        public void afterTextChanged(Editable s) {
            // The head hint shows only when there are no chips and no text.
            if(mCommitedRecipients.isEmpty() && mRecipientEditor.getText().length() == 0) {
            	mRecipientsViewerHead.setVisibility(View.VISIBLE);
            }else {
            	mRecipientsViewerHead.setVisibility(View.GONE);
            }
        	
            // Example: "alice," becomes "alice,$" and splits into "alice" and "$", while "bob"
            // becomes "bob$", a single token as long as the text, so nothing is committed. The
            // sentinel also keeps the token list from ever being empty.
            String text = s.toString() + '$';  // sentinel to detect a trailing separator
            StringTokenizer stringTokenizer = new StringTokenizer(text, " \n\r\t,，;；");  // split(" ,;，；")
            ArrayList<String> strs = new ArrayList<String>();
            while (stringTokenizer.hasMoreTokens()) {
                strs.add(stringTokenizer.nextToken());
            }

            // no separator in the text: don't commit the edited recipient, just filter the suggestion list
            if (strs.size() <= 1 && strs.get(0).length() >= text.length()) {
                mRecipientAdapter.getFilter().filter(s);
                mSuggestionList.setSelection(0);
            } else {
                String last = strs.get(strs.size() - 1);
                last = last.substring(0, last.length() - 1);  // crop  '$' after the split
                // Moves the cursor back by the number of characters removed. Example: "alice,bo"
                // with the cursor at 8 leaves "bo" and pos 8 - (8 - 2) = 2; a cursor inside the
                // committed part goes negative and is clamped to 0.
                int pos = mRecipientEditor.getSelectionEnd() - (s.length() - last.length());  // for insert in the middle of mRecipientEditor
                if (pos < 0) {
                    pos = 0;
                }
                // setText runs this watcher again; the remaining text has no separators, so that
                // inner call takes the filter branch.
                mRecipientEditor.setText(last);
                mRecipientAdapter.getFilter().filter(last);
                mRecipientEditor.setSelection(pos);  // make the edit cursor in the right position

                // Every token but the last is committed in order; the last stays in the editor as
                // work in progress.
                for (int i = 0; i < strs.size() - 1; ++i) {
                    commitRecipient(strs.get(i));
                }
            }

            // The send button state is refreshed after every edit, including edits from setText
            // calls.
            updateSendButtonState();
        }
    };

}
