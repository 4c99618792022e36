/*
 * Watches registered folders and asks the system media scanner to rescan image files that are
 * written, moved or deleted. add, called directly or once per path by addAllMapped from a config
 * reader, stores one FileObserver per folder in a static map. Nothing is watched until start runs;
 * after that, each new registration begins watching and is scanned at once. Each observer passes
 * its events to onEvent, which keeps only image files and sends scan broadcasts through scanFile.
 * Directory scans are skipped unless the directory's last-modified time is newer than a stamp
 * stored for its path in the gallery database.
 */
package com.miui.gallery.util;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.FileObserver;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.miui.gallery.StorageExplorer.StorageUtils;
import com.miui.gallery.app.AndroidContext;
import com.miui.gallery.common.Log;
import com.miui.gallery.common.SimpleConfigParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import miui.os.Build;

public class WhiteListObserver {
    /**
     * Keyed by folder path, with at most one observer per folder. Every access is in add, remove
     * or start, which all hold the class lock.
     */
    private static final java.util.Map<String, CommonObserver> sObserverMap = new HashMap<String, CommonObserver>();
    /**
     * Matched to sEventNames by index; iNotifyEventName depends on both arrays keeping the same
     * order and length.
     */
    private static final int[] sEvents = {FileObserver.ACCESS, FileObserver.MODIFY, FileObserver.ATTRIB,
            FileObserver.CLOSE_WRITE, FileObserver.CLOSE_NOWRITE, FileObserver.OPEN, FileObserver.MOVED_FROM,
            FileObserver.MOVED_TO, FileObserver.CREATE, FileObserver.DELETE, FileObserver.DELETE_SELF,
            FileObserver.MOVE_SELF};
    private static final String[] sEventNames = {"ACCESS", "MODIFY", "ATTRIB",
            "CLOSE_WRITE", "CLOSE_NOWRITE", "OPEN", "MOVED_FROM",
            "MOVED_TO", "CREATE", "DELETE", "DELETE_SELF",
            "MOVE_SELF"};
    /**
     * Set by start and never cleared in this class.
     */
    private static volatile boolean sIsWatching = false;

    private static class CommonObserver extends FileObserver {
        public final String folder;

        public CommonObserver(String folder, int mask) {
            super(folder, mask);
            this.folder = folder;
        }

        @Override
        public void onEvent(int event, String file) {
            // Runs on the FileObserver's own event thread, not the main thread.
            WhiteListObserver.onEvent(folder, file, event);
        }
    }

    public static void add(String folder) {
        // The default mask is the six events that onEvent acts on, so no other events are
        // delivered.
        add(folder, FileObserver.CLOSE_WRITE | FileObserver.MOVED_FROM | FileObserver.MOVED_TO
                | FileObserver.DELETE | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF);
    }

    public static synchronized void add(String folder, int mask) {
        if (TextUtils.isEmpty(folder)) {
            Log.w("WhiteListObserver", "add empty folder name!");
            return;
        }
        if (!new File(folder).exists()) {
            Log.w("WhiteListObserver", "please add exist folder! [" + folder + "]");
            return;
        }
        CommonObserver observer = new CommonObserver(folder, mask);
        // Registering a folder again replaces its observer and stops the old one, so events are
        // not delivered twice.
        CommonObserver pastObserver = sObserverMap.put(folder, observer);
        if (pastObserver != null) {
            pastObserver.stopWatching();
        }
        // Before start has run the observer is only stored; start later begins watching it and
        // scans the folder.
        if (sIsWatching) {
            observer.startWatching();
            // The first scan picks up changes made while the folder was not watched; for a
            // directory it is skipped unless lastModified is newer than the stored stamp.
            scanFile(folder);
        }
    }

    public static synchronized void remove(String folder) {
        FileObserver observer = sObserverMap.remove(folder);
        if (observer != null) {
            observer.stopWatching();
        }
    }

    @SuppressWarnings("unused")
    public static synchronized void start() {
        if (!sIsWatching) {
            sIsWatching = true;
            for (CommonObserver observer : sObserverMap.values()) {
                observer.startWatching();
                scanFile(observer.folder);
            }
        }
    }

    public static void addAllMapped(BufferedReader reader, java.util.Map<String, String> mappedObject) throws IOException {
        // The parser calls onNewLine for each path it yields, and each path is added with the
        // default mask.
        new SimpleConfigParser() {
            @Override
            protected void onNewLine(String path) {
                WhiteListObserver.add(path);
            }
        }.parse(reader, mappedObject);
    }

    /**
     * Returns true only when the extension maps to a MIME type starting with "image": an extension
     * that maps to image/jpeg passes, and a missing or unknown extension returns false.
     */
    private static boolean isImage(String file) {
        boolean ret = false;
        if (!TextUtils.isEmpty(file)) {
            String ext = StorageUtils.getFileExt(file);
            if (!TextUtils.isEmpty(ext)) {
                MimeTypeMap singleton = MimeTypeMap.getSingleton();
                String type = singleton.getMimeTypeFromExtension(ext);
                if (!TextUtils.isEmpty(type)) {
                    ret = type.startsWith("image");
                }
            }
        }
        return ret;
    }

    private static void onEvent(String path, String file, int event) {
        Log.v("WhiteListObserver", String.format("path{%s}, name{%s}, event{%s}", path, file, iNotifyEventName(event)));
        // Events are compared by exact value, so a value carrying extra flag bits matches no case
        // and is only logged.
        switch (event) {
            case FileObserver.CLOSE_WRITE:
            case FileObserver.MOVED_TO: {
                if (isImage(file)) {
                    scanFile(path, file);
                }
                break;
            }

            case FileObserver.MOVED_FROM:
            // The image is gone, but its path is still scanned; scanFile treats it as a file
            // because isDirectory is false for a path that does not exist.
            case FileObserver.DELETE: {
                if (isImage(file)) {
                    scanFile(path, file);
                }
                break;
            }

            case FileObserver.DELETE_SELF:
            // The watched folder itself has moved or been deleted, so its observer is dropped and
            // the old path is scanned. That path no longer exists, so it is sent as a file with no
            // stamp check.
            case FileObserver.MOVE_SELF: {
                remove(path);
                scanFile(path);
                break;
            }
        }
    }

    /**
     * Finds the name of a single event value: FileObserver.CLOSE_WRITE (0x8) gives "CLOSE_WRITE",
     * while an unlisted or combined value such as 0x18 gives the hex text "18".
     */
    public static String iNotifyEventName(int event) {
        String ret = null;
        int length = sEvents.length;
        for(int i = 0; i < length; ++i) {
            if (event == sEvents[i]) {
                ret = sEventNames[i];
                break;
            }
        }
        if (ret == null) {
            ret = Integer.toHexString(event);
        }
        return ret;
    }

    /**
     * Returns the second column of the first row that matches the absolute path, or 0 when there
     * is no row or the cursor is null. So a directory never seen before, with a positive
     * lastModified, counts as modified.
     */
    private static long getTimeStampFromDB(File file) {
        long ret = 0;
        GalleryDBHelper helper = GalleryDBHelper.getInstance();
        Cursor cursor = helper.query("whiteListLastModify", null,
                "path=?", new String[]{file.getAbsolutePath()}, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    ret = cursor.getLong(1);
                }
            } finally {
                cursor.close();
            }
        }
        return ret;
    }

    private static void setTimeStampToDB(File file) {
        GalleryDBHelper helper = GalleryDBHelper.getInstance();
        String sql = "REPLACE INTO whiteListLastModify (path, stamp) VALUES (?, ?)";
        // If the statement is null nothing is stored, so the directory is scanned again on the
        // next call.
        SQLiteStatement stmt = helper.compileSql(sql);
        if (stmt != null) {
            try {
                stmt.bindString(1, file.getAbsolutePath());
                // Stores the current lastModified, the value that scanFile compares against next
                // time.
                stmt.bindLong(2, file.lastModified());
                stmt.execute();
            } catch (SQLiteException e) {
                Log.e("WhiteListObserver", "setTimeStampToDB", e);
            } finally {
                stmt.close();
            }
        }
    }

    private static void scanFile(File file) {
        if (file == null) {
            Log.e("WhiteListObserver", "scan null file!");
            return;
        }
        boolean needScan = false;
        if (file.isDirectory()) {
            long stamp = getTimeStampFromDB(file);
            // Example: a stored 0 and a lastModified of 1000 trigger a scan and store 1000. A
            // later call with lastModified still 1000 skips the directory.
            if (stamp < file.lastModified()) {
                // The stamp is written before the broadcast is sent, so an unchanged directory is
                // not rescanned even if that broadcast has no effect.
                setTimeStampToDB(file);
                needScan = true;
                Log.d("WhiteListObserver", String.format("%s is modified dir (%d < %d), scan it!", file.getPath(), stamp, file.lastModified()));
            } else {
                Log.d("WhiteListObserver", file.getPath() + " is old dir, skip it.");
            }
        } else {
            // Regular files, and paths that no longer exist, are always scanned.
            needScan = true;
            Log.d("WhiteListObserver", file.getPath() + " is file, scan it!");
        }
        if (needScan) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            // On alpha builds the intent carries an extra naming the sending package.
            if (Build.IS_ALPHA_BUILD) {
                intent.putExtra("miui.intent.extra.BROADCAST_SENDER", "com.miui.gallery");
            }
            AndroidContext.sGetAndroidContext().sendBroadcast(intent);
            Log.d("WhiteListObserver", "Scan " + file.getPath());
        }
    }

    private static void scanFile(String file) {
        scanFile(new File(file));
    }

    private static void scanFile(String path, String file) {
        scanFile(new File(path, file));
    }
}
