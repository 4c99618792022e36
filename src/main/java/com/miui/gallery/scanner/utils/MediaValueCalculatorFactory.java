/*
 * Chooses the value calculator for a media file by its path. Paths recognised as locally encrypted
 * images or videos get the secret calculators, and every other path gets the default ones.
 */
package com.miui.gallery.scanner.utils;

import com.miui.gallery.cloud.utils.CloudUtils;

import miuix.io.ResettableInputStream;

public class MediaValueCalculatorFactory {
    public static AbsImageValueCalculator createImageValueCalculator(
            ResettableInputStream is, String pathRecord) {
        // Both branches receive the same stream and path, so callers build their input the same
        // way whichever calculator is chosen.
        if (CloudUtils.SecretAlbumUtils.isLocalEncryptedImageByPath(pathRecord)) {
            return new LocalSecretImageValueCalculator(is, pathRecord);
        }
        return new DefaultImageValueCalculator(is, pathRecord);
    }

    public static AbsVideoValueCalculator createVideoValueCalculator(ResettableInputStream is,
                                                                     String pathRecord) {
        if (CloudUtils.SecretAlbumUtils.isLocalEncryptedVideoByPath(pathRecord)) {
            return new LocalSecretVideoValueCalculator(is, pathRecord);
        }
        return new DefaultVideoValueCalculator(is, pathRecord);
    }
}
