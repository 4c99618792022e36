package com.miui.gallery.provider;

import android.content.AttributionSource;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Environment;

import androidx.exifinterface.media.ExifInterface;

import com.miui.gallery.bus.GalleryEventBus;
import com.miui.gallery.bus.foreground.ForegroundEventDispatcher;
import com.miui.gallery.bus.persist.observer.PersistEventQueueExecutor;
import com.miui.gallery.card.CardManager;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.dao.GalleryInfoEntityManager;
import com.miui.gallery.db.sqlite3.SqlParserManager;
import com.miui.gallery.provider.cache.AlbumCacheManager;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.scanner.core.ScannerEngine;
import com.miui.gallery.util.concurrent.ThreadManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Each Robolectric test has its own app and files: drop the database singleton of the last one. */
public final class DataLayerTestSupport {
    private DataLayerTestSupport() {
    }

    public static void resetDatabase() throws Exception {
        settleBackgroundWork();
        settleEventBus();
        Field field = GalleryDBHelper.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        GalleryDBHelper helper = (GalleryDBHelper) field.get(null);
        if (helper != null) {
            helper.close();
        }
        field.set(null, null);
        // Bound to this app's database now: a late caller that hands in an earlier app's context finds it made.
        GalleryDBHelper.getInstance(RuntimeEnvironment.getApplication());
        // The album cache holds the dropped database's rows: read again and observe the next app's provider.
        AlbumCacheManager albums = AlbumCacheManager.getInstance();
        for (String name : new String[]{"mStale", "mObserving"}) {
            Field flag = AlbumCacheManager.class.getDeclaredField(name);
            flag.setAccessible(true);
            flag.set(albums, name.equals("mStale"));
        }
        // So is the media's full load (the favorites): the next app starts before it.
        Field loaded = MediaManager.class.getDeclaredField("mFullLoadFinished");
        loaded.setAccessible(true);
        loaded.set(MediaManager.getInstance(), false);
        Field favorites = MediaManager.class.getDeclaredField("mFavorites");
        favorites.setAccessible(true);
        ((java.util.Set<?>) favorites.get(MediaManager.getInstance())).clear();
    }

    /**
     * The app's threads are the process's too: work that the last test started (a scan, a sync step, a trash
     * operation) runs out against its database, not the next test's, before that database goes.
     */
    private static void settleBackgroundWork() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            quiet = Thread.getAllStackTraces().entrySet().stream().anyMatch(thread ->
                    thread.getKey() != Thread.currentThread() && thread.getKey().getState() == Thread.State.RUNNABLE
                            && java.util.Arrays.stream(thread.getValue())
                            .anyMatch(frame -> frame.getClassName().startsWith("com.miui.gallery."))) ? 0 : quiet + 1;
            Thread.sleep(10);
        }
    }

    /**
     * The event bus is the process's, not the app's: the last test's statements still being parsed and its persist
     * events run out (against its database), then the foreground events that wait for their dispatch are dropped and
     * its open transactions forgotten, so that none of them reaches a page of the next test.
     */
    private static void settleEventBus() throws Exception {
        Field parse = SqlParserManager.class.getDeclaredField("mSingleExecutor");
        parse.setAccessible(true);
        PersistEventQueueExecutor queues = PersistEventQueueExecutor.getInstance();
        ExecutorService[] chain = {(ExecutorService) parse.get(null), queues.mMediaExecutor,
                queues.mCollectionExecutor1, queues.mCollectionExecutor2, queues.mPinExecutor};
        // A statement's event passes through up to five of them, one after another.
        for (int round = 0; round < 5; round++) {
            for (ExecutorService executor : chain) {
                executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
            }
        }
        Field stacks = SqlParserManager.class.getDeclaredField("transactionStacks");
        stacks.setAccessible(true);
        chain[0].submit(() -> {
            ((java.util.Map<?, ?>) stacks.get(null)).clear();
            return null;
        }).get(20, TimeUnit.SECONDS);
        // The test's end emptied the dispatch thread's queue, not the events that its dispatch would have taken.
        ForegroundEventDispatcher foreground = GalleryEventBus.getInstance().mForegroundEventDispatcher;
        foreground.mHandler.removeMessages(1);
        synchronized (foreground.mForegroundEventCacheList) {
            foreground.mForegroundEventCacheList.clear();
        }
    }

    /** The same for the entity database (gallery_sub.db), and the story cards that CardManager keeps from it. */
    public static void resetEntityManager() throws Exception {
        Field field = GalleryEntityManager.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        GalleryEntityManager manager = (GalleryEntityManager) field.get(null);
        if (manager != null) {
            manager.getDatabase().close();
        }
        field.set(null, null);
        Field cards = CardManager.class.getDeclaredField("sInstance");
        cards.setAccessible(true);
        cards.set(null, null);
    }

    /** A named face cluster of one face, as the people tests store a person or a pet. */
    public static com.miui.gallery.assistant.model.FaceClusterInfo person(long clusterId, String name) {
        com.miui.gallery.assistant.model.FaceClusterInfo person = new com.miui.gallery.assistant.model.FaceClusterInfo(
                clusterId, new com.xiaomi.facecluster.FaceCluster.FaceSubClusterNode[]{
                new com.xiaomi.facecluster.FaceCluster().new FaceSubClusterNode(1, new float[]{0.5f})});
        person.setFaceName(name);
        return person;
    }

    /** A face of the person (clusterId) on the scanned photo, its box from (0.1, 0.2) to (0.3, 0.4). */
    public static void addFace(long faceId, File photo, long clusterId) {
        com.miui.gallery.assistant.model.FaceInfo face = new com.miui.gallery.assistant.model.FaceInfo(
                Long.parseLong(cloudValue(photo, "_id")), faceId, 1);
        face.setGroupId(clusterId);
        face.setFacePos(0.1f, 0.2f, 0.3f, 0.4f);
        GalleryEntityManager.getInstance().insert(face);
    }

    /** The same for gallery_info.db (pins, journeys, card licence tags). */
    public static void resetGalleryInfo() throws IOException {
        if (GalleryInfoEntityManager.instance != null) {
            GalleryInfoEntityManager.instance.getDatabase().close();
            GalleryInfoEntityManager.instance = null;
        }
    }

    /**
     * Lets the work thread's queue run out (the launcher's featured preload runs there and posts its reads after
     * the pins), so that nothing on it reads a database that a test drops.
     */
    public static void awaitWorkThread() throws InterruptedException {
        Handler work = ThreadManager.getWorkHandler();
        do {
            CountDownLatch done = new CountDownLatch(1);
            work.post(done::countDown);
            if (!done.await(20, TimeUnit.SECONDS)) {
                return;
            }
        } while (!work.getLooper().getQueue().isIdle());
    }

    /** An album "7654321-5" that account 7654321 shares with this one, as the share pull keeps it; its row's id. */
    public static long addAlbumSharedWithAccount(String name) {
        ContentValues album = new ContentValues();
        album.put("albumId", "7654321-5");
        album.put("creatorId", "7654321");
        album.put("fileName", name);
        album.put("localFlag", 0);
        album.put("serverStatus", "custom");
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(
                GalleryContract.ShareAlbum.OTHER_SHARE_URI, album));
    }

    /** A photo scanned in as {@link #scanPhoto} does, and the id of its cloud row. */
    public static long scanPhotoId(String folder, String name, String taken) throws IOException {
        return Long.parseLong(cloudValue(scanPhoto(folder, name, taken), "_id"));
    }

    /** A column (_id, sha1...) of the cloud row of a scanned file. */
    public static String cloudValue(File file, String column) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                GalleryContract.Cloud.CLOUD_URI, new String[]{column}, "localFile = ?",
                new String[]{file.getPath()}, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new AssertionError("no cloud row for " + file);
            }
            return cursor.getString(0);
        }
    }

    /** A real JPEG taken at {@code taken} (EXIF date) in the shared storage's {@code folder}, scanned in. */
    public static File scanPhoto(String folder, String name, String taken) throws IOException {
        return scanPhoto(folder, name, taken, Double.NaN, Double.NaN);
    }

    /** The same, taken at this place (GPS EXIF) unless the latitude is NaN. */
    public static File scanPhoto(String folder, String name, String taken, double latitude, double longitude)
            throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("no folder " + dir);
        }
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        ExifInterface exif = new ExifInterface(file);
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, taken);
        if (!Double.isNaN(latitude)) {
            exif.setLatLong(latitude, longitude);
        }
        exif.saveAttributes();
        ScannerEngine.getInstance().scanFile(RuntimeEnvironment.getApplication(), file.getPath(), 0);
        return file;
    }

    /** A video (an MP4 header lasting ten seconds) scanned in from this folder of the shared storage. */
    public static File scanVideo(String folder, String name) throws IOException {
        File file = new File(new File(Environment.getExternalStorageDirectory(), folder), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ScannerEngine.getInstance().scanFile(RuntimeEnvironment.getApplication(), file.getPath(), 0);
        return file;
    }

    /** Installs the package (if missing) signed with this signature, as another app on the device. */
    public static void sign(String packageName, Signature signature) {
        ShadowPackageManager packages = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = packages.getInternalMutablePackageInfo(packageName);
        if (info == null) {
            info = new PackageInfo();
            info.packageName = packageName;
            packages.installPackage(info);
            info = packages.getInternalMutablePackageInfo(packageName);
        }
        info.signingInfo = new SigningInfo();
        Shadow.<ShadowSigningInfo>extract(info.signingInfo).setSignatures(new Signature[]{signature});
    }

    /**
     * Calls the provider of {@code uri} from another app: the binder names uid {@code uid} and, unless
     * {@code callingPackage} is null, that package as the caller (the uid's package too).
     */
    public static Bundle callAs(Uri uri, int uid, String callingPackage, String method, String arg, Bundle extras)
            throws Exception {
        return asCaller(uri, uid, callingPackage, () -> RuntimeEnvironment.getApplication().getContentResolver()
                .call(uri, method, arg, extras));
    }

    /** Runs {@code request} on the provider of {@code uri} as {@link #callAs} names the caller to it. */
    public static <T> T asCaller(Uri uri, int uid, String callingPackage, Callable<T> request) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentProviderClient client = resolver.acquireContentProviderClient(uri);
        ContentProvider provider = client.getLocalContentProvider();
        Field field = ContentProvider.class.getDeclaredField("mCallingAttributionSource");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        ThreadLocal<AttributionSource> caller = (ThreadLocal<AttributionSource>) field.get(provider);
        if (callingPackage != null) {
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(uid, callingPackage);
            caller.set(new AttributionSource.Builder(uid).setPackageName(callingPackage).build());
        }
        ShadowBinder.setCallingUid(uid);
        try {
            return request.call();
        } finally {
            ShadowBinder.reset();
            caller.remove();
            client.close();
        }
    }
}
