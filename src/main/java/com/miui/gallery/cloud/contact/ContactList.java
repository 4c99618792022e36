/*
 * Keeps a list of contacts alongside a hash set of the same contacts, so equals and hashCode
 * depend only on which contacts are present, not on their order or repeats. Each add, set, remove
 * and clear override changes the set together with the list, and blockingGetByUris builds a list
 * from an array of URIs.
 */
package com.miui.gallery.cloud.contact;

import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactList extends ArrayList<Contact> {
    private static final long serialVersionUID = 1;
    /**
     * Mirrors the list's elements for equals and hashCode; every mutating override here updates it
     * alongside the list.
     */
    private Set<Contact> mContactSet;

    public ContactList() {
        this.mContactSet = new HashSet<>();
    }

    public static ContactList blockingGetByUris(Parcelable[] uris) {
        ContactList ret = new ContactList();
        // A null or empty array yields an empty list.
        if (!(uris == null || uris.length <= 0)) {
            int length = uris.length;
            for (int i = 0; i < length; i++) {
                // Each element must be a Uri or the cast throws; mailto entries become contacts
                // from the part after the scheme.
                Uri uri = (Uri) uris[i];
                if ("mailto".equals(uri.getScheme())) {
                    Contact contact = Contact.get(uri.getSchemeSpecificPart());
                    ret.add(contact);
                }
            }
            // The whole array is passed again, and any contacts returned are appended after the
            // mailto ones.
            List<Contact> emailContacts = Contact.getByEmailUris(uris);
            if (emailContacts != null) {
                ret.addAll(emailContacts);
            }
        }
        return ret;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ContactList that = (ContactList) o;
        // Only the sets are compared, so lists with the same contacts in another order or with
        // repeats count as equal.
        return this.mContactSet.equals(that.mContactSet);
    }

    public int hashCode() {
        return this.mContactSet.hashCode();
    }

    public ArrayList<String> getSortedCompareKeys() {
        ArrayList<String> keys = new ArrayList<>();
        for (int i = 0; i < size(); i++) {
            keys.add(get(i).getCompareKey());
        }
        Collections.sort(keys);
        return keys;
    }

    public String toString() {
        // Keys are sorted first so the text does not depend on list order; each goes through
        // cutPhoneNumberTail before being written.
        ArrayList<String> keys = getSortedCompareKeys();
        StringBuilder logUnit = new StringBuilder();
        logUnit.append("[");
        for (int i = 0; i < size(); i++) {
            if (i != 0) {
                logUnit.append(",");
            }
            logUnit.append(ContactUtils.cutPhoneNumberTail(keys.get(i)));
        }
        logUnit.append("]");
        return logUnit.toString();
    }

    public Contact set(int index, Contact object) {
        // The replaced element leaves the set and the new one enters it: setting index 0 from A to
        // B leaves B, not A, in the set.
        Contact item = super.set(index, object);
        this.mContactSet.remove(item);
        this.mContactSet.add(object);
        return item;
    }

    public boolean add(Contact object) {
        this.mContactSet.add(object);
        return super.add(object);
    }

    public void add(int index, Contact object) {
        this.mContactSet.add(object);
        super.add(index, object);
    }

    public boolean addAll(Collection<? extends Contact> collection) {
        for (Contact contact : collection) {
            this.mContactSet.add(contact);
        }
        return super.addAll(collection);
    }

    public boolean addAll(int index, Collection<? extends Contact> collection) {
        for (Contact contact : collection) {
            this.mContactSet.add(contact);
        }
        return super.addAll(index, collection);
    }

    public Contact remove(int index) {
        Contact item = super.remove(index);
        this.mContactSet.remove(item);
        return item;
    }

    public boolean remove(Object object) {
        this.mContactSet.remove(object);
        return super.remove(object);
    }

    public void clear() {
        this.mContactSet.clear();
        super.clear();
    }

    public boolean removeAll(Collection<?> collection) {
        this.mContactSet.removeAll(collection);
        return super.removeAll(collection);
    }
}
