package com.miui.gallery.assistant.library;

/**
 * An algorithm library (native code and models) that the gallery downloads by id and loads.
 */
public class Library {
    public enum LibraryStatus {
        /** No information about the library is known (none was fetched). */
        STATE_NO_LIBRARY_INFO,
        /** The library has no build for this device's ABI. */
        STATE_ABI_UNAVAILABLE,
        STATE_NOT_DOWNLOADED,
        STATE_DOWNLOADING,
        /** Downloaded, not loaded yet. */
        STATE_AVAILABLE,
        STATE_LOADED
    }

    private final long mLibraryId;
    private volatile LibraryStatus mStatus;

    public Library(long libraryId, LibraryStatus status) {
        mLibraryId = libraryId;
        mStatus = status;
    }

    public long getLibraryId() {
        return mLibraryId;
    }

    public LibraryStatus getLibraryStatus() {
        return mStatus;
    }

    public void setLibraryStatus(LibraryStatus status) {
        mStatus = status;
    }
}
