/*
 * Process-wide application object that sets up the gallery at startup and lazily hands out shared
 * services. The constructor stores the instance in sContext before onCreate runs, so the static
 * accessors and toast have an instance to use. onCreate needs an open database, or it ends the
 * process. When the database is open, it adds the default albums, builds the album cache from the
 * all-media set, may start a scan thread, and starts a screenshot-folder move. It then hands
 * widget, screenshot-cache and white-list work to a background task. The synchronized getters
 * create each service on its first request, and the static helpers move work and toasts onto the
 * main thread.
 */
package com.miui.gallery.app;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.miui.gallery.StorageExplorer.StorageUtils;
import com.miui.gallery.cloud.ScanWorkerThread;
import com.miui.gallery.common.Log;
import com.miui.gallery.data.AlbumCache;
import com.miui.gallery.data.AllAlbumCache;
import com.miui.gallery.data.DBAlbum;
import com.miui.gallery.data.DataManager;
import com.miui.gallery.data.DownloadCache;
import com.miui.gallery.data.ImageCacheService;
import com.miui.gallery.data.LocalImage;
import com.miui.gallery.data.MediaSet;
import com.miui.gallery.gadget.WidgetUtils;
import com.miui.gallery.util.AlbumUtils;
import com.miui.gallery.util.DefaultAlbums;
import com.miui.gallery.util.GalleryDBHelper;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.PerfLog;
import com.miui.gallery.util.StrictModeUtil;
import com.miui.gallery.util.ThreadPool;
import com.miui.gallery.util.WhiteListObserver;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import miui.os.Build;

public class GalleryAppImpl extends Application implements GalleryApp {
    public static String sPACKAGE_NAME;
    private static Handler sHandler = null;
    private AllAlbumCache mAllAlbumCache;
    private MediaSet mAllMediaSet;
    private DataManager mDataManager;
    private DownloadCache mDownloadCache;
    private ImageCacheService mImageCacheService;
    private ThreadPool mThreadPool;
    private Toast mToast;
    private static GalleryAppImpl sContext;
    /**
     * Field initializers run before the constructor body, so this entry already exists when the
     * constructor logs its "construct" event.
     */
    private final PerfLog.ILogEntry mPerfLogEntry = PerfLog.createLogEntry(GalleryAppImpl.class.getSimpleName(), null);

    static {
        // Loads the native library once, when the class loads; any failure is only logged, so the
        // application class still loads.
        try {
            System.loadLibrary("MiuiGalleryJNI");
        } catch (Throwable e) {
            Log.e("GalleryAppImpl", "load jni failed.", e);
        }
    }

    public GalleryAppImpl() {
        this.mPerfLogEntry.event("construct");
        // Set here, not in onCreate, so sGetGalleryContext and toast work from construction on;
        // until then toast does nothing.
        sContext = this;
        AndroidContext.startGalleryApp(this);
    }

    public void onCreate() {
        this.mPerfLogEntry.event("onCreate");
        this.mPerfLogEntry.event("verbose", "onCreate start");
        super.onCreate();
        sPACKAGE_NAME = getApplicationContext().getPackageName();
        // The default is assigned first, so it stays in effect when the resource lookup below
        // throws NotFoundException.
        StorageUtils.LEAF_CAMERA_FILE_PATH = "/DCIM/Camera";
        try {
            StorageUtils.LEAF_CAMERA_FILE_PATH = getResources().getString(2131362378);
        } catch (Resources.NotFoundException e) {
            Log.d("GalleryAppImpl", String.format("camera_path not found for this build: %s, %s. Use default value.", new Object[]{Build.PRODUCT, Build.DEVICE}));
        }
        GalleryUtils.initialize(this);
        WidgetUtils.initialize(this);
        AlbumUtils.initialize(this);
        GalleryDBHelper dbHelper = GalleryDBHelper.getInstance();
        // The steps below need the database; when it is not open, the code logs an error and ends
        // the process with status -1 instead.
        if (dbHelper.isDbOpened()) {
            this.mPerfLogEntry.event("verbose", "onCreate: AlbumUtils.addDefaulAlbums");
            DefaultAlbums.addDefaultAlbums();
            this.mPerfLogEntry.event("verbose", "onCreate: AlbumUtils.addDefaulAlbums end");
            // mAllMediaSet must be set before the first getAllAlbumCache call, because that cache
            // is built from it once and then kept.
            this.mAllMediaSet = getDataManager().getAllMediaSet();
            AlbumCache.initCache(this.mAllMediaSet);
            if (GalleryDBHelper.sShouldRunScanThread || ScanWorkerThread.shouldScanAfterDeleteAccount()) {
                new ScanWorkerThread().start();
                // The static request is cleared once the thread is started, so it is used up for
                // this process.
                GalleryDBHelper.sShouldRunScanThread = false;
            }
            moveScreenShotFolder();
            ApplicationHelper.getUtilsProvider().initContact(this);
            // An AsyncTask runs the remaining work off the main thread, so onCreate returns
            // without waiting for the database and file work.
            new AsyncTask<Void, Void, Void>() {
                protected Void doInBackground(Void... params) {
                    GalleryAppImpl.this.doInBackgroundAfterCreate();
                    return null;
                }
            }.execute(new Void[0]);
            StrictModeUtil.enableIfNeed();
            this.mPerfLogEntry.event("verbose", "onCreate end");
            return;
        }
        Log.e("GalleryAppImpl", "Error: fail to init gallery db helper; quit app.onCreate()");
        System.exit(-1);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toast is dropped when the configuration changes, so the next message builds a new
        // one instead of reusing one made under the old configuration.
        this.mToast = null;
    }

    /**
     * Runs on the AsyncTask worker thread. The widget path conversion and the old screenshot cache
     * cleanup run in that order, then the white list is read from a raw resource. The key "SD" is
     * mapped to the external storage path and passed with the reader to addAllMapped, and only
     * then does the observer start.
     */
    private void doInBackgroundAfterCreate() {
        new GalleryDBHelper.ConvertWidgetAlbumPathFromAllToOwner().run();
        new GalleryUtils.DeleteOldScreenshotsCache().run();
        try {
            BufferedReader input = new BufferedReader(new InputStreamReader(getResources().openRawResource(2131165188)));
            try {
                Map<String, String> keyWords = new HashMap<>();
                keyWords.put("SD", Environment.getExternalStorageDirectory().getPath());
                WhiteListObserver.addAllMapped(input, keyWords);
                WhiteListObserver.start();
            } catch (IOException e) {
                Log.e("GalleryAppImpl", "white list io", e);
            } finally {
                // The reader is closed whether reading succeeds or throws; a missing resource is
                // caught outside, before any reader exists.
                GalleryUtils.closeStream(input);
            }
        } catch (Resources.NotFoundException e) {
            Log.e("GalleryAppImpl", "white list resource not found", e);
        }
    }

    /**
     * Acts only when Pictures/Screenshots exists and DCIM/Screenshots does not, and does the move
     * on a new thread. If the rename fails, it only logs. Otherwise it rewrites each file's media
     * row and then re-keys the album. For example, ".../Pictures/Screenshots/a.png" is selected by
     * that old path and gets _data ".../DCIM/Screenshots/a.png", plus the new folder's bucket id.
     */
    private static void moveScreenShotFolder() {
        GalleryDBHelper dbHelper = GalleryDBHelper.getInstance();
        final File oldScreenShotFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Screenshots");
        final File newScreenShotFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Screenshots");
        if (oldScreenShotFolder.exists() && !newScreenShotFolder.exists()) {
            new Thread() {
                public void run() {
                    Log.d("GalleryAppImpl", "moveScreenShots start.");
                    DBAlbum screenshotsAlbum;
                    if (oldScreenShotFolder.renameTo(newScreenShotFolder)) {
                        File[] files = newScreenShotFolder.listFiles();
                        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();
                        // A null or empty listing leaves the batch empty, and the batch is still
                        // applied.
                        if (files != null && files.length > 0) {
                            for (File file : files) {
                                ContentValues values = new ContentValues();
                                values.put("_data", file.getAbsolutePath());
                                values.put("bucket_id", Integer.valueOf(GalleryUtils.getBucketId(newScreenShotFolder.getAbsolutePath())));
                                batchOperations.add(ContentProviderOperation.newUpdate(LocalImage.getBaseUri(false)).withValues(values).withSelection("_data = ? ", new String[]{oldScreenShotFolder + File.separator + file.getName()}).build());
                            }
                        }
                        try {
                            GalleryAppImpl.sContext.getContentResolver().applyBatch("media", batchOperations);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        screenshotsAlbum = dbHelper.findAlbumByAlbumKey(oldScreenShotFolder.getAbsolutePath());
                        if (screenshotsAlbum == null) {
                            // With no album stored under the old path, the thread ends here,
                            // without the "end" log.
                            return;
                        }
                        screenshotsAlbum.setAlbumKey(newScreenShotFolder.getAbsolutePath());
                        screenshotsAlbum.setBucketId(String.valueOf(GalleryUtils.getBucketId(newScreenShotFolder.getAbsolutePath())));
                        dbHelper.executeDbCommand(dbHelper.new UpdateAlbum(screenshotsAlbum));
                        // The album is saved to the database first and then to the in-memory
                        // cache, and the album cache is reloaded after both.
                        AlbumCache.cloneAlbum(screenshotsAlbum);
                        AlbumUtils.reloadAlbumCache();
                    }
                    Log.d("GalleryAppImpl", "moveScreenShots end.");
                }
            }.start();
        }
    }

    public static boolean sIsStorageReady() {
        return StorageUtils.hasMainSDCard();
    }

    public static Context sGetAndroidContext() {
        return AndroidContext.sGetAndroidContext();
    }

    public static GalleryApp sGetGalleryContext() {
        return sContext;
    }

    /**
     * Being synchronized, concurrent first calls create one DataManager, and initializeSourceMap
     * runs once, right after construction.
     */
    public synchronized DataManager getDataManager() {
        if (this.mDataManager == null) {
            this.mDataManager = new DataManager(this);
            this.mDataManager.initializeSourceMap();
        }
        return this.mDataManager;
    }

    public synchronized ImageCacheService getImageCacheService() {
        if (this.mImageCacheService == null) {
            this.mImageCacheService = new ImageCacheService();
        }
        return this.mImageCacheService;
    }

    /**
     * Does not create the service; nothing happens if it was never requested.
     */
    public synchronized void cleanImageCacheService() {
        if (this.mImageCacheService != null) {
            this.mImageCacheService.postCleanCache();
        }
    }

    public synchronized ThreadPool getThreadPool() {
        if (this.mThreadPool == null) {
            this.mThreadPool = new ThreadPool();
        }
        return this.mThreadPool;
    }

    /**
     * The cache lives in a "download" subfolder of the external cache directory, which is created
     * if missing. If it is still not a directory afterwards, a RuntimeException is thrown and
     * nothing is cached, so the next call tries again.
     */
    public synchronized DownloadCache getDownloadCache() {
        if (this.mDownloadCache == null) {
            File cacheDir = new File(getExternalCacheDir(), "download");
            if (cacheDir != null) {
                if (!cacheDir.isDirectory()) {
                    GalleryUtils.createFolder(cacheDir, false);
                }
                if (cacheDir.isDirectory()) {
                    this.mDownloadCache = new DownloadCache(this, cacheDir, 67108864L);
                } else {
                    throw new RuntimeException("fail to create: " + cacheDir.getAbsolutePath());
                }
            }
        }
        return this.mDownloadCache;
    }

    /**
     * Builds the cache on first use from mAllMediaSet and the Android context, then returns that
     * same instance.
     */
    public AllAlbumCache getAllAlbumCache() {
        if (this.mAllAlbumCache == null) {
            this.mAllAlbumCache = new AllAlbumCache(this.mAllMediaSet, sGetAndroidContext());
        }
        return this.mAllAlbumCache;
    }

    /**
     * One Toast is reused, so a new message replaces the text of the current one instead of
     * queuing another. It is only touched on the main thread.
     */
    private void toastInternel(final CharSequence text) {
        // Going through runOnMainThread lets callers on any thread show a toast; the text is
        // captured for the posted runnable.
        runOnMainThread(new Runnable() {
            public void run() {
                if (GalleryAppImpl.this.mToast == null) {
                    GalleryAppImpl.this.mToast = Toast.makeText(GalleryAppImpl.sGetAndroidContext(), text, Toast.LENGTH_SHORT);
                } else {
                    GalleryAppImpl.this.mToast.setText(text);
                }
                GalleryAppImpl.this.mToast.show();
            }
        });
    }

    /**
     * Messages are dropped silently until an instance has been constructed.
     */
    public static void toast(CharSequence text) {
        if (sContext != null) {
            sContext.toastInternel(text);
        }
    }

    /**
     * A null runnable is ignored. On the main thread the runnable runs at once, before this
     * returns. From any other thread it is posted to a Handler on the main looper, created on
     * first need, and runs later.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (runnable != null) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                runnable.run();
                return;
            }
            if (sHandler == null) {
                sHandler = new Handler(Looper.getMainLooper());
            }
            sHandler.post(runnable);
        }
    }
}
