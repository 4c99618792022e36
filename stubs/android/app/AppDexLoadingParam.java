package android.app;

import android.content.pm.SharedLibraryInfo;

import java.util.List;
import java.util.Objects;

/**
 * Stand-in for the vendor framework's dex loading parameters of a process (vendor framework, which can't be
 * had): what a process reported about how its code was loaded (apk path, target SDK, bundled or not, shared
 * libraries, native library paths), which the dex preload controller keeps per process and writes to its file.
 */
public class AppDexLoadingParam {
    private final String mZip;
    private final int mTargetSdkVersion;
    private final boolean mIsBundledApp;
    private final List<SharedLibraryInfo> mSharedLibraryInfos;
    private final String mLibrarySearchPath;
    private final String mLibraryPermittedPath;

    public AppDexLoadingParam(String zip, int targetSdkVersion, boolean isBundledApp,
            List<SharedLibraryInfo> sharedLibraryInfos, String librarySearchPath, String libraryPermittedPath) {
        mZip = zip;
        mTargetSdkVersion = targetSdkVersion;
        mIsBundledApp = isBundledApp;
        mSharedLibraryInfos = sharedLibraryInfos;
        mLibrarySearchPath = librarySearchPath;
        mLibraryPermittedPath = libraryPermittedPath;
    }

    public String getZip() {
        return mZip;
    }

    public int getTargetSdkVersion() {
        return mTargetSdkVersion;
    }

    public boolean isBundledApp() {
        return mIsBundledApp;
    }

    public List<SharedLibraryInfo> getSharedLibraryInfos() {
        return mSharedLibraryInfos;
    }

    public String getLibrarySearchPath() {
        return mLibrarySearchPath;
    }

    public String getLibraryPermittedPath() {
        return mLibraryPermittedPath;
    }

    /** Whether these parameters are the given ones. */
    public boolean equals(String zip, int targetSdkVersion, boolean isBundledApp,
            List<SharedLibraryInfo> sharedLibraryInfos, String librarySearchPath, String libraryPermittedPath) {
        return Objects.equals(mZip, zip) && mTargetSdkVersion == targetSdkVersion
                && mIsBundledApp == isBundledApp && Objects.equals(mSharedLibraryInfos, sharedLibraryInfos)
                && Objects.equals(mLibrarySearchPath, librarySearchPath)
                && Objects.equals(mLibraryPermittedPath, libraryPermittedPath);
    }
}
