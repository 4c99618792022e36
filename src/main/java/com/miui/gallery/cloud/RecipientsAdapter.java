/*
 * Suggests email recipients as the user types. runQueryOnBackgroundThread turns the typed text
 * into a query on the contacts email filter URI. bindView fills each row's name, address and
 * avatar. convertToString turns a chosen row into text carrying name, contact id and address
 * annotations. Column indexes follow PROJECTION_EMAIL: 1 is the contact id, 3 the address, 4 the
 * display name and 5 the photo id. bindView looks at the rows just before and after the current
 * one to group consecutive addresses of one contact.
 */
package com.miui.gallery.cloud;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.text.Annotation;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.QuickContactBadge;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.cloud.contact.Contact;

public class RecipientsAdapter extends ResourceCursorAdapter {

    private final ContentResolver mContentResolver;

    public RecipientsAdapter(Context context) {
        // Each row uses the recipient_entry_item layout. The adapter starts with no cursor and
        // without auto-requery, so rows appear only after a filter query returns one.
        super(context, R.layout.recipient_entry_item, null, false);
        mContentResolver = context.getContentResolver();
    }

    /**
     * The column order is fixed because the other methods read columns by index, not by name.
     */
    private static final String[] PROJECTION_EMAIL = new String[] {
        Email._ID,
        Email.CONTACT_ID, // long
        Email.TYPE, // int
        Email.DATA, // string
        Email.DISPLAY_NAME, // string
        Email.PHOTO_ID // long
        };

    @Override
    public final CharSequence convertToString(Cursor cursor) {
        // Column 3 holds the address. A row with no address converts to an empty string.
        String number = cursor.getString(3);
        if (number == null) {
            return "";
        }
        number = number.trim();
        String name = cursor.getString(4);
        if (name == null) {
            name = "";
        } else {
            // Commas in names are replaced with spaces.
            name = name.replace(", ", " ");
            // The comma followed by a space is replaced first, so "Lee, Ann" becomes "Lee Ann"
            // with one space instead of two.
            name = name.replace(",", " ");
        }

        String nameAndNumber = Contact.formatNameAndNumber(name, number, null);
        SpannableString out = new SpannableString(nameAndNumber);
        int len = out.length();

        // Each annotation spans the whole text, so a reader can take the name, person_id and
        // number from any span. When the name is empty, the address is used as the name
        // annotation.
        if (!TextUtils.isEmpty(name)) {
            out.setSpan(new Annotation("name", name), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            out.setSpan(new Annotation("name", number), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // person_id is the contact id from column 1, read as a string.
        String person_id = cursor.getString(1);
        out.setSpan(new Annotation("person_id", person_id), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        out.setSpan(new Annotation("number", number), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return out;
    }
    
    @Override
    public final void bindView(View view, Context context, Cursor cursor) {

        TextView name = (TextView) view.findViewById(R.id.name);
        String nameStr = cursor.getString(4);
        name.setText(nameStr);
        // Set back to visible because a reused row view may have had its name hidden below for a
        // repeated contact.
        name.setVisibility(View.VISIBLE);

        TextView email = (TextView) view.findViewById(R.id.number);
        String emailStr = cursor.getString(3);
        email.setText(emailStr);

        View divider = view.findViewById(R.id.divider);
        // The single-divider style is the default. It is switched only when the next row has the
        // same contact id.
        divider.setBackgroundResource(R.drawable.list_divider_single_material);
        String currentID = cursor.getString(1);
        if (!cursor.isLast()) {
            // The cursor moves forward only to read the next contact id and is then moved back.
            // The adapter relies on the cursor staying on the row being bound.
            cursor.moveToNext();
            String nextID = cursor.getString(1);
            if (currentID.equals(nextID)) {
                divider.setBackgroundResource(R.drawable.list_divider_material);
            }
            cursor.moveToPrevious();
        }
        
        QuickContactBadge badge = (QuickContactBadge) view.findViewById(R.id.avatar);
        // The ids are read while the cursor is still on the current row, before it steps back to
        // check the previous row.
        long contactId = cursor.getLong(1);
        long photoId = cursor.getLong(5);
        // A row that follows another row of the same contact hides its name. Its badge is made
        // INVISIBLE rather than GONE, so it keeps its space and the address stays aligned under
        // the first row. The first row, and any row that starts a new contact, shows its avatar.
        if (!cursor.isFirst()) {
            cursor.moveToPrevious();
            String previousID = cursor.getString(1);
            if (currentID.equals(previousID)) {
                name.setVisibility(View.GONE);
                badge.setVisibility(View.INVISIBLE);
            } else {
                badge.setVisibility(View.VISIBLE);
                updateAvatarView(badge, Contact.getTmpContact(nameStr, emailStr, contactId, photoId));
            }
            // Steps back to the current row after the check, which keeps the adapter's position
            // unchanged.
            cursor.moveToNext();
        } else {
            badge.setVisibility(View.VISIBLE);
            updateAvatarView(badge, Contact.getTmpContact(nameStr, emailStr, contactId, photoId));
        }
    }

    private void updateAvatarView(QuickContactBadge avatarView, Contact contact) {
        // A contact found in the database has its badge linked to the contact URI, and its photo
        // is loaded.
        if (contact.existsInDatabase()) {
            avatarView.assignContactUri(contact.getUri());
            Contact.loadPhoto(avatarView, contact);
            return;
        }
        
        // Yellow-page numbers are linked by phone and still get a photo load. Other emails and
        // numbers first cancel any pending photo request on this reused badge, then link by email
        // or phone with a lazy lookup.
        if (contact.isYellowPageNumber()) {
            avatarView.assignContactFromPhone(contact.getNumber(),true);
            Contact.loadPhoto(avatarView, contact);
        } else {
            if (contact.isEmail()) {
                Contact.cancelRequest(avatarView);
                avatarView.assignContactFromEmail(contact.getNumber(), true);
            } else {
                Contact.cancelRequest(avatarView);
                avatarView.assignContactFromPhone(contact.getNumber(), true);
            }
            // default contact picture from the system framework resources
            avatarView.setImageResource(100794476);
        }
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // The typed text becomes a path segment of the email filter URI. The provider's default
        // sort order is used, because the query passes no selection and no sort.
        String phone = constraint != null ? constraint.toString() : null;
        Uri filterUri = Email.CONTENT_FILTER_URI.buildUpon().appendPath(phone)
                .appendQueryParameter("type", "short_text")
                .build();
        return mContentResolver.query(filterUri, PROJECTION_EMAIL, null, null, null);
    }
}
