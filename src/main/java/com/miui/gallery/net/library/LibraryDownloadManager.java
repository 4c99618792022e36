package com.miui.gallery.net.library;

/** The download of the algorithm libraries: why a download failed. */
public class LibraryDownloadManager {
    public enum FailReason {
        /** The library server gave no information about the library. */
        NO_LIBRARY_INFO,
        NETWORK,
        STORAGE
    }
}
