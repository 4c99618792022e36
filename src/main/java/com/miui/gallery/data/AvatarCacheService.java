/*
 * Caches avatar images in one external BlobCache, as a process-wide singleton. putImageData with a
 * stream writes the stream to a temporary file and decodes it to the requested size. It then
 * compresses the bitmap and stores the bytes through the inherited String-keyed putImageData. The
 * same cache is returned for every key; it is opened only when storage is ready and closed when it
 * is not. Temporary files live under the cloud avatar paths and are deleted on init, on clean and
 * after each decode. sLockClean keeps deletion and temp-file writes apart.
 */
package com.miui.gallery.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.miui.gallery.StorageExplorer.StorageUtils;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.common.BitmapUtils;
import com.miui.gallery.common.BlobCache;
import com.miui.gallery.common.Log;
import com.miui.gallery.util.CacheManager;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import miui.os.ExtraFileUtils;

public class AvatarCacheService extends AbsCacheService {
    // Must be initialized before sInstance: the constructor already locks on it.
    private static final Object sLockClean = new Object();
    private static final AvatarCacheService sInstance = new AvatarCacheService();
    /**
     * Null while storage is not ready, or after a clean until the next init.
     */
    private BlobCache mExternalCache;

    public static AvatarCacheService getInstance() {
        return sInstance;
    }

    @Override
    protected void doCleanCache() {
        // Only drops the reference; postCleanCache then calls initCache, which reopens the cache
        // if storage is ready.
        this.mExternalCache = null;
        cleanTempFile();
    }

    @Override
    protected void doInitCache() {
        cleanTempFile();
        Context context = GalleryAppImpl.sGetAndroidContext();
        if (GalleryAppImpl.sIsStorageReady()) {
            if (this.mExternalCache == null) {
                // Opened once and reused across inits while storage stays ready.
                this.mExternalCache = CacheManager.getExternalCache(context, CacheManager.CACHE_EXTERNAL_AVATAR, 5000, 20971520, 0);
            }
        } else if (this.mExternalCache != null) {
            this.mExternalCache.close();
            this.mExternalCache = null;
        }
    }

    /**
     * Falls back to deleting only the temp files when the singleton is not yet set.
     */
    public static void clean() {
        if (sInstance != null) {
            sInstance.postCleanCache();
        } else {
            cleanTempFile();
        }
    }

    private static void cleanTempFile() {
        synchronized (sLockClean) {
            // Deletes each cloud avatar directory as a whole.
            for (String path : StorageUtils.getCloudAvatarFilePath()) {
                ExtraFileUtils.deleteDir(new File(path));
            }
        }
    }

    /**
     * Returns the compressed bytes, or null when the directory cannot be made, reading fails or
     * decoding gives no bitmap.
     */
    public byte[] putImageData(String key, int type, InputStream is, int iconWidth, int iconHeight) {
        byte[] returnData = null;
        File temp;
        File storageRoot = new File(StorageUtils.getMainSDCardCloudAvatarFilePath());
        if (storageRoot.exists() || storageRoot.mkdirs()) {
            synchronized (sLockClean) {
                // One temp file per thread id. The lock also stops cleanTempFile from deleting the
                // directory during the write.
                temp = new File(storageRoot, String.valueOf(Thread.currentThread().getId()));
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(temp);
                    byte[] buf = new byte[1024];
                    while (true) {
                        // Copies in 1024-byte chunks until read returns 0 or less.
                        int count = is.read(buf, 0, buf.length);
                        if (count <= 0) {
                            break;
                        }
                        fos.write(buf, 0, count);
                    }
                    fos.flush();
                    Bitmap bitmap = ApplicationHelper.getBitmapProvider().decodeBitmap(temp.getPath(), iconWidth, iconHeight);
                    if (bitmap != null) {
                        byte[] avatarBytes = BitmapUtils.compressBitmap(bitmap);
                        // Stores through the inherited method, which writes to the external cache
                        // returned for every key.
                        putImageData(key, type, avatarBytes);
                        returnData = avatarBytes;
                    }
                    // Every path closes the stream and deletes the temp file; only errors other
                    // than IOException propagate.
                    GalleryUtils.closeStream(fos);
                    temp.delete();
                } catch (FileNotFoundException e) {
                    GalleryUtils.closeStream(fos);
                    temp.delete();
                } catch (IOException e) {
                    GalleryUtils.closeStream(fos);
                    temp.delete();
                } catch (Throwable error) {
                    GalleryUtils.closeStream(fos);
                    temp.delete();
                    throw error;
                }
            }
        } else {
            Log.e("AvatarCacheService", "create dir failed, path=" + storageRoot);
            return null;
        }
        return returnData;
    }

    @Override
    protected BlobCache getCacheByUserKey(String key) {
        return this.mExternalCache;
    }

    @Override
    protected long getCacheTimeByUserKey(String key) {
        return 0;
    }
}
