/*
 * Prepares and loads two native libraries, the ffmpeg one and the frame retriever, by one of two
 * routes chosen in init. Outside the two file-explorer packages, the libraries are expected inside
 * the app and are loaded by name. In a file explorer, they are copied from the gallery's content
 * provider into an app_lib folder under the given path. Each copy is checked by SHA-1 before and
 * after copying, and a version number is saved in shared preferences. load must run after init;
 * for copied libraries it compares each file with the provider's copy again before calling
 * System.load. The static hash fields carry each source hash from copySo to verifySoFile.
 */
package com.miui.gallery.glide.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Paths;

import miuix.security.DigestUtils;

public class GalleryffmpegManager {
    /**
     * mLibState holds one of these three values; LIB_STATE_NOT_EXIST makes load return false
     * without loading anything.
     */
    public static int LIB_STATE_NOT_EXIST = 0;
    public static int LIB_STATE_USE_APP = 1;
    public static int LIB_STATE_USE_CUSTOM = 2;
    public Context context;
    /**
     * Set true only after both libraries load, so later load calls return at once without checking
     * the files again.
     */
    public boolean mLoaded = false;
    public int mLibState = LIB_STATE_NOT_EXIST;
    /**
     * Set by init to the given path plus "/app_lib"; every copy target and every System.load path
     * is built from it.
     */
    public String LIB_BASE_PATH;
    public static volatile GalleryffmpegManager INSTANCE = null;
    /**
     * SHA-1 of the provider's file, stored by copySo just before it copies; verifySoFile compares
     * the written copy against it.
     */
    public static String soNameGalleryFfmpegSha1;
    public static String soNameFrameretReieverSha1;


    /**
     * Double-checked locking; because INSTANCE is volatile, a thread that reads a non-null
     * reference also sees a fully constructed object.
     */
    public static GalleryffmpegManager getInstance() {
        if (INSTANCE == null) {
            synchronized (GalleryffmpegManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GalleryffmpegManager();
                }
            }
        }
        return INSTANCE;
    }


    /**
     * Requires a non-null context and ends in one of three states. A path of "/data/x" gives a
     * folder of "/data/x/app_lib".
     */
    public void init(Context context, String path) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        this.context = context;
        LIB_BASE_PATH = path + File.separator + "app_lib";
        // The result of mkdirs is ignored; the folder only needs to exist so that copySo can
        // create files in it.
        new File(LIB_BASE_PATH).mkdirs();
        // Any other host uses its own packaged libraries, so no folder check, copy or version
        // record is done.
        if (!isFileExplorer()) {
            DefaultLogger.d("GalleryffmpegManager", "lib exists, isFileExplorer:false");
            mLibState = LIB_STATE_USE_APP;
            DefaultLogger.i("GalleryffmpegManager", "gallery app, init result: " + mLibState);
            return;
        }
        // Both files must be present; if only one exists, the state stays LIB_STATE_NOT_EXIST and
        // both are copied again.
        boolean frameReieverExistFlag = new File(LIB_BASE_PATH + File.separator + getSoFileName("GalleryFrameRetriever")).exists();
        boolean miGalleryFfmpegExistFlag = new File(LIB_BASE_PATH + File.separator + getSoFileName("migalleryffmpeg")).exists();

        if (frameReieverExistFlag && miGalleryFfmpegExistFlag) {
            DefaultLogger.d("GalleryffmpegManager", "lib exists, use custom");
            mLibState = LIB_STATE_USE_CUSTOM;
        }
        // 仅文件存在还不够，还需要已保存的版本不低于目标版本才复用现有lib
        if (mLibState == LIB_STATE_USE_CUSTOM && isLatestSoVersion()) {
            DefaultLogger.d("GalleryffmpegManager", "lib exists, isLatestSoVersion");
            return;
        }
        // Reached when a file is missing or the saved version is older than the target, so both
        // libraries are copied afresh.
        DefaultLogger.i("GalleryffmpegManager", "init result: " + mLibState);

        // load from gallery
        DefaultLogger.i("GalleryffmpegManager", "start read so from gallery");
        // Each library is read from the provider path copyNativeLib/lib<name>.so and written under
        // the same file name in LIB_BASE_PATH.
        boolean frameReision = copySo(context, Uri.parse("content://com.miui.gallery.search/copyNativeLib" + File.separator + getSoFileName("GalleryFrameRetriever")), LIB_BASE_PATH + File.separator + getSoFileName("GalleryFrameRetriever"));
        boolean ffmpegVersion = copySo(context, Uri.parse("content://com.miui.gallery.search/copyNativeLib" + File.separator + getSoFileName("migalleryffmpeg")), LIB_BASE_PATH + File.separator + getSoFileName("migalleryffmpeg"));
        // Both copies must succeed. A single failure sets LIB_STATE_NOT_EXIST even if older files
        // were present, so load then returns false.
        if (frameReision && ffmpegVersion) {
            mLibState = LIB_STATE_USE_CUSTOM;
            // The version is recorded only after both copies pass their hash check, so a
            // half-finished update is redone on the next init.
            saveSoUpdateVersion();
        } else {
            mLibState = LIB_STATE_NOT_EXIST;
            DefaultLogger.i("GalleryffmpegManager", "restart mLibState to not exist");
        }
    }

    /**
     * Returns true only when the provider belongs to the system gallery, the copy completes, and
     * the copy's hash matches the source hash. Any exception gives false.
     */
    public static boolean copySo(Context context, Uri uri, String to) {
        ParcelFileDescriptor pfd = null;
        FileInputStream input = null;
        FileOutputStream out = null;
        try {
            // Checked before anything is opened, so no descriptor is ever opened from a provider
            // in another package.
            if (!isGalleryProvider(context, uri)) {
                return false;
            }
            pfd = context.getContentResolver().openFileDescriptor(uri, "rw");
            input = new FileInputStream(pfd.getFileDescriptor());
            // The target file name decides which static field receives the hash. Any other name is
            // not hashed, and verifySoFile then passes it.
            if (to.endsWith(getSoFileName("migalleryffmpeg"))) {
                soNameGalleryFfmpegSha1 = getSha1(to, input);//GalleryFfmpegrSo
            }
            if (to.endsWith(getSoFileName("GalleryFrameRetriever"))) {
                soNameFrameretReieverSha1 = getSha1(to, input);//FrameReiverSo
            }
            // transferTo with an explicit position neither uses nor moves the channel's position,
            // so the copy starts at byte 0 even though hashing has already read the stream.
            FileChannel FileChannelBase = input.getChannel();
            File copyFile = new File(to);
            // The old file is removed so that the stream below writes a new file, not one that
            // keeps earlier permissions.
            if (copyFile.exists()) {
                copyFile.delete();
            }
            out = new FileOutputStream(copyFile);
            FileChannel FileChannelTarget = out.getChannel();
            long size = FileChannelBase.size();
            long offset = 0;
            // transferTo may move fewer bytes than asked, so the loop repeats. A 3000-byte file
            // moved as 2048 and then 952 ends with offset 3000. A count of 0 stops the loop
            // instead of spinning.
            while (offset < size) {
                long count = FileChannelBase.transferTo(offset, size - offset, FileChannelTarget);
                if (count == 0) {
                    break;
                }
                offset += count;
            }
            out.flush();
            // force(true) writes both the data and the metadata to storage before the file is
            // hashed and loaded.
            FileChannelTarget.force(true);
            // Readable and executable by all, writable only by the owner, until verification
            // succeeds.
            copyFile.setReadable(true, false);
            copyFile.setWritable(true, true);
            copyFile.setExecutable(true, false);
            // Both streams are closed before verification so that the hash reads the finished
            // file; closing them again in finally has no further effect.
            input.close();
            out.close();
            //校验sha1
            boolean isValid = verifySoFile(to, copyFile);
            if (!isValid) {
                return false;
            }
            // Once verified, the file is write-protected for everyone, including the owner.
            copyFile.setWritable(false, false);
            return true;
        } catch (Exception e) {
            DefaultLogger.e("GalleryffmpegManager", e);
            return false;
        } finally {
            closeSilently(input);
            closeSilently(out);
            closeSilently(pfd);
        }
    }

    /**
     * Returns true only when the provider's file and the local file have equal hashes. On a
     * mismatch the local file is deleted, so the next init finds it missing and copies it again.
     */
    public static boolean comPareSo(Context context, Uri uri, String to) {
        FileInputStream fis = null;
        try {
            DefaultLogger.i("GalleryffmpegManager", "comPareSo: path = " + to);
            if (!isGalleryProvider(context, uri)) {
                return false;
            }
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "rw");
            // A null descriptor counts as a mismatch but leaves the local file in place.
            if (pfd == null) {
                DefaultLogger.e("GalleryffmpegManager", "comPareSo fileDescriptor is null.");
                return false;
            }
            fis = new FileInputStream(pfd.getFileDescriptor());
            String soSha = getSha1(to, fis);
            String localSoSha = getSha1(to);
            if (!TextUtils.equals(soSha, localSoSha)) {
                File copyFile = new File(to);
                if (copyFile.exists()) {
                    copyFile.delete();
                }
                return false;
            }
        } catch (Exception e) {
            DefaultLogger.e("GalleryffmpegManager", "comPareSo error" + e.getMessage());
            return false;
        } finally {
            try {
                // Close the FileInputStream in the finally block to ensure it is always closed
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                DefaultLogger.i("GalleryffmpegManager", "comPareSo: close fis error = " + e.getMessage());
            }
        }
        // Reached only when the two hashes match and no exception occurred.
        return true;
    }


    /** The libraries come from the gallery's own provider alone: the system app com.miui.gallery must own the authority. */
    public static boolean isGalleryProvider(Context context, Uri uri) {
        ProviderInfo info = context.getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
        return info != null && "com.miui.gallery".equals(info.packageName)
                && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Builds the file name that System.loadLibrary expects for a library name, e.g.
     * "migalleryffmpeg" becomes "libmigalleryffmpeg.so".
     */
    public static String getSoFileName(String name) {
        return "lib" + name + ".so";
    }


    /**
     * Returns false when init found no libraries, and true at once when loading has already
     * succeeded. Otherwise it loads according to mLibState.
     */
    public boolean load() {
        DefaultLogger.i("GalleryffmpegManager", "load >>   start");
        if (mLibState == LIB_STATE_NOT_EXIST) {
            DefaultLogger.i("GalleryffmpegManager", "load >> mLibState == LIB_STATE_NOT_EXIST");
            return false;
        }
        if (mLoaded) {
            DefaultLogger.i("GalleryffmpegManager", "has loaded");
            return true;
        }
        try {
            if (mLibState == LIB_STATE_USE_CUSTOM) {
                //加载前校验与镜像里面的sha值一致，才加载
                boolean frameReision = comPareSo(context, Uri.parse("content://com.miui.gallery.search/copyNativeLib" + File.separator + getSoFileName("GalleryFrameRetriever")), LIB_BASE_PATH + File.separator + getSoFileName("GalleryFrameRetriever"));
                // Both files must match their provider copies; if either does not, nothing is
                // loaded, and the file that failed has already been deleted by comPareSo.
                boolean ffmpegVersion = comPareSo(context, Uri.parse("content://com.miui.gallery.search/copyNativeLib" + File.separator + getSoFileName("migalleryffmpeg")), LIB_BASE_PATH + File.separator + getSoFileName("migalleryffmpeg"));
                if (frameReision && ffmpegVersion) {
                    DefaultLogger.i("GalleryffmpegManager", "load custom path");
                    // The ffmpeg library is loaded before the frame retriever, by absolute path
                    // from the app_lib folder.
                    System.load(LIB_BASE_PATH + File.separator + getSoFileName("migalleryffmpeg"));
                    System.load(LIB_BASE_PATH + File.separator + getSoFileName("GalleryFrameRetriever"));
                    DefaultLogger.i("GalleryffmpegManager", "load custom path success");
                } else {
                    DefaultLogger.i("GalleryffmpegManager", "comPareSo is fail ");
                    mLoaded = false;
                    return false;
                }
            } else if (mLibState == LIB_STATE_USE_APP) {
                DefaultLogger.i("GalleryffmpegManager", "load app lib");
                // loadLibrary takes the bare name and resolves it among the app's own native
                // libraries.
                System.loadLibrary("migalleryffmpeg");
                System.loadLibrary("GalleryFrameRetriever");
                DefaultLogger.i("GalleryffmpegManager", "load app lib success");
            }
            mLoaded = true;
        } catch (Throwable e) {
            DefaultLogger.e("GalleryffmpegManager", e);
            mLoaded = false;
        }
        return mLoaded;
    }

    /**
     * True only for the two file-explorer package names; a null context gives false.
     */
    public final boolean isFileExplorer() {
        if (context == null) {
            return false;
        }
        return TextUtils.equals(context.getPackageName(), "com.android.fileexplorer") || TextUtils.equals(context.getPackageName(), "com.mi.android.globalFileexplorer");
    }

    /**
     * With no context, the files are treated as current. A missing key reads as 0, so the first
     * run is never current and the files are copied.
     */
    public final boolean isLatestSoVersion() {
        if (context == null) {
            return true;
        }
        SharedPreferences ffmpegSharedPreferences = context.getSharedPreferences("migalleryffmpeg", Context.MODE_PRIVATE);
        int spUpdateVerion = ffmpegSharedPreferences.getInt("mi_gallery_ffmpeg_update_version", 0);
        DefaultLogger.i("GalleryffmpegManager", "isLatestSoVersion, target so version: " + 4031115 + ",sp version: " + spUpdateVerion);
        // The target written by saveSoUpdateVersion is the only value that passes; any smaller
        // saved number causes a new copy.
        return spUpdateVerion >= 4031115;
    }

    /**
     * Writes the target version only in a file-explorer host, the only host that copies files.
     * apply() saves asynchronously.
     */
    public final void saveSoUpdateVersion() {
        if (context == null) {
            DefaultLogger.i("GalleryffmpegManager", "saveSoUpdateVersion >> context == null");
            return;
        }
        if (!isFileExplorer()) {
            DefaultLogger.i("GalleryffmpegManager", "saveSoUpdateVersion >> isFileExplorer == false");
            return;
        }
        SharedPreferences ffmpegSharedPreferences = context.getSharedPreferences("migalleryffmpeg", Context.MODE_PRIVATE);
        SharedPreferences.Editor ffmpegsharedPreferencesEditor = ffmpegSharedPreferences.edit();
        ffmpegsharedPreferencesEditor.putInt("mi_gallery_ffmpeg_update_version", 4031115);
        ffmpegsharedPreferencesEditor.apply();
        DefaultLogger.i("GalleryffmpegManager", "saveSoUpdateVersion >> apply() == finish");
    }

    /**
     * Hashes the file at the path, encodes the digest as Base64 without padding or line breaks,
     * then makes it URL-safe. A 20-byte SHA-1 digest becomes 27 characters.
     */
    public static String getSha1(String fileName) {
        String sha1Base64 = ToBase64StringURLSafe(Base64.encodeToString(getFileSha1(fileName), Base64.NO_PADDING | Base64.NO_WRAP));
        DefaultLogger.i("GalleryffmpegManager", "getSha1 for path = [%s]  => sha1Base64 ==  [%s]", fileName, sha1Base64);
        return TextUtils.isEmpty(sha1Base64) ? "" : sha1Base64;
    }

    /**
     * Same encoding as above, but hashes the given stream; the file name is used only for logging.
     */
    public static String getSha1(String fileName, InputStream in) {
        String sha1Base64 = ToBase64StringURLSafe(Base64.encodeToString(getFileSha1(fileName, in), Base64.NO_PADDING | Base64.NO_WRAP));
        DefaultLogger.i("GalleryffmpegManager", "getSoSha1 for path = [%s]  => sha1Base64 ==  [%s]", fileName,
                sha1Base64);
        return TextUtils.isEmpty(sha1Base64) ? "" : sha1Base64;
    }

    /**
     * Returns null if the file cannot be read. A warning is logged when hashing takes longer than
     * 100 ms; the stream is closed in every case.
     */
    public static byte[] getFileSha1(String path) {
        byte[] sha1 = null;
        long start = SystemClock.uptimeMillis();
        InputStream in = null;
        try {
            in = Files.newInputStream(Paths.get(path));
            if (in == null) {
                DefaultLogger.e("GalleryffmpegManager", "getSha1 for [%s] fail => InputStream null", Paths.get(path));
                return null;
            }
            sha1 = DigestUtils.get(in, "SHA-1");
        } catch (Exception e) {
            DefaultLogger.e("GalleryffmpegManager", e);
        } finally {
            long cost = SystemClock.uptimeMillis() - start;
            if (cost > 100) {
                DefaultLogger.w("GalleryffmpegManager", "getSha1 for [%s] too long, costs [%d]", Paths.get(path), cost);
            } else {
                DefaultLogger.d("GalleryffmpegManager", "getSha1 for [%s] costs [%d]", Paths.get(path), cost);
            }
            closeSilently(in);
        }
        return sha1;
    }

    /**
     * Null is ignored, and an IOException on close is logged, not thrown.
     */
    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            DefaultLogger.w("GalleryffmpegManager", "close fail", e);
        }
    }

    /**
     * Maps Base64 to its URL-safe form, e.g. "a+b/c=" becomes "a-b_c".
     */
    public static String ToBase64StringURLSafe(String base64) {
        return base64.replace("+", "-").replace("/", "_").replace("=", "");
    }

    /**
     * Does not close the given stream, which remains the caller's to close. Returns null if
     * hashing throws.
     */
    public static byte[] getFileSha1(String path, InputStream in) {
        long start = SystemClock.uptimeMillis();
        try {
            if (in == null) {
                DefaultLogger.e("GalleryffmpegManager", "getSha1 for [%s] fail => InputStream null", path);
                return null;
            }
            InputStream input = new BufferedInputStream(in);
            return DigestUtils.get(input, "SHA-1");
        } catch (Exception e) {
            DefaultLogger.e("GalleryffmpegManager", e);
        } finally {
            long cost = SystemClock.uptimeMillis() - start;
            if (cost > 100) {
                DefaultLogger.w("GalleryffmpegManager", "getFileSha1 for [%s] too long, costs [%d]", path, cost);
            } else {
                DefaultLogger.d("GalleryffmpegManager", "getFileSha1 for [%s] costs [%d]", path, cost);
            }
        }
        return null;
    }

    /**
     * Hashes the written copy and compares it with the source hash saved by copySo; on a mismatch
     * the copy is deleted. Names other than the two libraries always pass.
     */
    public static boolean verifySoFile(String to, File copyFile) {
        if (to.endsWith(getSoFileName("migalleryffmpeg")) && !TextUtils.equals(getSha1(to), soNameGalleryFfmpegSha1)) {
            if (copyFile.exists()) {
                copyFile.delete();
            }
            DefaultLogger.i("GalleryffmpegManager", "copyGalleryFfmpegrSo is fail");
            return false;
        }

        if (to.endsWith(getSoFileName("GalleryFrameRetriever")) && !TextUtils.equals(getSha1(to), soNameFrameretReieverSha1)) {
            if (copyFile.exists()) {
                copyFile.delete();
            }
            DefaultLogger.i("GalleryffmpegManager", "copyFrameRetrieverSo is fail");
            return false;
        }

        return true;
    }

}
