package com.google.android.gms.internal.photos_backup;

import android.content.pm.PackageManager;

import java.util.function.Predicate;

/** Decides which installed package may serve as the backup service: zza gives the test for a package name. */
public abstract class zzpa {
    public abstract Predicate<String> zza(PackageManager packageManager);
}
