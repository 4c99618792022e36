/*
 * Keeps rendered collage bitmaps for the month and year grid views in a two-level cache. Each mode
 * has an in-memory LRU map, backed by a MultiImageDiskCache whose directory and size cap depend on
 * the mode. changeViewMode swaps the active disk cache, preloads that mode's disk entries into
 * memory on a background pool, and drops the other mode's memory; any other view mode clears all
 * memory. Lookups try memory first; a key recorded as on disk is reloaded asynchronously, and
 * callbacks registered by key are called on the pool thread. A read-write lock guards the key
 * sets, while the androidx LruCache synchronizes each of its own calls. Collages can also be
 * rebuilt from small-size thumbnail files and then stored through putBitmap.
 */
package com.miui.gallery.util

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.collection.LruCache
import com.bumptech.glide.util.ByteBufferUtil
import com.miui.gallery.GalleryApp
import com.miui.gallery.glide.mmkv.MMKVWrapper
import com.miui.gallery.ui.pictures.PictureViewMode
import com.miui.gallery.ui.pictures.view.ImageCellData
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.widget.recyclerview.transition.TransitionBitmapCache
import java.io.File
import java.lang.ref.WeakReference
import java.math.BigInteger
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

/**
 * @Description: 图片查看的二级缓存管理器
 *
 * 1. 月合集缓存，以单月为主进行缓存
 * 2. 年合集缓存，以单年为主进行缓存
 * 两者均由内存缓存和磁盘缓存组成
 */
object PictureViewCacheManager {

    /**
     * Both methods are called from a region-decode pool thread, so implementations must switch
     * threads themselves before touching UI.
     */
    interface ItemCacheCallBack {
        fun loadItemCacheBitmapFinished(key: String, bitmap: Bitmap)
        fun loadItemCacheBitmapFail()
    }

    private const val TAG = "PictureViewCacheManager"
    // 二级缓存磁盘缓存
    private lateinit var mDiskCache: MultiImageDiskCache

    /**
     * Holds a directory prefix with a trailing separator, to which "<key>.0" is appended.
     * changeViewMode switches it between the mini_size and tiny_size folders.
     */
    private var mSmallCacheFilePath: String = ""

    // 当前viewMode
    private var mCurrentViewMode = PictureViewMode.LARGE_THUMB

    // 二级缓存内存缓存
    private val mMouthMultiCache = LruCache<String, Bitmap>(300)

    /**
     * No sizeOf override is given, so the limit of 300 counts entries rather than bytes: at most
     * 300 bitmaps per mode.
     */
    private val mYearMultiCache = LruCache<String, Bitmap>(300)

    // 二级缓存已缓存的key集合
    private val mMouthCacheKeys = HashSet<String>()

    /**
     * Records keys known to exist on disk or put in memory. It is not trimmed when the LRU evicts,
     * so a key can be present here while its bitmap is gone from memory; getBitmap relies on this
     * to trigger a disk reload.
     */
    private val mYearCacheKeys = HashSet<String>()

    /**
     * The read lock serves lookups in the key sets, and the write lock serves changes to them
     * together with the matching LRU updates.
     */
    private val mLock = ReentrantReadWriteLock()
    private val mWriteLock = mLock.writeLock()
    private val mReadLock = mLock.readLock()

    // 二级缓存磁盘目录
    private var mYearCacheDir: File
    private var mMouthCacheDir: File

    // 缩略图缓存路径
    private var mGlideCache: File

    /**
     * Holds weak references so that a pending load does not keep a listener alive. Each key has at
     * most one callback, so registering again for the same key replaces the earlier one.
     */
    private val mItemCacheCallBackMap: HashMap<String, WeakReference<ItemCacheCallBack>>

    /**
     * All directories sit under the app's external files dir. The disk cache starts as the
     * year-mode cache, while mCurrentViewMode starts as LARGE_THUMB.
     */
    init {
        val externalFileDir: File? = GalleryApp.sGetAndroidContext().getExternalFilesDir(null)
        val multiImageDir = File(externalFileDir, "multi_image_disk_cache")
        mYearCacheDir = File(multiImageDir, "gallery_year_cache")
        mMouthCacheDir = File(multiImageDir, "gallery_mouth_cache")
        mGlideCache = File(externalFileDir, "gallery_disk_cache")
        updateSmallCachePath("mini_size")
        mItemCacheCallBackMap = HashMap()

        initDiskCache(true)
    }

    /**
     * initDiskCache runs first so that the preload reads from the new mode's directory. For modes
     * that are neither year nor mini, mDiskCache still becomes the month cache, because isYearMode
     * is false.
     */
    fun changeViewMode(mode: PictureViewMode) {
        mCurrentViewMode = mode
        PictureViewMode.run {
            initDiskCache(isYearMode(mode))
            if (isYearMode(mode)) {
                // 进入年合集模式
                loadYearModeCache()
                clearMouthModeCache()
                updateSmallCachePath("tiny_size")
            } else if (isMiniMode(mode)) {
                // 进入月合集模式
                loadMouthModeCache()
                clearYearModeCache()
                updateSmallCachePath("mini_size")
            } else {
                // 其他视图模式下清空所有内存缓存
                cleanAllMemoryCache()
            }
        }
    }

    /**
     * For example "mini_size" yields "<externalFiles>/gallery_disk_cache/mini_size/".
     */
    private fun updateSmallCachePath(size: String) {
        mSmallCacheFilePath = File(mGlideCache, size).absolutePath + File.separator
    }

    private fun initDiskCache(isYearMode: Boolean) {
        mDiskCache = newDiskCache(isYearMode)
    }

    /**
     * The year cap is 100 MiB (104,857,600 bytes) and the month cap is 300 MiB (314,572,800
     * bytes).
     */
    private fun newDiskCache(isYearMode: Boolean): MultiImageDiskCache {
        return MultiImageDiskCache(if (isYearMode) mYearCacheDir else mMouthCacheDir,
            if (isYearMode) 100L * 1024 * 1024 else 300L * 1024 * 1024)
    }

    /**
     * Only runs when year memory is empty, so switching back to year mode with entries still
     * cached skips the reload. The work is asynchronous, so changeViewMode returns before memory
     * is filled. Every disk key is recorded in the key set, but bitmaps are decoded only until the
     * LRU holds 300.
     */
    private fun loadYearModeCache() {
        if (mYearMultiCache.size() == 0) {
            DefaultLogger.d(TAG, "begin loadYearModeCache")
            ThreadManager.getRegionDecodePool().submit {
                val keys = mDiskCache.loadAllKeysToMemoryCache()
                mWriteLock.withLock { mYearCacheKeys.addAll(keys) }
                for (key in keys) {
                    val bitmap = mDiskCache.getImage(key)
                    bitmap?.let {
                        mYearMultiCache.put(key, bitmap)
                    }
                    // Stops once the LRU is full, because further puts would only evict bitmaps
                    // loaded moments earlier.
                    if (mYearMultiCache.size() >= mYearMultiCache.maxSize()) {
                        break
                    }
                }
                DefaultLogger.d(TAG, "loadYearModeCache mYearMultiCache size : ${mYearMultiCache.size()}")
                DefaultLogger.d(TAG, "loadYearModeCache mYearCacheKeys size : ${mYearCacheKeys.size}")
            }
        } else {
            DefaultLogger.d(TAG, "yearModeCache is loaded")
        }
    }

    private fun loadMouthModeCache() {
        if (mMouthMultiCache.size() == 0) {
            DefaultLogger.d(TAG, "begin loadMouthModeCache")
            ThreadManager.getRegionDecodePool().submit {
                val keys = mDiskCache.loadAllKeysToMemoryCache()
                mWriteLock.withLock { mMouthCacheKeys.addAll(keys) }
                for (key in keys) {
                    val bitmap = mDiskCache.getImage(key)
                    bitmap?.let {
                        mMouthMultiCache.put(key, bitmap)
                    }
                    if (mMouthMultiCache.size() >= mMouthMultiCache.maxSize()) {
                        break
                    }
                }
                DefaultLogger.d(TAG, "loadMouthModeCache mMouthMultiCache size : ${mMouthMultiCache.size()}")
                DefaultLogger.d(TAG, "loadMouthModeCache mMouthCacheKeys size : ${mMouthCacheKeys.size}")
            }
        } else {
            DefaultLogger.d(TAG, "mouthModeCache is loaded")
        }
    }

    /**
     * Memory always receives the bitmap at once, while the disk write happens later. When
     * isYearMode differs from the current view mode, a fresh MultiImageDiskCache is opened on the
     * other mode's directory just for this write, so the bitmap still lands in the right place.
     */
    fun putBitmap(key: String, bitmap: Bitmap, isYearMode: Boolean) {
        mWriteLock.lock()
        try {
            if (isYearMode) {
                mYearMultiCache.put(key, bitmap)
                mYearCacheKeys.add(key)
            } else {
                mMouthMultiCache.put(key, bitmap)
                mMouthCacheKeys.add(key)
            }
            // The lock covers only the memory update. The disk write runs later on the pool,
            // into the disk cache of the given mode.
            val diskCache = if (isYearMode == PictureViewMode.isYearMode(mCurrentViewMode)) mDiskCache else null
            ThreadManager.getRegionDecodePool().submit {
                (diskCache ?: newDiskCache(isYearMode)).putImage(key, bitmap)
            }
        } finally {
            mWriteLock.unlock()
        }
    }

    /**
     * On a memory miss for a recorded key, this schedules a disk load and returns null right away.
     * No callback is registered, so the caller has to ask again later to see the bitmap. The load
     * reads through mDiskCache, which is the current mode's disk cache whatever isYearMode says.
     * Unknown keys return null without scheduling any work.
     */
    fun getBitmap(key: String, isYearMode: Boolean): Bitmap? {
        mReadLock.lock()
        try {
            var bitmap: Bitmap? = null
            if (isYearMode) {
                bitmap = mYearMultiCache.get(key)
            } else {
                bitmap = mMouthMultiCache.get(key)
            }
            if (bitmap != null) {
                // 拿到结果立即释放读锁
                return bitmap
            }

            val keys = ArrayList<String>()
            keys.add(key)
            if (isYearMode && mYearCacheKeys.contains(key)) {
                loadBitmapFromDiskToMemory(keys, true)
            } else if (!isYearMode && mMouthCacheKeys.contains(key)) {
                loadBitmapFromDiskToMemory(keys, false)
            }
        } finally {
            mReadLock.unlock()
        }
        return null
    }

    /**
     * The callback is stored before the load is scheduled so that the pool task can find it. The
     * key set is not checked, so an unknown key still goes to disk and ends in
     * loadItemCacheBitmapFail when nothing is found.
     */
    fun getBitmapByCallBack(key: String, isYearMode: Boolean, callback: ItemCacheCallBack) {
        synchronized(mItemCacheCallBackMap) {
            mItemCacheCallBackMap[key] = WeakReference(callback)
        }
        val keys = ArrayList<String>()
        keys.add(key)
        loadBitmapFromDiskToMemory(keys, isYearMode)
    }

    /**
     * Returns without work when BaseMiscUtil.isValid rejects the list. For each key, the bitmap
     * read from the current disk cache goes into the LRU of the given mode, and the registered
     * callback, if still alive, is told of success or failure. The callback entry is removed
     * afterwards in every case. Keys are not added to the key sets here.
     */
    fun loadBitmapFromDiskToMemory(keys: List<String>, isYearMode: Boolean) {
        if (!BaseMiscUtil.isValid(keys)) {
            return
        }
        ThreadManager.getRegionDecodePool().submit {
            for (key in keys) {
                val bitmap = mDiskCache.getImage(key)
                val callBack = synchronized(mItemCacheCallBackMap) { mItemCacheCallBackMap[key]?.get() }
                bitmap?.let {
                    if (isYearMode) {
                        mYearMultiCache.put(key, bitmap)
                    } else {
                        mMouthMultiCache.put(key, bitmap)
                    }
                    callBack?.loadItemCacheBitmapFinished(key, bitmap)
                } ?: callBack?.loadItemCacheBitmapFail()
                synchronized(mItemCacheCallBackMap) { mItemCacheCallBackMap.remove(key) }
            }
        }
    }

    /**
     * Answers only from the key set, so true can mean the bitmap is on disk but not in memory.
     */
    fun hasMultiImageCache(key: String, isYearMode: Boolean): Boolean {
        return mReadLock.withLock { if (isYearMode) {
            mYearCacheKeys.contains(key)
        } else {
            mMouthCacheKeys.contains(key)
        } }
    }

    /** 删除完全相同的脏缓存 以月维度只需要删除指定月的脏缓存数据，以年维度只需要删除指定年的脏数据 */
    fun checkAndDeleteDirtyCache(startTime: Long, imageCount: Int, isYearMode: Boolean) {
        // The category is an MD5 of period, count and night mode. Keys from getItemScrKey start
        // with such a category, so the contains match only hits keys built with a column equal to
        // imageCount. Disk deletion is posted to the work handler and picks its disk cache as
        // putBitmap does, so the log below runs before the files are gone.
        val categoryKey = getCategoryForCacheKey(startTime, imageCount, isYearMode)
        val needRemoveKeys = mWriteLock.withLock { if (isYearMode) {
            val needRemoveKeys = mYearCacheKeys.filter { it.contains(categoryKey) }.toSet()
            needRemoveKeys.forEach {
                mYearMultiCache.remove(it)
                mYearCacheKeys.remove(it)
            }
            needRemoveKeys
        } else {
            val needRemoveKeys = mMouthCacheKeys.filter { it.contains(categoryKey) }.toSet()
            needRemoveKeys.forEach {
                mMouthMultiCache.remove(it)
                mMouthCacheKeys.remove(it)
            }
            needRemoveKeys
        } }
        val diskCache = if (isYearMode == PictureViewMode.isYearMode(mCurrentViewMode)) mDiskCache else null
        ThreadManager.getWorkHandler().post {
            val cache = diskCache ?: newDiskCache(isYearMode)
            needRemoveKeys.forEach {
                cache.deleteByKey(it)
            }
        }
        DefaultLogger.d(TAG, "checkAndDeleteDirtyCache needRemoveKeys.size = ${needRemoveKeys.size}")
    }

    /**
     * Clears memory and the key set but leaves disk files in place, so a later loadMouthModeCache
     * can restore them.
     */
    fun clearMouthModeCache() {
        if (mMouthMultiCache.size() > 0) {
            mMouthMultiCache.evictAll()
        }
        mWriteLock.withLock { mMouthCacheKeys.clear() }
        DefaultLogger.d(TAG, "clearMouthModeCache")
    }

    fun clearYearModeCache() {
        if (mYearMultiCache.size() > 0) {
            mYearMultiCache.evictAll()
        }
        mWriteLock.withLock { mYearCacheKeys.clear() }
        DefaultLogger.d(TAG, "clearYearModeCache")
    }

    /**
     * Dropping the callback map means loads already in flight find no callback and notify nobody.
     */
    fun cleanAllMemoryCache() {
        clearYearModeCache()
        clearMouthModeCache()

        synchronized(mItemCacheCallBackMap) { mItemCacheCallBackMap.clear() }
        TransitionBitmapCache.getInstance().clearCache()
    }

    /**
     * data must not be empty, since data[0] supplies the period. The key is "<category>_<md5>",
     * which is 32 + 1 + 32 = 65 characters. The second hash covers each item's path, date and
     * length, followed by "true" or "false" for isSolidCard, so any changed item produces a new
     * key.
     */
    fun getItemScrKey(data: List<ImageCellData>, column: Int, isSolidCard: Boolean): String {
        val stringBuilder = StringBuilder()
        val startTime = data[0].mDate
        for (item in data) {
            stringBuilder.append("${item.mLocalPath}${item.mDate}${item.mFileLength}")
        }
        stringBuilder.append(isSolidCard)
        val categoryKey = getCategoryForCacheKey(startTime, column, PictureViewMode.isYearMode(mCurrentViewMode))
        return "${categoryKey}_${md5(stringBuilder.toString())}"
    }

    /**
     * Returns UI_MODE_NIGHT_YES (0x20), UI_MODE_NIGHT_NO (0x10) or UNDEFINED (0). Because this
     * value is part of every category, switching theme makes all existing keys miss.
     */
    fun curNightMode(): Int {
        return GalleryApp.sGetAndroidContext().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
    }

    /**
     * 获取二级缓存的缓存key
     */
    private fun getCategoryForCacheKey(startTime: Long, column: Int, isYearMode: Boolean): String {
        return md5("${getCacheFolderNameByDate(startTime, isYearMode)}-$column-${curNightMode()}")
    }

    /**
     * A new formatter is made on each call because SimpleDateFormat is not thread-safe. It uses
     * the default locale and time zone, so the same startTime can fall in a different month or
     * year under another zone.
     */
    private fun getCacheFolderNameByDate(startTime: Long, isYearMode: Boolean): String {
        val format = if (isYearMode) "yyyy" else "yyyy-MM"
        val folderNameSdf = SimpleDateFormat(format)
        return folderNameSdf.format(Date(startTime))
    }

    /**
     * BigInteger(1, bytes) reads the digest as a positive number, and toString(16) drops leading
     * zeros. A digest whose first byte is 0x0a therefore gives 31 hex digits until padded.
     */
    fun md5(string: String): String {
        val digest = MessageDigest.getInstance("MD5")
        val bytes = digest.digest(string.toByteArray())
        val localBuilder = BigInteger(1, bytes).toString(16)
        // Pad to make sure the length of md5 string is 32.
        val paddedBytesBuilder = StringBuilder(localBuilder)
        while (paddedBytesBuilder.length < 32) {
            paddedBytesBuilder.insert(0, "0")
        }
        return paddedBytesBuilder.toString()
    }

    /**
     * 获取指定年或者月的所有小尺寸key
     */
    fun getSmallSizeKeys(data: List<ImageCellData>?, isYearMode: Boolean): List<String> {
        // Each item's small-size key is read from MMKV under the "tiny_size" or "mini_size" id,
        // using the item's file-scheme path. Null data yields an empty list.
        val keys = ArrayList<String>()
        val size = if (isYearMode) {
            "tiny_size"
        } else {
            "mini_size"
        }
        data?.forEach {
            val key = MMKVWrapper.decode(size,
                Scheme.FILE.wrap(it.mLocalPath),
                String::class.java)
            // The first item without a stored key ends the loop and returns what was collected so
            // far. A list shorter than data therefore means the set is incomplete.
            key?.let {
                keys.add(it)
            } ?: return keys
        }
        return keys
    }

    /**
     * The callback is resolved once, when the task starts. Any missing or undecodable file aborts
     * with loadItemCacheBitmapFail before a collage is built. On success the callback fires before
     * putBitmap stores the result under the year flag of mode.
     */
    fun getBitmapFromSmallSizeCacheByCallBack(itemKey: String,
                                              keys: List<String>,
                                              mode: PictureViewMode,
                                              rows: Int,
                                              column: Int,
                                              isSolidCard: Boolean,
                                              callback: ItemCacheCallBack) {
        val weakReference = WeakReference(callback)
        ThreadManager.getRegionDecodePool().submit {
            val startTime = System.currentTimeMillis()
            val bitmaps = CopyOnWriteArrayList<Bitmap>()
            val storeCallBack = weakReference.get()
            for (key in keys) {
                // The folder follows mSmallCacheFilePath, which tracks the current view mode
                // rather than the mode argument; for example "<prefix>mini_size/<key>.0".
                val path = "$mSmallCacheFilePath${key}.0"
                val bitmap = convertBinaryFileToBitmap(path)
                if (bitmap == null) {
                    storeCallBack?.loadItemCacheBitmapFail()
                    return@submit
                } else {
                    bitmaps.add(bitmap)
                }
            }
            val bitmap = MultiImageProducer.generateCollageBitmap(
                bitmaps, column, mode.spacing, rows, isSolidCard, null)
            bitmap?.let {
                val castTime = System.currentTimeMillis() - startTime
                DefaultLogger.d(TAG, "getBitmapFromSmallSizeCache castTime = $castTime ")
                storeCallBack?.loadItemCacheBitmapFinished(itemKey, bitmap)
                putBitmap(itemKey, bitmap, PictureViewMode.isYearMode(mode))
            } ?: run {
                storeCallBack?.loadItemCacheBitmapFail()
            }
        }
    }

    /**
     * The target size comes from the current view mode's getImageSize. The file is first treated
     * as raw pixels when BaseBitmapUtils.matchConfig finds a config fitting width, height and byte
     * count. Exceptions are logged and null is returned.
     */
    fun convertBinaryFileToBitmap(filePath: String): Bitmap? {
        val file = File(filePath)
        if (!file.exists()) return null
        var bitmap: Bitmap? = null
        try {
            val byteBuffer = ByteBufferUtil.fromFile(file)
            val width = mCurrentViewMode.getImageSize().width
            val height = mCurrentViewMode.getImageSize().height

            val bitmapConfig = BaseBitmapUtils.matchConfig(width, height, byteBuffer.capacity())
            if (bitmapConfig != null) {
                bitmapConfig.apply {
                    bitmap = Bitmap.createBitmap(width, height, this)?.apply {
                        copyPixelsFromBuffer(byteBuffer)
                    }
                }
            }
            // Runs when no config matched or createBitmap gave null; the bytes are then decoded as
            // an encoded image.
            bitmap ?: run {
                bitmap = byteBufferToBitmap(byteBuffer, width, height)
            }
        } catch (e: Exception) {
            DefaultLogger.d(TAG, e)
        }
        return bitmap
    }

    /**
     * rewind makes the copy start at position 0 even if the buffer was read before. On
     * BitmapFactory.Options, outWidth and outHeight are output fields that decoding overwrites, so
     * they do not request a size; the resize is done by createScaledBitmap with filtering.
     */
    fun byteBufferToBitmap(buffer: ByteBuffer, outWidth: Int, outHeight: Int): Bitmap {
        buffer.rewind()
        val byteArray = ByteArray(buffer.remaining())
        buffer.get(byteArray)
        val options = BitmapFactory.Options().apply {
            this.outWidth = outWidth
            this.outHeight = outHeight
        }
        val decoded = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size, options)
        return Bitmap.createScaledBitmap(decoded, outWidth, outHeight, true)
    }
}
