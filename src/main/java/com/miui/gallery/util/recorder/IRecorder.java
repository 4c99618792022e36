package com.miui.gallery.util.recorder;

/**
 * Each recorder reports through isObserveAccountChanged whether the add and delete account
 * callbacks concern it.
 */
public interface IRecorder {

    /**
     * Whether this recorder wants to be notified of account changes.
     */
    boolean isObserveAccountChanged();

    /**
     * Called when an account is added.
     *
     * @param accountName account name
     */
    void onAddAccount(String accountName);

    /**
     * Called when an account is deleted.
     *
     * @param accountName account name
     */
    void onDeleteAccount(String accountName);

    /**
     * Clears expired records.
     */
    boolean clearExpiredRecords();

}
