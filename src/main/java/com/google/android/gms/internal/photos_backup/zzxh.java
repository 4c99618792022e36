package com.google.android.gms.internal.photos_backup;

import android.app.Application;

import java.util.function.Predicate;

/** The backup client's configuration: the application, the service, which packages may serve it, settings, options. */
public final class zzxh {
    public final Application zza;
    public final zzzn zzb;
    public final Predicate<String> zzc;
    public final zzzr zzd;
    public final zzzw zze;

    zzxh(Application application, zzzn service, Predicate<String> trusted, zzzr settings, zzzw options) {
        this.zza = application;
        this.zzb = service;
        this.zzc = trusted;
        this.zzd = settings;
        this.zze = options;
    }
}
