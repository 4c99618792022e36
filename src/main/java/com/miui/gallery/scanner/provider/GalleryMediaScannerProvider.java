/*
 * Serves one call method, scan, which runs ScannerEngine.scanPath within the call and sums up its
 * results. The permission is checked first, then the method and the path. Extras may carry force
 * and a reason. The media id is added only when exactly one result comes back. query and getType
 * answer null and the write methods throw, so call is the only way in.
 */
package com.miui.gallery.scanner.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.gallery.scanner.core.ScannerEngine;
import com.miui.gallery.scanner.core.task.eventual.ScanResult;

import java.util.List;

/**
 * The scanner's provider (authority com.miui.gallery.scanner, behind com.miui.gallery.permission.SCAN):
 * call METHOD_SCAN with a file or folder path as arg scans it now and answers how many files were put in
 * (KEY_SCANNED), skipped (KEY_SKIPPED) and failed (KEY_FAILED), and for one file its media id (KEY_MEDIA_ID).
 */
public class GalleryMediaScannerProvider extends ContentProvider {
    public static final String PERMISSION_SCAN = "com.miui.gallery.permission.SCAN";
    public static final String METHOD_SCAN = "scan";
    public static final String EXTRA_FORCE = "force";
    public static final String EXTRA_REASON = "reason";
    public static final String KEY_SCANNED = "scanned";
    public static final String KEY_SKIPPED = "skipped";
    public static final String KEY_FAILED = "failed";
    public static final String KEY_MEDIA_ID = "media_id";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The manifest's permission guards query and the other URI calls, not call: check it here.
        getContext().enforceCallingOrSelfPermission(PERMISSION_SCAN, "scanning needs " + PERMISSION_SCAN);
        if (!METHOD_SCAN.equals(method)) {
            throw new IllegalArgumentException("Unknown method " + method);
        }
        if (TextUtils.isEmpty(arg)) {
            throw new IllegalArgumentException("scan needs a path");
        }
        // Missing extras or a missing key give force false and reason 0.
        boolean force = extras != null && extras.getBoolean(EXTRA_FORCE, false);
        int reason = extras == null ? 0 : extras.getInt(EXTRA_REASON, 0);
        List<ScanResult> results = ScannerEngine.getInstance().scanPath(getContext(), arg, reason, force);
        int scanned = 0;
        int skipped = 0;
        int failed = 0;
        // Anything other than SUCCESS or SKIPPED counts as failed, including a null Result. For
        // example, a folder of three files where two are put in and one is up to date gives
        // scanned 2, skipped 1, failed 0.
        for (ScanResult result : results) {
            if (result.getResult() == ScanResult.Result.SUCCESS) {
                scanned++;
            } else if (result.getResult() == ScanResult.Result.SKIPPED) {
                skipped++;
            } else {
                failed++;
            }
        }
        Bundle answer = new Bundle();
        answer.putInt(KEY_SCANNED, scanned);
        answer.putInt(KEY_SKIPPED, skipped);
        answer.putInt(KEY_FAILED, failed);
        // With a single result, as for one file, its media id goes back, and it is -1 when the
        // scan set none (the Builder's default). With zero results or more than one, the key is
        // absent.
        if (results.size() == 1) {
            answer.putLong(KEY_MEDIA_ID, results.get(0).getMediaId());
        }
        return answer;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The scanner provider only takes calls");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The scanner provider only takes calls");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The scanner provider only takes calls");
    }
}
