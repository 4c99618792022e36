package com.miui.gallery.assistant.library;

import com.miui.gallery.util.logger.DefaultLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the algorithm libraries' states and loads them. A library's information (its files and
 * where to download them) comes from the gallery's library server; this build has no such
 * server, so no library has information, none can be downloaded and loading one fails: the
 * analyses that need one (faces, scenes, clip search) schedule its download and end without it,
 * as on a device that can't download it.
 */
public class LibraryManager {
    private static final String TAG = "LibraryManager";
    private static final LibraryManager INSTANCE = new LibraryManager();

    private final Map<Long, Library> mLibraries = new ConcurrentHashMap<>();

    /** Told of a library's download: its progress (0..100) and its result (0 done, 1 failed, with the reason). */
    public interface DownloadListener {
        void onDownloadProgress(long libraryId, int progress);

        void onDownloadResult(long libraryId, int result, com.miui.gallery.net.library.LibraryDownloadManager.FailReason reason);
    }

    public static LibraryManager getInstance() {
        return INSTANCE;
    }

    private Library library(long libraryId) {
        return mLibraries.computeIfAbsent(libraryId,
                id -> new Library(id, Library.LibraryStatus.STATE_NO_LIBRARY_INFO));
    }

    /**
     * Asks the library server for the library's information; without a server it stays unknown.
     */
    public void refreshLibraryInfo(long libraryId) {
        DefaultLogger.d(TAG, "no library server, library %d stays without info", libraryId);
        library(libraryId);
    }

    public Library getLibrary(long libraryId) {
        return library(libraryId);
    }

    /**
     * Downloads one library; without the library server (no library information) the listener is told at once
     * that it failed.
     */
    public void downloadLibrary(Library library, boolean allowMetered, DownloadListener listener) {
        if (library == null || !downloadLibraries(new long[]{library.getLibraryId()})) {
            if (listener != null) {
                listener.onDownloadResult(library == null ? 0 : library.getLibraryId(), 1,
                        com.miui.gallery.net.library.LibraryDownloadManager.FailReason.NO_LIBRARY_INFO);
            }
        }
    }

    public Library.LibraryStatus getLibraryIsDownload(long libraryId) {
        return library(libraryId).getLibraryStatus();
    }

    /**
     * Loads a downloaded library; true once it is loaded.
     */
    public boolean loadLibrary(long libraryId) {
        Library library = library(libraryId);
        if (library.getLibraryStatus() == Library.LibraryStatus.STATE_LOADED) {
            return true;
        }
        DefaultLogger.w(TAG, "library %d not loadable: %s", libraryId, library.getLibraryStatus());
        return false;
    }

    /**
     * True when every library of the ids is loaded.
     */
    public boolean loadLibrary(long[] libraryIds) {
        if (libraryIds == null) {
            return false;
        }
        boolean loaded = true;
        for (long id : libraryIds) {
            loaded &= loadLibrary(id);
        }
        return loaded;
    }

    /**
     * Starts the download of the libraries of the ids; without library information nothing is
     * downloaded.
     *
     * @return whether a download started
     */
    public boolean downloadLibraries(long[] libraryIds) {
        boolean started = false;
        if (libraryIds != null) {
            for (long id : libraryIds) {
                Library library = library(id);
                if (library.getLibraryStatus() == Library.LibraryStatus.STATE_NO_LIBRARY_INFO) {
                    DefaultLogger.w(TAG, "can't download library %d: no library info", id);
                } else {
                    started = true;
                }
            }
        }
        return started;
    }

    /** @return whether a download started */
    public boolean downloadGalleryFaceLibrary() {
        return downloadLibraries(LibraryConstantsHelper.sAnalyticFaceSelectionLibraries);
    }

    /** @return whether a download started */
    public boolean downloadGallerySceneLibrary() {
        return downloadLibraries(LibraryConstantsHelper.sAnalyticSceneSelectionLibraries);
    }

    /**
     * The story's algorithms are the scene and face libraries.
     */
    public void downloadStoryAlgorithm() {
        downloadGallerySceneLibrary();
        downloadGalleryFaceLibrary();
    }

    /**
     * The map's place lookup needs no library of this build's list.
     */
    public void downloadMapAlgorithm() {
        DefaultLogger.d(TAG, "no map algorithm library to download");
    }
}
