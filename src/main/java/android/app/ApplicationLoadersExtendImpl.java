/*
 * Builds class loaders for an APK's shared libraries and hands them to ApplicationLoaders, so the
 * app's own loader is created with them. preloadDexFile splits the library list into Java loaders
 * and native library names. createSharedLibrariesLoaders and createSharedLibraryLoader call each
 * other recursively, so each library's dependencies get loaders before the library itself does.
 * Libraries named in a system string array resource go into a second loader list.
 */
package android.app;

import android.content.pm.SharedLibraryInfo;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ApplicationLoadersExtendImpl implements ApplicationLoadersExtend {
    @Override
    public void preloadDexFile(final String processName, List<SharedLibraryInfo> sharedLibrariesList, String zip, int targetSdkVersion, boolean isBundledApp, String librarySearchPath, String libraryPermittedPath) {
        // Java libraries become loaders here; native ones are skipped in that call and are
        // collected by name below.
        Pair<List<ClassLoader>, List<ClassLoader>> sharedLibraries = createSharedLibrariesLoaders(sharedLibrariesList, targetSdkVersion, isBundledApp, librarySearchPath, libraryPermittedPath);
        List<String> nativeSharedLibraries = new ArrayList<>();
        if (sharedLibrariesList != null && !sharedLibrariesList.isEmpty()) {
            for (SharedLibraryInfo info : sharedLibrariesList) {
                if (info.isNative()) {
                    nativeSharedLibraries.add(info.getName());
                }
            }
        }
        // Of the pair, first holds the ordinary shared-library loaders and second holds those
        // named in the load-after resource; both are null when there are no libraries.
        ApplicationLoaders.getDefault().getClassLoaderWithSharedLibraries(zip, targetSdkVersion, isBundledApp, librarySearchPath, libraryPermittedPath, null, null, sharedLibraries.first, nativeSharedLibraries, sharedLibraries.second);
    }

    private Pair<List<ClassLoader>,List<ClassLoader>> createSharedLibrariesLoaders(List<SharedLibraryInfo> sharedLibrariesList,int targetSdkVersion, boolean isBundledApp, String librarySearchPath,String libraryPermittedPath) {
        // A null or empty list yields a pair of nulls rather than empty lists, and both callers
        // pass those nulls straight on to ApplicationLoaders.
        if (sharedLibrariesList == null || sharedLibrariesList.isEmpty()) {
            return new Pair<>(null,null);
        }
        HashSet<String> libsToLoadAfter = new HashSet<>();
        // A library whose name appears in this system string array resource goes to the second
        // list instead of the first.
        Collections.addAll(libsToLoadAfter, Resources.getSystem().getStringArray(17236181));

        List<ClassLoader> loaders = new ArrayList<ClassLoader>();
        List<ClassLoader> toLoadAfter = new ArrayList<ClassLoader>();
        for (SharedLibraryInfo info : sharedLibrariesList) {
            // Native and SDK libraries get no loader and take no slot in either list.
            if (info.isNative() || info.isSdk()) {
                continue;
            }
            if (libsToLoadAfter.contains(info.getName())) {
                toLoadAfter.add(createSharedLibraryLoader(info, targetSdkVersion, isBundledApp, librarySearchPath, libraryPermittedPath));
            } else {
                loaders.add(createSharedLibraryLoader(info, targetSdkVersion, isBundledApp, librarySearchPath, libraryPermittedPath));
            }
        }
        return new Pair<>(loaders, toLoadAfter);
    }

    ClassLoader createSharedLibraryLoader(SharedLibraryInfo sharedLibrary, int targetSdkVersion, boolean isBundledApp, String librarySearchPath,String libraryPermittedPath) {
        final List<String> paths = sharedLibrary.getAllCodePaths();
        // Each dependency gets its loader, split the same way, before this library's own loader is
        // requested; a library with no dependencies gets the pair of nulls.
        Pair<List<ClassLoader>, List<ClassLoader>> sharedLibraries = createSharedLibrariesLoaders(sharedLibrary.getDependencies(), targetSdkVersion, isBundledApp, librarySearchPath, libraryPermittedPath);

        // A single code path is used as it is; several are joined with the path separator, so
        // ["/a.jar", "/b.apk"] becomes "/a.jar:/b.apk" on Android.
        String jars = (paths.size() == 1) ? paths.get(0) :
                TextUtils.join(File.pathSeparator, paths);
        boolean isDebugAppEnv = ActivityThreadStub.get().isDexPreloadDebuggable();
        if (isDebugAppEnv) {
            Log.i("ApplicationLoadersExtend", "[DexPreload] createSharedLibraryLoader and jars : " + jars);
        }
        return ApplicationLoaders.getDefault().getSharedLibraryClassLoaderWithSharedLibraries(jars, targetSdkVersion, isBundledApp, librarySearchPath, libraryPermittedPath, null, null, sharedLibraries.first, sharedLibraries.second);
    }
}
