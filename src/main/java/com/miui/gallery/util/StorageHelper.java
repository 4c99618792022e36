/*
 * Reaches hidden StorageManager and platform volume APIs by reflection and wraps each volume
 * object it returns in a VolumeInfo. One shared instance holds the StorageManager that every
 * volume query goes through. getVolumes feeds both SD-card lookups, which take the first volume
 * that is on an SD disk and mounted writable. Every reflective call treats a null result as "no"
 * or "unknown", and a thrown exception is printed rather than passed on. The static helpers reach
 * a second user's storage: isXSpaceEnable reads a secure setting, and getExternalStorageDirectory
 * builds that user's storage root.
 */
package com.miui.gallery.util;

import android.content.ContentResolver;
import android.content.Context;
import android.os.storage.StorageManager;

import com.miui.gallery.GalleryApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StorageHelper {
    private static final String TAG = "StorageHelper";
    /**
     * The user id that StorageUtil passes to getExternalStorageDirectory to find the second
     * space's storage root.
     */
    public static final int XSPACE_USER_ID = 999;
    /**
     * Fetched once in the private constructor; getVolumes and getVolumeState both call it
     * reflectively.
     */
    private StorageManager mStorageManager;

    /**
     * Wraps one opaque platform volume object. Path and disk are looked up lazily and then kept,
     * while the mounted-writable state is asked again on every call so that it follows mounts and
     * unmounts.
     */
    public static class VolumeInfo {
        private Object mDisk;
        private String mPath;
        private Object mVolume;

        private VolumeInfo(Object volume) {
            this.mVolume = volume;
        }

        /**
         * Reflectively calls the volume's getPath and turns the returned File into an absolute
         * path string; null when the volume is null or no File comes back.
         */
        private static String getPath(Object volume) {
            String path = null;
            if (volume != null) {
                try {
                    Object file = MiscUtil.invokeSafely(volume, "getPath", null, new Object[0]);
                    if (file != null) {
                        path = ((File) file).getAbsolutePath();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return path;
        }

        /**
         * Caches the path after the first non-null lookup; a null result is looked up again on the
         * next call.
         */
        public String getPath() {
            if (this.mPath == null) {
                this.mPath = getPath(this.mVolume);
            }
            return this.mPath;
        }

        private static Object getDisk(Object volume) {
            if (volume != null) {
                return MiscUtil.invokeSafely(volume, "getDisk", null, new Object[0]);
            }
            return null;
        }

        /**
         * Reports true only when the disk object's isSd call returns Boolean true; a null disk or
         * null answer gives false.
         */
        private static boolean isSD(Object disk) {
            if (disk != null) {
                try {
                    Object isSdObj = MiscUtil.invokeSafely(disk, "isSd", null, new Object[0]);
                    if (isSdObj != null) {
                        return ((Boolean) isSdObj).booleanValue();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        /**
         * The disk is fetched once and kept, but while it stays null every call tries getDisk
         * again, and isSD stays false until one of those calls succeeds.
         */
        public boolean isSD() {
            if (this.mDisk == null) {
                this.mDisk = getDisk(this.mVolume);
            }
            return isSD(this.mDisk);
        }

        /**
         * Not cached, so each call reports the volume's current state; a null volume or null
         * answer gives false.
         */
        public boolean isMountedWritable() {
            if (this.mVolume != null) {
                try {
                    Object isMountedWritableObj = MiscUtil.invokeSafely(this.mVolume, "isMountedWritable", null, new Object[0]);
                    if (isMountedWritableObj != null) {
                        return ((Boolean) isMountedWritableObj).booleanValue();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        public String toString() {
            return String.format(Locale.US, "path[%s], isSD[%s], isMountedWritable[%s]", new Object[]{getPath(), Boolean.valueOf(isSD()), Boolean.valueOf(isMountedWritable())});
        }
    }

    /**
     * The holder class creates the single instance on the first getInstance call, and JVM class
     * initialisation keeps that creation to one thread.
     */
    private static class Singleton {
        private static final StorageHelper INSTANCE = new StorageHelper();
    }

    public static StorageHelper getInstance() {
        return Singleton.INSTANCE;
    }

    private StorageHelper() {
        this.mStorageManager = (StorageManager) GalleryApp.sGetAndroidContext().getSystemService("storage");
    }

    /**
     * Never returns null: if the reflective call yields nothing the list is empty, and if casting
     * fails partway the volumes wrapped before the failure are still returned.
     */
    public List<VolumeInfo> getVolumes() {
        List<VolumeInfo> volumes = new ArrayList();
        Object result = MiscUtil.invokeSafely(this.mStorageManager, "getVolumes", null, new Object[0]);
        if (result != null) {
            try {
                for (Object item : (List) result) {
                    volumes.add(new VolumeInfo(item));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return volumes;
    }

    /**
     * True on the first volume that is both on an SD disk and mounted writable, using the same
     * test as getExternalSDCardRoot.
     */
    public boolean hasExternalSDCard() {
        List<VolumeInfo> volumeInfos = getVolumes();
        if (volumeInfos != null) {
            for (VolumeInfo volumeInfo : volumeInfos) {
                if (volumeInfo.isSD() && volumeInfo.isMountedWritable()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The path of the first SD volume that is mounted writable, or null when there is none.
     */
    public String getExternalSDCardRoot() {
        List<VolumeInfo> volumes = getVolumes();
        if (volumes != null) {
            for (VolumeInfo volumeInfo : volumes) {
                if (volumeInfo.isSD() && volumeInfo.isMountedWritable()) {
                    return volumeInfo.getPath();
                }
            }
        }
        return null;
    }

    /**
     * The state object's string form for the given mount path, or null when the call yields
     * nothing.
     */
    public String getVolumeState(String path) {
        Object state = MiscUtil.invokeSafely(this.mStorageManager, "getVolumeState", new Class[]{String.class}, path);
        return state == null ? null : state.toString();
    }

    /**
     * Builds the hidden per-user environment for userId through its int constructor and asks it
     * for that user's storage directory; any reflection failure gives null.
     */
    public static File getExternalStorageDirectory(int userId) {
        File file = null;
        try {
            Class<?> clazz = Class.forName("android.os.Environment$UserEnvironment");
            Object userEnvironment = clazz.getDeclaredConstructor(new Class[]{Integer.TYPE}).newInstance(new Object[]{Integer.valueOf(userId)});
            file = (File) MiscUtil.invokeSafely(userEnvironment, "getExternalStorageDirectory", null, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Reads the secure "xspace_enabled" flag with a default of false. A null reply fails when it
     * is unboxed, and that exception, like any other, is caught and turned into false.
     */
    public static boolean isXSpaceEnable(Context context) {
        boolean result = false;
        try {
            result = (Boolean) MiscUtil.invokeSafely(Class.forName("android.provider.MiuiSettings$Secure"), "getBoolean", new Class[]{ContentResolver.class, String.class, Boolean.TYPE}, context.getContentResolver(), "xspace_enabled", Boolean.valueOf(false));
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}
