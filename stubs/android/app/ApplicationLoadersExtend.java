package android.app;

import android.content.pm.SharedLibraryInfo;
import java.util.List;

/**
 * Stand-in for the host framework's stub ApplicationLoadersExtend (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface ApplicationLoadersExtend {
    static ApplicationLoadersExtend get() { return com.miui.base.MiuiStubRegistry.get(ApplicationLoadersExtend.class); }
    default void preloadDexFile(final String processName, List<SharedLibraryInfo> sharedLibrariesList, String zip, int targetSdkVersion, boolean isBundledApp, String librarySearchPath, String libraryPermittedPath) {}
}
