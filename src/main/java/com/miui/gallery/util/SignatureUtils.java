package com.miui.gallery.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.miui.gallery.util.logger.DefaultLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The signing certificates of installed apps, by which the gallery's providers and share page tell an app signed
 * like the gallery from any other.
 */
public class SignatureUtils {
    private static final String TAG = "SignatureUtils";

    /**
     * The SHA-1 fingerprint (upper-case hex bytes joined by ':') of the package's first signing certificate; null
     * when the package is not installed or has no certificate.
     */
    public static String getCertificateSHA1Fingerprint(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNING_CERTIFICATES);
            Signature[] signatures = info.signingInfo != null ? info.signingInfo.getApkContentsSigners() : null;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            StringBuilder fingerprint = new StringBuilder();
            for (byte b : digest) {
                if (fingerprint.length() > 0) {
                    fingerprint.append(':');
                }
                fingerprint.append(String.format("%02X", b & 0xFF));
            }
            return fingerprint.toString();
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            DefaultLogger.w(TAG, "no certificate for %s: %s", packageName, e.getMessage());
            return null;
        }
    }

    /** Whether the calling package is signed with the gallery's certificate. */
    public static boolean isCallerSignatureMatchGallery(String callingPackage) {
        Context context = StaticContext.sGetAndroidContext();
        String caller = getCertificateSHA1Fingerprint(context, callingPackage);
        return caller != null && caller.equalsIgnoreCase(
                getCertificateSHA1Fingerprint(context, context.getPackageName()));
    }
}
