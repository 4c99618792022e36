package com.google.android.libraries.photos.sdk.backup;

import android.app.Application;
import android.content.ComponentName;
import android.os.Build;

import com.google.android.gms.internal.photos_backup.zzco;
import com.google.android.gms.internal.photos_backup.zzpa;
import com.google.android.gms.internal.photos_backup.zzpb;
import com.google.android.gms.internal.photos_backup.zzpc;
import com.google.android.gms.internal.photos_backup.zzxh;
import com.google.android.gms.internal.photos_backup.zzzn;
import com.google.android.gms.internal.photos_backup.zzzp;
import com.google.android.gms.internal.photos_backup.zzzr;
import com.google.android.gms.internal.photos_backup.zzzs;
import com.google.android.gms.internal.photos_backup.zzzu;
import com.google.android.gms.internal.photos_backup.zzzw;

/**
 * Entry point for obtaining a {@link GooglePhotosBackupApiClient} that talks to the Google Photos
 * backup service.
 *
 * <p>Sample code to create the API client:
 *
 * <pre>
 *   GooglePhotosBackupApi.getClient(application);
 * </pre>
 *
 * <p>Example for requesting connection consent in Photos:
 *
 * <pre>
 *   mGooglePhotosBackupApiClient.getIntentToGrantConnectionConsentInPhotos(activityTitle).get();
 * </pre>
 *
 * or launch backup settings in Photos:
 *
 * <pre>
 *   try {
 *     mGooglePhotosBackupApiClient.getIntentToOpenBackupSettingsInPhotos().get().send();
 *   } catch (InterruptedException e) {
 *     // deal with interruption
 *   } catch (ExecutionException e) {
 *     // An exception happened in the API call.
 *     throw e.getCause();
 *   }
 * </pre>
 */
public final class GooglePhotosBackupApi {

  /**
   * Built once when the class loads and handed to the client configuration in getClient.
   */
  public static final zzzw zza;

  static {
    zzzu optionsBuilder = new zzzu();
    // The one flag is set before zzb() builds the value, and the final field never changes
    // afterwards.
    optionsBuilder.zza(true);
    zza = optionsBuilder.zzb();
  }

  /**
   * Stays null until a getClient call finishes all its steps, then holds the one shared client.
   */
  public static GooglePhotosBackupApiClient zzb;

  /**
   * Returns a reference to the {@link GooglePhotosBackupApiClient} implementation, created on the
   * first call and reused afterwards.
   */
  public static synchronized GooglePhotosBackupApiClient getClient(Application application) {
    // Later calls return the cached client and ignore the application passed in.
    if (zzb != null) {
      return zzb;
    }

    // Pick the signature source by platform build type.
    final zzpa signatureProvider;
    String buildType = Build.TYPE;
    // Engineering and userdebug platform builds use zzpb; every other build type, including user,
    // uses zzpc.
    if (buildType.equals("eng") || buildType.equals("userdebug")) {
      signatureProvider = new zzpb();
    } else {
      signatureProvider = new zzpc();
    }

    zzzp backupClientSettingsBuilder = zzzr.zza.zzb();
    backupClientSettingsBuilder.zzc(true);
    // This extra setting is applied only on API level 34 and higher.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      backupClientSettingsBuilder.zza(true);
    }
    // Binds to the Photos app's SDK backup service by fixed package and class name.
    zzzs builder =
        zzzs.zzd(
            zzzn.zzb(
                new ComponentName(
                    "com.google.android.apps.photos",
                    "com.google.android.apps.photos.backup.apiservice.sdk.PhotosSdkBackupApiService")),
            application);
    builder.zzf(signatureProvider.zza(application.getPackageManager()));
    builder.zzg(backupClientSettingsBuilder.zzd());
    builder.zze(zza);
    builder.zzc();
    zzxh config = builder.zza();
    // The client is cached only after every step succeeds. If any step throws, zzb stays null and
    // the next call starts over.
    zzb = new zzco(application, config);
    return zzb;
  }
}
