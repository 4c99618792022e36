/*
 * Implements the account manager stub by delegating the account-type intent check to
 * ExtraPackageManager.
 */
package android.accounts;

import android.content.Intent;

import miui.content.pm.ExtraPackageManager;

public class AccountManagerImpl extends AccountManagerStub {

    @Override
    public boolean handleIfContainsXiaomiAccountType(Intent intent) {
        return ExtraPackageManager.handleIfContainsXiaomiAccountType(intent);
    }

}
