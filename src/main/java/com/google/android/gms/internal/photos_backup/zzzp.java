/*
 * A mutable builder holding the two binding flags, seeded by zzzr.zzb() from existing settings;
 * zza and zzc each change one flag and return this for chaining, and zzd copies both into a new
 * zzzr.
 */
package com.google.android.gms.internal.photos_backup;

/** Builder of the client settings (zzzr). */
public final class zzzp {
    private boolean allowBackgroundBinding;
    private boolean keepBinding;

    zzzp(boolean allowBackgroundBinding, boolean keepBinding) {
        this.allowBackgroundBinding = allowBackgroundBinding;
        this.keepBinding = keepBinding;
    }

    public zzzp zza(boolean allowBackgroundBinding) {
        this.allowBackgroundBinding = allowBackgroundBinding;
        return this;
    }

    public zzzp zzc(boolean keepBinding) {
        this.keepBinding = keepBinding;
        return this;
    }

    public zzzr zzd() {
        return new zzzr(allowBackgroundBinding, keepBinding);
    }
}
