package com.miui.gallery.scanner.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A request to the scanner: the scene (which kind of scan, see ScanTaskConfigFactory), the paths that a path scan
 * covers, and whether it comes with the app's cold start and whether MediaStore already takes the gallery's scans.
 * Two requests with the same values are the same request, so the task manager runs it once.
 */
public class ScanRequest {
    private final int mSceneCode;
    private final List<String> mPaths;
    private final boolean mColdStart;
    private final boolean mMediaStoreSupportGalleryScan;

    public ScanRequest(int sceneCode, List<String> paths, boolean coldStart, boolean mediaStoreSupportGalleryScan) {
        mSceneCode = sceneCode;
        mPaths = paths == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(paths));
        mColdStart = coldStart;
        mMediaStoreSupportGalleryScan = mediaStoreSupportGalleryScan;
    }

    public int getSceneCode() {
        return mSceneCode;
    }

    public List<String> getPaths() {
        return mPaths;
    }

    public boolean isColdStart() {
        return mColdStart;
    }

    public boolean isMediaStoreSupportGalleryScan() {
        return mMediaStoreSupportGalleryScan;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ScanRequest)) {
            return false;
        }
        ScanRequest other = (ScanRequest) obj;
        return mSceneCode == other.mSceneCode && mColdStart == other.mColdStart
                && mMediaStoreSupportGalleryScan == other.mMediaStoreSupportGalleryScan && mPaths.equals(other.mPaths);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mSceneCode, mPaths, mColdStart, mMediaStoreSupportGalleryScan);
    }

    @Override
    public String toString() {
        return "ScanRequest{scene=" + mSceneCode + ", paths=" + mPaths + ", coldStart=" + mColdStart + "}";
    }
}
