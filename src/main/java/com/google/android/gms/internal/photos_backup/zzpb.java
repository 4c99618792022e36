package com.google.android.gms.internal.photos_backup;

import android.content.pm.PackageManager;

import java.util.function.Predicate;

/** For engineering and userdebug platform builds: any installed package may serve. */
public final class zzpb extends zzpa {
    @Override
    public Predicate<String> zza(PackageManager packageManager) {
        return packageName -> {
            try {
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        };
    }
}
