package com.miui.gallery.scanner.utils;

import com.miui.gallery.util.VideoAttrsReader;

import java.io.IOException;

import miuix.io.ResettableInputStream;

/** The values of a plain video file: the SHA-1 of its stream, its attributes from a reader on its path. */
public class DefaultVideoValueCalculator extends AbsVideoValueCalculator {
    private VideoAttrsReader mVideoAttrsReader;

    public DefaultVideoValueCalculator(ResettableInputStream is, String pathRecord) {
        super(is, pathRecord);
    }

    @Override
    public String calcSha1() {
        return StreamSha1.of(mInputStream);
    }

    @Override
    public VideoAttrsReader getVideoAttrsReader() throws IOException {
        if (mVideoAttrsReader == null) {
            mVideoAttrsReader = new VideoAttrsReader(getPathRecord());
        }
        return mVideoAttrsReader;
    }
}
