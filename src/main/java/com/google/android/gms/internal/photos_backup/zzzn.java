package com.google.android.gms.internal.photos_backup;

import android.content.ComponentName;

/** Where the backup service is: its component. */
public final class zzzn {
    public final ComponentName zza;

    private zzzn(ComponentName component) {
        this.zza = component;
    }

    public static zzzn zzb(ComponentName component) {
        return new zzzn(component);
    }
}
