/*
 * Builds a Cipher for the key entry and mode and wraps the source in an E2EEInputStream. If an
 * E2EEException occurs, it records a stat event first and then rethrows the same exception to the
 * caller.
 */
package com.xiaomi.e2ee;

import com.xiaomi.e2ee.appkey.KeyEntry;
import com.xiaomi.e2ee.io.E2EEInputStream;
import com.xiaomi.e2ee.stat.MiCloudE2EEEventStatInjector;
import com.xiaomi.e2ee.utils.CipherUtils;

import java.io.InputStream;

import javax.crypto.Cipher;

public class FileCipher extends E2EECipher<InputStream> {

    @Override
    public InputStream decodeData(InputStream source, KeyEntry keyEntry, int mode) throws E2EEException, InterruptedException {
        try {
            Cipher cipher = CipherUtils.getDecodeFileCipher(keyEntry, mode);
            return new E2EEInputStream(source, cipher);
        } catch (E2EEException e) {
            MiCloudE2EEEventStatInjector.getInstance().addDecodeDataErrorEvent(e);
            throw e;
        }
    }

}
