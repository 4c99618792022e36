package com.google.android.gms.internal.photos_backup;

/** The backup client's settings: zza the defaults; zzb() a builder starting from them. */
public final class zzzr {
    public static final zzzr zza = new zzzr(false, false);

    /** Whether the client may bind the service while the app is in the background (API 34 and up). */
    public final boolean zzb;
    /** Whether the client keeps its binding between calls. */
    public final boolean zzc;

    zzzr(boolean allowBackgroundBinding, boolean keepBinding) {
        this.zzb = allowBackgroundBinding;
        this.zzc = keepBinding;
    }

    public zzzp zzb() {
        return new zzzp(zzb, zzc);
    }
}
