package com.miui.gallery.scanner.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.miui.gallery.scanner.core.task.ScanTaskConfigFactory;
import com.miui.gallery.scanner.core.task.convertor.ScanRequestConverter;
import com.miui.gallery.scanner.core.task.convertor.internal.base.UnhandledScanTaskRecordScanner;
import com.miui.gallery.scanner.core.task.raw.ExternalScanTrashTask;
import com.miui.gallery.util.deprecated.Preference;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the media scanner off the main thread: the paths of EXTRA_PATHS; without paths the classical scan of a
 * start (scene 0: camera, albums, MediaStore's new files, the trash and shared albums), or for a forced scan the
 * default folders of ScannerEngine. Each start is handled in turn; the service stops when the last one is done. A scan runs as a
 * paths request through ScannerEngine's task engine; a forced scan (files that look up to date too) scans each
 * path directly. EXTRA_EXTERNAL_SCAN_TRASH names a file that another app deleted: it goes into the trash bin
 * (scene 23, ExternalScanTrashTask) with the media values of EXTRA_GLOBAL_TRASH_MEDIA_VALUES.
 */
public class MediaScannerService extends Service {
    private static final String TAG = "MediaScannerService";
    public static final String EXTRA_PATHS = "key_scan_paths";
    public static final String EXTRA_FORCE = "key_scan_force";
    public static final String EXTRA_REASON = "key_scan_reason";
    public static final String EXTRA_EXTERNAL_SCAN_TRASH = "key_external_scan_trash";
    public static final String EXTRA_GLOBAL_TRASH_MEDIA_VALUES = "key_all_media_massage_for_global_trash";
    public static final String EXTRA_OPERATOR_PACKAGE_NAME = "key_operator_package_name";

    private static final AtomicBoolean sColdStart = new AtomicBoolean(true);

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        List<String> paths = new ArrayList<>();
        boolean force = false;
        int reason = 0;
        if (intent != null) {
            String[] given = intent.getStringArrayExtra(EXTRA_PATHS);
            if (given != null) {
                for (String path : given) {
                    paths.add(path);
                }
            }
            force = intent.getBooleanExtra(EXTRA_FORCE, false);
            reason = intent.getIntExtra(EXTRA_REASON, 0);
            String trashPath = intent.getStringExtra(EXTRA_EXTERNAL_SCAN_TRASH);
            if (trashPath != null) {
                // A file that another app deleted goes into the trash bin (ExternalDeleteTrashManager).
                String operatorPackageName = intent.getStringExtra(EXTRA_OPERATOR_PACKAGE_NAME);
                ExternalScanTrashTask task = ScanRequestConverter.convertToTrashScanTask(getApplicationContext(),
                        trashPath, operatorPackageName, intent.getBundleExtra(EXTRA_GLOBAL_TRASH_MEDIA_VALUES));
                // Recorded until it ends: the next classical scan runs it again if the process goes first.
                UnhandledScanTaskRecordScanner.record(getApplicationContext(), trashPath, operatorPackageName);
                mExecutor.execute(() -> {
                    ScannerEngine.getInstance().execute(task);
                    UnhandledScanTaskRecordScanner.remove(getApplicationContext(), trashPath);
                    stopSelf(startId);
                });
                return START_NOT_STICKY;
            }
        }
        if (paths.isEmpty() && !force) {
            // The scan of a start: the classical scan (scene 0), its first run in the process a cold start.
            ScanRequest request = new ScanRequest(0, null, sColdStart.getAndSet(false),
                    Preference.sIsMediaStoreSupportGalleryScan());
            mExecutor.execute(() -> {
                ScannerEngine.getInstance().scan(getApplicationContext(), request);
                stopSelf(startId);
            });
            return START_NOT_STICKY;
        }
        if (paths.isEmpty()) {
            for (File folder : ScannerEngine.defaultFolders()) {
                paths.add(folder.getAbsolutePath());
            }
        }
        boolean forceScan = force;
        int scanReason = reason;
        mExecutor.execute(() -> {
            if (forceScan) {
                for (String path : paths) {
                    ScannerEngine.getInstance().scanPath(getApplicationContext(), path, scanReason, true);
                }
            } else {
                ScannerEngine.getInstance().scan(getApplicationContext(),
                        new ScanRequest(ScanTaskConfigFactory.SCENE_SCAN_PATHS, paths, false, false));
            }
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        mExecutor.shutdown();
        super.onDestroy();
    }
}
