/*
 * Computes video values for a locally encrypted secret video. calcSha1 hashes the file by path and
 * falls back to the parent calculation on any exception. Attribute reads, including getMimeType,
 * go through a SecretEncryptedVideoAttrsReader built from the path record.
 */
package com.miui.gallery.scanner.utils;

import com.miui.gallery.secret.SecretEncryptedVideoAttrsReader;
import com.miui.gallery.util.FileUtils;
import com.miui.gallery.util.VideoAttrsReader;

import java.io.IOException;

import miuix.io.ResettableInputStream;

public class LocalSecretVideoValueCalculator extends DefaultVideoValueCalculator {
    public SecretEncryptedVideoAttrsReader mVideoAttrsReader;

    public LocalSecretVideoValueCalculator(ResettableInputStream is,
                                           String pathRecord) {
        super(is, pathRecord);
    }

    @Override
    public String calcSha1() {
        try {
            return FileUtils.getSha1(getPathRecord());
        } catch (Exception e) {
            return super.calcSha1();
        }
    }

    @Override
    public VideoAttrsReader getVideoAttrsReader() throws IOException {
        // Built on first use and reused afterwards, so every attribute query shares one reader.
        if (mVideoAttrsReader == null) {
            mVideoAttrsReader = new SecretEncryptedVideoAttrsReader(getPathRecord());
        }
        return mVideoAttrsReader;
    }

    public String getMimeType() throws IOException {
        return getVideoAttrsReader().getMimeType();
    }
}
