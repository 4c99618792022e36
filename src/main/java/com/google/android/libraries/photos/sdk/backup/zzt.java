/*
 * Accumulates every part of a backup status through ten chained setters and, on build, freezes the
 * parts into an anonymous GooglePhotosBackupStatus. The account, quota and remaining-media objects
 * have no defaults and stay null until set, and the enabled flag stays false. Setters store their
 * argument as given, null included, with no checks. build copies each field into a final local
 * before it creates the anonymous value, so each result is a snapshot and one builder can produce
 * several independent statuses.
 */
package com.google.android.libraries.photos.sdk.backup;

/**
 * The builder of GooglePhotosBackupStatus that GooglePhotosBackupStatus.zza() hands out; unset values stay unknown (enums), empty (lists) or 0.
 */
final class zzt extends zzau {
    /**
     * Null until set, and build passes the null through, so getAccountInformation can return null.
     */
    private GooglePhotosAccountInfo accountInformation;
    /**
     * Defaulted so that a status built without a state still reports a non-null enum.
     */
    private GooglePhotosBackupStatus.GooglePhotosBackupState googlePhotosBackupState = GooglePhotosBackupStatus.GooglePhotosBackupState.BACKUP_UNKNOWN;
    /**
     * Independent of the state above: setting one does not change the other.
     */
    private GooglePhotosBackupStatus.GooglePhotosBackupStateDetail googlePhotosBackupStateDetail = GooglePhotosBackupStatus.GooglePhotosBackupStateDetail.UNKNOWN;
    /**
     * Keeps NETWORK_UNKNOWN until setGooglePhotosBackupNetworkPreference supplies a value.
     */
    private GooglePhotosBackupStatus.GooglePhotosBackupNetworkPreference googlePhotosBackupNetworkPreference = GooglePhotosBackupStatus.GooglePhotosBackupNetworkPreference.NETWORK_UNKNOWN;
    /**
     * Null until set; unlike the enum fields, there is no default quota object.
     */
    private GooglePhotosCloudStorageQuotaInfo googlePhotosCloudStorageQuotaInfo;
    /**
     * Primitive, so an unset flag reads as false rather than null.
     */
    private boolean backupEnabled;
    /**
     * Keeps QUALITY_UNKNOWN unless a quality is set.
     */
    private GooglePhotosBackupStatus.GooglePhotosBackupQuality googlePhotosBackupQuality = GooglePhotosBackupStatus.GooglePhotosBackupQuality.QUALITY_UNKNOWN;
    /**
     * ImmutableList.of() is an empty list, so getDeviceFolderStatusList returns an empty list
     * rather than null when nothing was set.
     */
    private com.google.common.collect.ImmutableList<GooglePhotosDeviceFolderStatus> deviceFolderStatusList = com.google.common.collect.ImmutableList.of();
    /**
     * Null until set; build does not replace it with a zero-count object.
     */
    private GooglePhotosMediaRemainingToBackUp googlePhotosMediaRemainingToBackUp;
    /**
     * Empty by default, like the folder list, but passing null to the setter replaces it with
     * null.
     */
    private com.google.common.collect.ImmutableList<String> backupInProgressMediaIds = com.google.common.collect.ImmutableList.of();

    @Override
    public zzau setAccountInformation(GooglePhotosAccountInfo accountInformation) {
        this.accountInformation = accountInformation;
        return this;
    }

    @Override
    public zzau setGooglePhotosBackupState(GooglePhotosBackupStatus.GooglePhotosBackupState googlePhotosBackupState) {
        // Overwrites the BACKUP_UNKNOWN default; a second call replaces the first value.
        this.googlePhotosBackupState = googlePhotosBackupState;
        return this;
    }

    @Override
    public zzau setGooglePhotosBackupStateDetail(GooglePhotosBackupStatus.GooglePhotosBackupStateDetail googlePhotosBackupStateDetail) {
        this.googlePhotosBackupStateDetail = googlePhotosBackupStateDetail;
        return this;
    }

    @Override
    public zzau setGooglePhotosBackupNetworkPreference(GooglePhotosBackupStatus.GooglePhotosBackupNetworkPreference googlePhotosBackupNetworkPreference) {
        this.googlePhotosBackupNetworkPreference = googlePhotosBackupNetworkPreference;
        return this;
    }

    @Override
    public zzau setGooglePhotosCloudStorageQuotaInfo(GooglePhotosCloudStorageQuotaInfo googlePhotosCloudStorageQuotaInfo) {
        this.googlePhotosCloudStorageQuotaInfo = googlePhotosCloudStorageQuotaInfo;
        return this;
    }

    @Override
    public zzau setBackupEnabled(boolean backupEnabled) {
        this.backupEnabled = backupEnabled;
        return this;
    }

    @Override
    public zzau setGooglePhotosBackupQuality(GooglePhotosBackupStatus.GooglePhotosBackupQuality googlePhotosBackupQuality) {
        this.googlePhotosBackupQuality = googlePhotosBackupQuality;
        return this;
    }

    @Override
    public zzau setDeviceFolderStatusList(com.google.common.collect.ImmutableList<GooglePhotosDeviceFolderStatus> deviceFolderStatusList) {
        // Stores the list reference as given; being an ImmutableList, its contents cannot later
        // change through another reference.
        this.deviceFolderStatusList = deviceFolderStatusList;
        return this;
    }

    @Override
    public zzau setGooglePhotosMediaRemainingToBackUp(GooglePhotosMediaRemainingToBackUp googlePhotosMediaRemainingToBackUp) {
        this.googlePhotosMediaRemainingToBackUp = googlePhotosMediaRemainingToBackUp;
        return this;
    }

    @Override
    public zzau setBackupInProgressMediaIds(com.google.common.collect.ImmutableList<String> backupInProgressMediaIds) {
        this.backupInProgressMediaIds = backupInProgressMediaIds;
        return this;
    }

    /**
     * Reads every field once, at call time. For example, build, then setBackupEnabled(true), then
     * build again yields two statuses that report false and true.
     */
    @Override
    public GooglePhotosBackupStatus build() {
        // Final locals can be captured by the anonymous class and fix each value at this moment,
        // so the returned status never sees later setter calls.
        final GooglePhotosAccountInfo accountInformationValue = accountInformation;
        final GooglePhotosBackupStatus.GooglePhotosBackupState googlePhotosBackupStateValue = googlePhotosBackupState;
        final GooglePhotosBackupStatus.GooglePhotosBackupStateDetail googlePhotosBackupStateDetailValue = googlePhotosBackupStateDetail;
        final GooglePhotosBackupStatus.GooglePhotosBackupNetworkPreference googlePhotosBackupNetworkPreferenceValue = googlePhotosBackupNetworkPreference;
        final GooglePhotosCloudStorageQuotaInfo googlePhotosCloudStorageQuotaInfoValue = googlePhotosCloudStorageQuotaInfo;
        final boolean backupEnabledValue = backupEnabled;
        final GooglePhotosBackupStatus.GooglePhotosBackupQuality googlePhotosBackupQualityValue = googlePhotosBackupQuality;
        final com.google.common.collect.ImmutableList<GooglePhotosDeviceFolderStatus> deviceFolderStatusListValue = deviceFolderStatusList;
        final GooglePhotosMediaRemainingToBackUp googlePhotosMediaRemainingToBackUpValue = googlePhotosMediaRemainingToBackUp;
        final com.google.common.collect.ImmutableList<String> backupInProgressMediaIdsValue = backupInProgressMediaIds;
        // The getters below return the captured locals, not the builder's fields.
        return new GooglePhotosBackupStatus() {
            @Override
            public GooglePhotosAccountInfo getAccountInformation() {
                return accountInformationValue;
            }

            @Override
            public GooglePhotosBackupStatus.GooglePhotosBackupState getGooglePhotosBackupState() {
                return googlePhotosBackupStateValue;
            }

            @Override
            public GooglePhotosBackupStatus.GooglePhotosBackupStateDetail getGooglePhotosBackupStateDetail() {
                return googlePhotosBackupStateDetailValue;
            }

            @Override
            public GooglePhotosBackupStatus.GooglePhotosBackupNetworkPreference getGooglePhotosBackupNetworkPreference() {
                return googlePhotosBackupNetworkPreferenceValue;
            }

            @Override
            public GooglePhotosCloudStorageQuotaInfo getGooglePhotosCloudStorageQuotaInfo() {
                return googlePhotosCloudStorageQuotaInfoValue;
            }

            @Override
            public boolean isBackupEnabled() {
                // False unless setBackupEnabled(true) was called before build.
                return backupEnabledValue;
            }

            @Override
            public GooglePhotosBackupStatus.GooglePhotosBackupQuality getGooglePhotosBackupQuality() {
                return googlePhotosBackupQualityValue;
            }

            @Override
            public com.google.common.collect.ImmutableList<GooglePhotosDeviceFolderStatus> getDeviceFolderStatusList() {
                return deviceFolderStatusListValue;
            }

            @Override
            public GooglePhotosMediaRemainingToBackUp getGooglePhotosMediaRemainingToBackUp() {
                return googlePhotosMediaRemainingToBackUpValue;
            }

            @Override
            public com.google.common.collect.ImmutableList<String> getBackupInProgressMediaIds() {
                return backupInProgressMediaIdsValue;
            }
        };
    }
}
