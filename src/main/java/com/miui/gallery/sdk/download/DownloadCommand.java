/*
 * Holds a queue entry for one download, pairing an account with a DownloadItem. Its equals and
 * hash code come from the item's key, so two commands for the same key count as one in maps and
 * sets. Its answers to the Command contract are fixed constants.
 */
package com.miui.gallery.sdk.download;

import android.accounts.Account;
import android.text.TextUtils;

import com.miui.gallery.base.thread.Command;
import com.miui.gallery.sdk.download.assist.DownloadItem;

public class DownloadCommand implements Command {

    private Account mAccount;
    private DownloadItem mItem;
    private long mInvokeTime;

    public DownloadCommand(Account account, DownloadItem item) {
        mAccount = account;
        mItem = item;
        mInvokeTime = System.currentTimeMillis();
    }

    /**
     * The copy gets a new DownloadItem built from the old one and a fresh invoke time; the queue's
     * cancel uses it to put a cancelled item back as pending.
     */
    public DownloadCommand(DownloadCommand other) {
        mAccount = other.getAccount();
        mItem = new DownloadItem(other.mItem);
        mInvokeTime = System.currentTimeMillis();
    }

    @Override
    public String getKey() {
        return mItem.getKey();
    }

    /**
     * Every command gives delay 0, priority 0, always mergeable and no processing, so none of
     * these sets one command apart from another.
     */
    @Override
    public long getDelay(long now) {
        return 0;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public boolean canMergeWith(Command other) {
        return true;
    }

    @Override
    public boolean needProcess() {
        return false;
    }

    /** Whether the command still asks for its download (it has an item that nobody cancelled or failed). */
    public static boolean checkValid(DownloadCommand command) {
        return command != null && command.getItem() != null && command.getItem().isStatusOk();
    }

    public DownloadItem getItem() {
        return mItem;
    }

    public Account getAccount() {
        return mAccount;
    }

    // 以key判断是否相等
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof DownloadCommand)) {
            return false;
        }
        return TextUtils.equals(getKey(), ((DownloadCommand) o).getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }
}
