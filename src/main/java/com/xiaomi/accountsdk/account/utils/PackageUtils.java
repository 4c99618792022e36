/*
 * Hashes each signing certificate of an installed package with a chosen algorithm and returns the
 * hashes as comma-joined uppercase hex, with MD5 and SHA-1 shortcuts.
 */
package com.xiaomi.accountsdk.account.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.google.common.io.BaseEncoding;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class PackageUtils {
    @SuppressLint({"PackageManagerGetSignatures"})
    public static String getSignatureDigestByType(Context context, String packageName, String algorithm) {
        List digests;
        try {
            // 64 is PackageManager.GET_SIGNATURES, which is needed for the signatures array to be
            // filled in.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 64);
            digests = new ArrayList();
            for (Signature signature : packageInfo.signatures) {
                // A fresh digest is made for each signature, so two signatures under SHA-1 give
                // two 40-character hex strings joined by one comma.
                MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
                messageDigest.update(signature.toByteArray());
                digests.add(BaseEncoding.base16().upperCase().encode(messageDigest.digest()));
            }
            return TextUtils.join(",", digests);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSignatureDigestMd5(Context context, String packageName) {
        return getSignatureDigestByType(context, packageName, "MD5");
    }

    public static String getSignatureDigestSha1(Context context, String packageName) {
        return getSignatureDigestByType(context, packageName, "SHA-1");
    }
}
