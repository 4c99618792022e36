/*
 * Disk cache of 256x256 image tiles keyed by tile coordinates, backed by a BlobCache file named
 * tile_blob_<filename> in the given directory. save copies a tile's raw pixels into the blob under
 * a CRC64 of the "x|y" key. getTileBitmap looks up the same key and copies the bytes back into a
 * reused or new bitmap. cleanup closes the cache and deletes its files. Every BlobCache call runs
 * under mBlobLock.
 */
package com.miui.gallery.util.photoview;

import android.graphics.Bitmap;

import com.miui.gallery.Config;
import com.miui.gallery.util.FileUtils;
import com.miui.gallery.util.Log;
import com.miui.gallery.util.MiscUtil;
import com.miui.gallery.util.uil.BlobCache;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

import miui.util.Pools;

public class TileBlobCache {
    private static final String TAG = "TileBlobCache";
    private static final String BLOB_FILE_NAME_FORMATTER = "tile_blob_%s";
    private String mCacheFileName;
    private String mCacheDir;
    private Object mBlobLock = new Object();
    private BlobCache mBlobCache;
    /**
     * Recycles LookupRequest objects between getTileBitmap calls; acquire and release bracket each
     * lookup.
     */
    private Pools.SoftReferencePool<BlobCache.LookupRequest> mLookupRequestPool;

    private TileBlobCache(String cacheBaseDir, String filename, int version, int maxBytes) {
        mCacheDir = cacheBaseDir;
        mCacheFileName = filename;
        // An IOException while opening is only printed, leaving mBlobCache null; save then returns
        // false.
        try {
            if (cacheBaseDir != null) {
                File file = new File(cacheBaseDir);
                if (!file.exists()) {
                    FileUtils.createFolder(file, true);
                }
            }
            mBlobCache = new BlobCache( cacheBaseDir + File.separator + String.format(BLOB_FILE_NAME_FORMATTER, filename),
                    version ,maxBytes, true, 0);

            mLookupRequestPool = Pools.createSoftReferencePool(new Pools.Manager<BlobCache.LookupRequest>() {
                @Override
                public BlobCache.LookupRequest createInstance() {
                    return new BlobCache.LookupRequest();
                }
            }, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static TileBlobCache newInstance(String cacheBaseDir, String filename) {
        // Opens with version 5000 and maxBytes of 500 * 1024 * 1024 = 524,288,000.
        return new TileBlobCache(cacheBaseDir, filename, 5000, 500 * 1024 * 1024);
    }

    private String makeUniqueTileKey(final int x, final int y) {
        // Locale.US keeps the digits ASCII, so the same tile always yields the same key; e.g. x=3,
        // y=7 gives "3|7", which callers then hash.
        return String.format(Locale.US, "%d|%d", x, y);
    }

    public void cleanup() {
        if (mBlobCache != null) {
            mBlobCache.close();
        }
        // Deletes by the same path the constructor built, so it also runs when the cache failed to
        // open.
        BlobCache.deleteFiles(mCacheDir + File.separator + String.format(BLOB_FILE_NAME_FORMATTER, mCacheFileName));
    }

    /**
     * Bitmaps that fail isCorrectBitmap are skipped, and the method still returns true. Only an
     * IOException or a cache that could not be opened gives false.
     */
    public boolean save(final int tileX, final int tileY, Bitmap data) {
        if (mBlobCache == null) {
            return false;
        }
        try {
            if (isCorrectBitmap(data)) {
                // 检查数据是否为空，不为空则存储到Blob中
                ByteBuffer byteBuffer = ByteBuffer.allocate(data.getByteCount());
                data.copyPixelsToBuffer(byteBuffer);
                if (byteBuffer != null) {
                    synchronized (mBlobLock) {
                        Log.d(TAG, "save data size %d", data.getByteCount());
                        // getTileBitmap reads the tile back with the same CRC64 key; the stored
                        // bytes are the bitmap's raw pixels with no header.
                        mBlobCache.insert(MiscUtil.crc64Long(makeUniqueTileKey(tileX, tileY).getBytes()), byteBuffer.array());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public Bitmap getTileBitmap(int x, int y, Bitmap bitmap) {
        long t0 = System.currentTimeMillis();
        Bitmap res = null;
        try {
            //对象池缓存LookupRequest
            BlobCache.LookupRequest request = mLookupRequestPool.acquire();
            request.key = MiscUtil.crc64Long(makeUniqueTileKey(x, y).getBytes());
            // 重置已使用buffer的大小
            request.length = 0;
            synchronized (mBlobLock) {
                try {
                    mBlobCache.lookup(request);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // length was reset to 0 before the lookup, so 0 here means no entry was found or the
            // lookup threw; res then stays null.
            if (request.length > 0) {
                // 根据字节数组填充Bitmap
                ByteBuffer byteBuffer = ByteBuffer.wrap(request.buffer, 0, request.length);
                // The caller's bitmap is reused only if it passes isCorrectBitmap; otherwise a new
                // tile bitmap is allocated.
                res = isCorrectBitmap(bitmap) ? bitmap : createBitmap();
                res.copyPixelsFromBuffer(byteBuffer);
            }
            mLookupRequestPool.release(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        long t1 = System.currentTimeMillis();
        Log.d(TAG, "getTileBitmap cost %d", (t1 - t0));
        return res;
    }

    private Bitmap createBitmap() {
        return Bitmap.createBitmap(256, 256, Config.TileConfig.getBitmapConfig());
    }

    private boolean isCorrectBitmap(Bitmap bitmap) {
        boolean result = false;
        if (bitmap != null) {
            Bitmap.Config idealConfig = Config.TileConfig.getBitmapConfig();
            Bitmap.Config config = bitmap.getConfig();
            int width = bitmap.getWidth(); //宽
            int height = bitmap.getHeight();//高
            // A bitmap is accepted only when it is square, exactly 256 pixels wide and uses the
            // configured tile Bitmap.Config; e.g. a 256x128 bitmap fails.
            int bitmaoPixelSize = 256;
            result = width == bitmaoPixelSize && width == height && idealConfig == config;
        }
        return result;
    }
}
