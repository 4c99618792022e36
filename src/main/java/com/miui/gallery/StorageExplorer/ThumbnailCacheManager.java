/*
 * Keeps two in-memory least-recently-used thumbnail caches. Level 1 is small, with 50 entries and
 * a budget of 40000 pixels; level 0 is full size, with 4 entries and a budget of 409920 pixels.
 * Level 1 is also backed by JPEG files named by an MD5 of modification time plus path. A lookup
 * checks memory, then the disk file, then the EXIF thumbnail for level 1. When generation is
 * allowed, the meta decodes a bitmap and putThumbnail shrinks it into each level from 1 down to
 * the requested one. fetchThumbnail queues a task whose load generates the thumbnail and whose
 * postResult rereads the cache for a listener.
 */
package com.miui.gallery.StorageExplorer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.FileUtils;
import android.text.TextUtils;

import com.miui.gallery.common.Utils;
import com.miui.gallery.util.GalleryUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ThumbnailCacheManager {

    //稍小一点的图片的 Cache
    private static ThumbnailCache sBigImageThumbCache = new ThumbnailCache(50);
    //全尺寸图片 的 Cache
    private static ThumbnailCache sFullImageThumbCache = new ThumbnailCache(4);

    /**
     * 缩略图的加载任务队列
     */
    public static AsyncLoadTaskStack sThumbTaskManager = new AsyncLoadTaskStack();
    static {
        //低优先级任务最多25个。
        sThumbTaskManager.setMaxTaskNum(15);
        // One worker thread means loads on this queue never run in parallel with each other.
        sThumbTaskManager.setMaxLowTaskNum(25);
        sThumbTaskManager.setWorkThreadNum(1);
    }

    /**
     * 全尺寸缩略图的加载任务队列
     */
    public static AsyncLoadTaskStack sFullThumbTaskManager = new AsyncLoadTaskStack();
    static {
        // Full-size decodes use about ten times the pixel budget of small ones, so this queue
        // keeps only 1 normal and 3 low-priority waiting tasks.
        sFullThumbTaskManager.setMaxTaskNum(1);
        sFullThumbTaskManager.setMaxLowTaskNum(3);
        sFullThumbTaskManager.setWorkThreadNum(1);
    }

    /**
     * 清空等待中的任务，并设置最大任务数
     */
    public static void setMaxTaskNum(int maxTaskNum) {
        // Only the small-thumbnail queue is cleared and resized; the full-size queue keeps its
        // pending tasks and limits.
        sThumbTaskManager.clearPendingTask();
        sThumbTaskManager.setMaxNum(maxTaskNum);
    }

    private static ThumbnailCache getCache(int cacheId) {
        // Any id other than 1 selects the full-size cache.
        return cacheId == 1 ? sBigImageThumbCache : sFullImageThumbCache;
    }

    private static int getPixelSize(int cacheId) {
        // Budgets are total pixel counts, used by resizeBitmap and by meta.getThumbnail; 40000 is
        // for example 200 by 200.
        return cacheId == 1 ? 40000 : 409920;
    }

    public static Drawable getThumbnail(BaseMeta meta, int cacheId) {
        // Defaults to exact size and cache-only, so nothing is generated; only memory and the
        // level-1 disk file are read.
        return getThumbnail(meta, cacheId , true);
    }

    public static Drawable getThumbnail(BaseMeta meta, int cacheId, boolean preciseInSize) {
        return getThumbnail(meta, cacheId , preciseInSize, true);
    }

    /**
     * 根据Hash值，获取算法生成的大小图
     * @param meta 图片信息
     * @param cacheId 缓存id
     * @param preciseInSize 是否精确到大小，如果不是精确到大小，则如果存在比本cacheId大的索引，返回之。
     * @param cacheOnly 是否只从缓存获取，为false时允许实时生成
     * @return 获取到的图片，失败时返回null
     */
    public static Drawable getThumbnail(BaseMeta meta, int cacheId, boolean preciseInSize, boolean cacheOnly) {
        Drawable d = null;
        // Ids outside 0..1 return null, which also ends the recursive fallback below once it
        // reaches id 2.
        if (cacheId >= 0 && cacheId <= 1) {
            String key = hash(meta);
            d = getCache(cacheId).getThumbnail(key);
            // Only the small level has a disk copy and an EXIF fallback; a full-size miss goes
            // straight to the fallback or generation step.
            if (d == null && cacheId == 1) {
                String path = getCachePath(key);
                File f = new File(path);
                if (f.exists()) {
                    d = ImageLoader.getDrawable(ImageLoader.getBitmap(path));
                    //磁盘上的缓存解码失败，删除它。下次重新生成。
                    if (d == null) {
                        GalleryUtils.deleteFile(f);
                    }else {
                        // A disk copy that decodes is promoted into memory, so the next lookup
                        // skips decoding.
                        getCache(cacheId).putThumbnail(key, d);
                    }
                }
                //尝试decode exif中的缩略图
                if (d == null && !preciseInSize && meta.mHasExifThumbnail) {
                    try {
                        ExifInterface ef = new ExifInterface(meta.mPath);
                        if (ef != null) {
                            byte[] exifCache = ef.getThumbnail();
                            if (exifCache != null) {
                                d = ImageLoader.getDrawable(GalleryUtils.safeDecodeByteArray(exifCache, 0,
                                        exifCache.length, null));
                            }
                        }
                    } catch (IOException e) {
                    }
                }
            }
            if (cacheOnly) {
                if (d == null &&
                        !preciseInSize) {
                    // The imprecise fallback moves to the next id: a full-size miss (0) returns
                    // the small thumbnail (1), and a small miss tries id 2, which returns null.
                    d = getThumbnail(meta, cacheId + 1, preciseInSize, cacheOnly);
                }
            }else {
                if (d == null) {
                    // Generation uses the requested level's budget; the result is stored through
                    // putThumbnail and read back, so the caller gets the resized cached copy, or
                    // null if resizing the bitmap failed.
                    d = meta.getThumbnail(getPixelSize(cacheId));
                    if (d != null) {
                        putThumbnail(key, cacheId, d);
                        d = getCache(cacheId).getThumbnail(key);
                    }
                }
            }
        }
        return d;
    }

    /**
     * 将自定义的图片放入cache。
     * 本函数将对比cacheId大的图也同时写入，但不做算法生成
     * @param hash
     * @param cacheId
     * @param d
     */
    public static void putThumbnail(String hash, int cacheId, Drawable d) {
        // Walks from level 1 down to cacheId: a put at 0 fills the small level, then the full
        // level, while a put at 1 fills only the small level. Levels that already hold this hash
        // are left unchanged.
        for (int i = 1; i >= cacheId; i--) {
            if (getCache(i).getThumbnail(hash) == null) {
                if (!(d instanceof BitmapDrawable)) {
                    getCache(i).putThumbnail(hash, d);
                }else {
                    // Each level gets its own copy shrunk to that level's budget, and a bitmap
                    // already within budget is reused as is.
                    Bitmap bmp = resizeBitmap(((BitmapDrawable) d).getBitmap(), getPixelSize(i));
                    BitmapDrawable bmpd = ImageLoader.getDrawable(bmp);
                    if (bmpd != null) {
                        getCache(i).putThumbnail(hash, bmpd);
                        File f = new File(getCachePath(hash));
                        // Only the small level is written to disk, and an existing file is never
                        // overwritten.
                        if (1 == i && !f.exists()) {
                            saveToFile(bmpd.getBitmap(), f);
                        }
                    }
                }
            }
        }
    }

    public static void saveToFile(Bitmap bmp, File file) {
        if (bmp != null) {
            OutputStream os = null;
            try {
                GalleryUtils.createFolder(file.getParentFile().getAbsolutePath(), false);
                os = new FileOutputStream(file);
                // Writes JPEG at quality 90, then limits the file to read and write for owner and
                // group. Any exception is printed and swallowed, and the stream is closed in every
                // case.
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
                os.flush();
                FileUtils.setPermissions(
                        file.getPath(),
                        FileUtils.S_IRUSR | FileUtils.S_IWUSR  |
                        FileUtils.S_IRGRP | FileUtils.S_IWGRP,
                        -1, -1);
            }catch (Exception e) {
                e.printStackTrace();
            }finally {
                Utils.closeSilently(os);
            }
        }
    }

    /**
     * 计算给定图片的哈希值
     *
     * @param meta
     *            给出了路径信息和修改时间的对象
     * @return 计算得到的hash值，如果失败，返回空串""
     */
    public static String hash(BaseMeta meta) {
        // A null meta yields an empty key.
        return meta == null ? "" : hash(meta.mPath, meta.mDateModified);
    }

    /**
     * 计算给定图片的哈希值
     *
     * @param path
     *            需要计算的文件的路径
     * @return 计算得到的hash值，如果失败，返回空串""
     */
    public static String hash(String path) {
        String result = "";
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                // Uses the file's current modification time, so the key changes when the file is
                // rewritten; an empty path or a missing file gives an empty string.
                result = hash(path, file.lastModified());
            }
        }
        return result;
    }

    private static String hash(String filePath, long date) {
        StringBuffer buf = new StringBuffer(64);
        // The time is followed directly by the path, so 1000 and /a.jpg hash the string
        // 1000/a.jpg.
        buf.append(date);
        buf.append(filePath);
        return Utils.getMd5Hash(buf.toString());
    }

    public static String getVideoThumbnailPath(String videoHash) {
        // A video thumbnail sits beside the image cache file, under the same hash plus the suffix
        // _vt.
        return new StringBuffer(getCachePath(videoHash)).append("_vt").toString();
    }

    protected static String getCachePath(String hash) {
        StringBuffer buf = new StringBuffer(getCachePathFolder());
        buf.append(hash);
        return buf.toString();
    }

    public static String getCachePathFolder() {
        // Ends with a slash so getCachePath can append the hash directly.
        StringBuffer buf = new StringBuffer(64);
        buf.append(StorageUtils.getValidMIUIFilePath());
        buf.append("/.cache/");
        buf.append("Gallery");
        buf.append('/');
        return buf.toString();
    }

    private static Bitmap resizeBitmap(Bitmap bmp, int maxSize) {
        Bitmap b = bmp;
        if (bmp == null) {
            b = null;
        }else {
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            // Only shrinks. For example, 400x300 against 40000 gives scale sqrt(40000/120000) ≈
            // 0.577, so 230x173 = 39790 pixels; truncation keeps the result within budget. A
            // scaling failure, including out-of-memory, returns null.
            if (w * h > maxSize) {
                double scale = Math.sqrt((double) maxSize / w / h);
                int wx = (int)(w * scale);
                int wy = (int)(h * scale);
                try {
                    b = Bitmap.createScaledBitmap(bmp, wx, wy, true);
                }catch (Exception e) {
                    b = null;
                }catch (OutOfMemoryError e) {
                    b = null;
                }
            }
        }
        return b;
    }

    public static void fetchThumbnail(BaseMeta meta, int cacheId) {
        fetchThumbnail(meta, cacheId, null, false);
    }

    public static void fetchThumbnail(BaseMeta meta, int cacheId, ThumbnailReadyListener listener, boolean bAsLow) {
        if (meta != null) {
            FetchThumbnailTask task = new FetchThumbnailTask(meta, cacheId, listener);
            // Id 0 goes to the full-size queue and every other id to the small queue.
            AsyncLoadTaskStack tm = cacheId == 0 ? sFullThumbTaskManager : sThumbTaskManager;
            // Only a task with a listener and no low flag gets normal priority; tasks without a
            // listener always go in as low priority.
            if (listener != null && !bAsLow) {
                tm.pushBack(task);
            }else {
                tm.pushBackAsLow(task);
            }
        }
    }

    public interface ThumbnailReadyListener {
        public void onThumbnailReady(BaseMeta meta, Drawable d);
    }

    protected static class FetchThumbnailTask extends AsyncLoadTask {
        private BaseMeta mMeta;
        private int mCacheId;
        private ThumbnailReadyListener mListener;

        FetchThumbnailTask(BaseMeta meta, int cacheId, ThumbnailReadyListener listener) {
            // The task key joins path and id, so /a.jpg with id 1 gives /a.jpg1, and one image at
            // two levels gets two different keys.
            super(meta.mPath + cacheId);
            mMeta = meta;
            mCacheId = cacheId;
            mListener = listener;
        }

        @Override
        public void postResult(AsyncLoadTask task) {
            if (mListener != null) {
                 // Reads exact-size from cache only, so the listener gets whatever load stored, or
                 // null if generation failed.
                 Drawable d = getThumbnail(mMeta, mCacheId);
                 mListener.onThumbnailReady(mMeta, d);
            }
        }

        @Override
        public void load() {
            // Generates into the caches and discards the return value; postResult picks the result
            // up from the cache.
            getThumbnail(mMeta, mCacheId, true, false);
        }
    }

    private static class ThumbnailCache extends LinkedHashMap<String, Drawable> {
        private static final long serialVersionUID = 1L;
        private int mSize;
        public ThumbnailCache(int size) {
            // Access order true keeps least-recently-used entries first, so removeEldestEntry
            // drops the oldest entry once the size exceeds mSize.
            super(0, 0.75f, true);
            mSize = size;
        }

        protected boolean removeEldestEntry(Map.Entry<String, Drawable> eldest) {
            return size() > mSize;
        }

        /**
         * A get on an access-ordered map reorders it, so reads need the lock as well as writes.
         */
        public synchronized Drawable getThumbnail(String key) {
            Drawable d = get(key);
            if (d != null) {
                // Cached drawables are shared between callers, so each hit is reset to opaque in
                // case a previous user changed its alpha.
                d.setAlpha(255);
            }
            return d;
        }

        public synchronized void putThumbnail(String key, Drawable d) {
            put(key, d);
        }
    }

}
