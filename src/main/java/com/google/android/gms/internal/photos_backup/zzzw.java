package com.google.android.gms.internal.photos_backup;

/** The backup client's options (built once by GooglePhotosBackupApi): whether calls run in the background. */
public final class zzzw {
    public final boolean zza;

    zzzw(boolean runInBackground) {
        this.zza = runInBackground;
    }
}
