package com.miui.gallery.model.datalayer.utils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.util.GsonUtils;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Values of albums kept in files (one JSON file per album and kind, in the app's files), so that a page can show
 * them before the album's data is loaded: for a share album, its name. Written from its callers.
 */
public class AlbumFileCache {
    private static final String TAG = "AlbumFileCache";
    private static final AlbumFileCache INSTANCE = new AlbumFileCache();

    public enum AlbumCacheType {
        SHARE
    }

    public static AlbumFileCache getInstance() {
        return INSTANCE;
    }

    private static File fileOf(AlbumCacheType type, String albumId) {
        File folder = new File(GalleryApp.sGetAndroidContext().getFilesDir(), "album_cache/" + type.name().toLowerCase());
        return new File(folder, albumId + ".json");
    }

    /** The value kept for the album, or null. */
    public synchronized <T> T getCache(AlbumCacheType type, String albumId, Class<T> cls) {
        File file = fileOf(type, albumId);
        if (!file.isFile()) {
            return null;
        }
        try {
            return GsonUtils.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), cls);
        } catch (IOException | RuntimeException e) {
            DefaultLogger.w(TAG, "read %s failed: %s", file, e.getMessage());
            return null;
        }
    }

    /** Keeps the value for the album; async writes it off the calling thread. */
    public void saveCache(AlbumCacheType type, String albumId, Object value, boolean async) {
        Runnable save = () -> write(fileOf(type, albumId), GsonUtils.toJson(value));
        if (async) {
            ThreadManager.getMiscPool().asExecutorService().submit(save);
        } else {
            save.run();
        }
    }

    private synchronized void write(File file, String json) {
        File folder = file.getParentFile();
        try {
            if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("no folder " + folder);
            }
            Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            DefaultLogger.w(TAG, "write %s failed: %s", file, e.getMessage());
        }
    }
}
