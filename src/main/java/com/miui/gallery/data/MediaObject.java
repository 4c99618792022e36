package com.miui.gallery.data;

/**
 * An object of the old data model (a media item or a media set), named by its {@link Path} (written from its
 * callers). The factories that make it call {@link #postConstruct} last. Its data version changes whenever its content does, so that views know when to refresh.
 */
public abstract class MediaObject {
    private static long sVersionSerial = 0;

    protected final Path mPath;
    protected long mDataVersion;

    public MediaObject(Path path, long version) {
        mPath = path;
        mDataVersion = version;
    }

    /**
     * Publishes the object under its path once it is fully made: the factories call it after the constructor,
     * so that no one finds a half-made object through the path.
     */
    public void postConstruct() {
        if (mPath != null) {
            mPath.setObject(this);
        }
    }

    public static synchronized long nextVersionNumber() {
        return ++sVersionSerial;
    }

    public Path getPath() {
        return mPath;
    }

    public long getDataVersion() {
        return mDataVersion;
    }

    /** The operations (delete, share, ...) that the object allows, as flags; none by default. */
    public int getSupportedOperations() {
        return 0;
    }
}
