/*
 * Holds one background flag, set through the chainable zza, and copies it into a new zzzw on each
 * zzb call; the flag is false until zza is called.
 */
package com.google.android.gms.internal.photos_backup;

/** Builder of the client options (zzzw). */
public final class zzzu {
    private boolean runInBackground;

    public zzzu zza(boolean runInBackground) {
        this.runInBackground = runInBackground;
        return this;
    }

    public zzzw zzb() {
        return new zzzw(runInBackground);
    }
}
