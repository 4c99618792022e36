package com.google.android.libraries.photos.sdk.backup;

import android.content.Intent;

/**
 * The Photos app's state for a client: what must be installed first, whether its backup API is
 * available, and the app store intent for installing or updating Photos.
 */
public abstract class GooglePhotosAppState {
    public enum InstallAction {
        UNKNOWN,
        NONE_REQUIRED,
        INSTALL_REQUIRED,
        APP_UPDATE_REQUIRED
    }

    public abstract InstallAction getRequiredInstallAction();

    public abstract boolean isBackupApiAvailableInGooglePhotos();

    public abstract Intent getPlayStoreIntentForGooglePhotosApp();

    public static GooglePhotosAppState create(final InstallAction action, final boolean apiAvailable,
            final Intent playStoreIntent) {
        return new GooglePhotosAppState() {
            @Override
            public InstallAction getRequiredInstallAction() {
                return action;
            }

            @Override
            public boolean isBackupApiAvailableInGooglePhotos() {
                return apiAvailable;
            }

            @Override
            public Intent getPlayStoreIntentForGooglePhotosApp() {
                return playStoreIntent;
            }
        };
    }
}
