package com.miui.gallery.journal.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.xiaomi.passport.accountmanager.XiaomiAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JournalAccountManagerTest {

    /** Signed out there is no cookie; signed in, the cached token is dropped and the cookie carries a fresh one. */
    @Test
    public void journalCookieCarriesAFreshServiceToken() {
        // The object keeps the account manager of the app it was first loaded in, which may be an earlier test's.
        JournalAccountManager.INSTANCE.setMAccountManager(XiaomiAccountManager.get(RuntimeEnvironment.getApplication()));
        assertEquals("", JournalAccountManager.getJournalCookie());
        assertEquals("", JournalAccountManager.INSTANCE.getUserId());

        // Test code signs in: the account SDK stand-in reads the platform's "com.xiaomi" account.
        AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("12345", "com.xiaomi");
        shadowOf(accountManager).addAccount(account);
        accountManager.setAuthToken(account, "miuisec_wallpaper", "old-token");

        String cookie = JournalAccountManager.getJournalCookie();
        assertTrue(cookie, cookie.startsWith("serviceToken="));
        assertFalse(cookie, cookie.contains("old-token"));
        assertTrue(cookie, cookie.endsWith("; userId=12345"));
        assertEquals("12345", JournalAccountManager.INSTANCE.getUserId());
    }
}
