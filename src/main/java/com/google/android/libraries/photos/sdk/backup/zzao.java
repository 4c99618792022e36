/*
 * Gathers an optional account name and entry point for storage upgrade options. build snapshots
 * both fields into an immutable GooglePhotosStorageUpgradeOptions, so later setter calls do not
 * affect options already built.
 */
package com.google.android.libraries.photos.sdk.backup;

/**
 * The builder of GooglePhotosStorageUpgradeOptions (account name and entry point, both optional).
 */
final class zzao extends GooglePhotosStorageUpgradeOptions.Builder {
    private String accountName;
    /**
     * Boxed so that an unset entry point reads as null, where an int would default to 0;
     * setEntryPoint autoboxes its int argument.
     */
    private Integer entryPoint;

    @Override
    public GooglePhotosStorageUpgradeOptions.Builder setAccountName(String account) {
        this.accountName = account;
        return this;
    }

    @Override
    public GooglePhotosStorageUpgradeOptions.Builder setEntryPoint(int entryPoint) {
        this.entryPoint = entryPoint;
        return this;
    }

    @Override
    public GooglePhotosStorageUpgradeOptions build() {
        final String accountNameValue = accountName;
        final Integer entryPointValue = entryPoint;
        return new GooglePhotosStorageUpgradeOptions() {
            @Override
            public String getAccountName() {
                return accountNameValue;
            }

            @Override
            public Integer getEntryPoint() {
                return entryPointValue;
            }
        };
    }
}
