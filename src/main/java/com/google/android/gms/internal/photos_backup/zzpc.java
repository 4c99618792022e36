package com.google.android.gms.internal.photos_backup;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.function.Predicate;

/** For user platform builds: only a package installed as part of the system may serve. */
public final class zzpc extends zzpa {
    @Override
    public Predicate<String> zza(PackageManager packageManager) {
        return packageName -> {
            try {
                ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                return (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        };
    }
}
