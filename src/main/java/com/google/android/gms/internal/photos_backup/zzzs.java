package com.google.android.gms.internal.photos_backup;

import android.app.Application;

import java.util.function.Predicate;

/** Builder of the client configuration (zzxh): zzc() checks it is complete, zza() builds it. */
public final class zzzs {
    private final zzzn service;
    private final Application application;
    private Predicate<String> trusted;
    private zzzr settings = zzzr.zza;
    private zzzw options;

    private zzzs(zzzn service, Application application) {
        this.service = service;
        this.application = application;
    }

    public static zzzs zzd(zzzn service, Application application) {
        return new zzzs(service, application);
    }

    public zzzs zzf(Predicate<String> trusted) {
        this.trusted = trusted;
        return this;
    }

    public zzzs zzg(zzzr settings) {
        this.settings = settings;
        return this;
    }

    public zzzs zze(zzzw options) {
        this.options = options;
        return this;
    }

    /** Throws IllegalStateException when the application, the service or the trusted-package test is missing. */
    public zzzs zzc() {
        if (application == null || service == null || service.zza == null || trusted == null) {
            throw new IllegalStateException("Incomplete backup client configuration");
        }
        return this;
    }

    public zzxh zza() {
        zzc();
        return new zzxh(application, service, trusted, settings, options);
    }
}
