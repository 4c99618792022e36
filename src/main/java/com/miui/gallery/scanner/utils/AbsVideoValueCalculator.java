package com.miui.gallery.scanner.utils;

import com.miui.gallery.util.VideoAttrsReader;

import java.io.IOException;

import miuix.io.ResettableInputStream;

/**
 * The values that the scanner records for a video file (its SHA-1 and the attributes of its reader), read from
 * the file's stream and path. The path record is the path that the file is recorded under.
 */
public abstract class AbsVideoValueCalculator {
    public final ResettableInputStream mInputStream;
    public final String mPathRecord;

    public AbsVideoValueCalculator(ResettableInputStream is, String pathRecord) {
        mInputStream = is;
        mPathRecord = pathRecord;
    }

    public String getPathRecord() {
        return mPathRecord;
    }

    /** The SHA-1 of the content in lower-case hex, or null when it can't be read. */
    public abstract String calcSha1();

    public abstract VideoAttrsReader getVideoAttrsReader() throws IOException;
}
