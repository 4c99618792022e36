package com.miui.gallery.assistant.library;

import android.content.Context;

/** The library manager as the AI image pages reach it: status, refresh, load and download of a library. */
public class LibraryManagerWrapper {
    private static final LibraryManagerWrapper INSTANCE = new LibraryManagerWrapper();

    public static LibraryManagerWrapper getInstance() {
        return INSTANCE;
    }

    public Library.LibraryStatus getLibraryStatus(long libraryId) {
        return LibraryManager.getInstance().getLibraryIsDownload(libraryId);
    }

    public void refreshLibraryInfo(long libraryId) {
        LibraryManager.getInstance().refreshLibraryInfo(libraryId);
    }

    public Library getLibrary(long libraryId) {
        return LibraryManager.getInstance().getLibrary(libraryId);
    }

    public boolean loadLibrary(long[] libraryIds) {
        return LibraryManager.getInstance().loadLibrary(libraryIds);
    }

    public void downloadLibrary(Library library, boolean allowMetered, LibraryManager.DownloadListener listener) {
        LibraryManager.getInstance().downloadLibrary(library, allowMetered, listener);
    }

    /**
     * Starts the library manager once the dynamic modules are settled: it asks for the information of the face and
     * scene libraries, which the analyses wait for.
     */
    public void init(Context context) {
        for (long id : LibraryConstantsHelper.sAnalyticFaceSelectionLibraries) {
            LibraryManager.getInstance().refreshLibraryInfo(id);
        }
        for (long id : LibraryConstantsHelper.sAnalyticSceneSelectionLibraries) {
            LibraryManager.getInstance().refreshLibraryInfo(id);
        }
    }
}
