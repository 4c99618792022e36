/*
 * Static factories that turn scan requests into raw scan tasks. Each task gets a config built from
 * a ScanTaskConfigFactory template, chosen by scene code and then altered through the builder.
 * External scans take template 15 with the requested mode. Trash scans take template 23 with
 * PERFORMANCE mode. Internal scans take the template matching the request's own scene code.
 */
package com.miui.gallery.scanner.core.task.convertor;

import android.content.Context;
import android.os.Bundle;

import com.miui.gallery.scanner.core.ScanContracts;
import com.miui.gallery.scanner.core.ScanRequest;
import com.miui.gallery.scanner.core.task.ScanTaskConfig;
import com.miui.gallery.scanner.core.task.ScanTaskConfigFactory;
import com.miui.gallery.scanner.core.task.raw.CancelAllScanTask;
import com.miui.gallery.scanner.core.task.raw.ClassicalScanTask;
import com.miui.gallery.scanner.core.task.raw.ExternalScanTask;
import com.miui.gallery.scanner.core.task.raw.ExternalScanTrashTask;
import com.miui.gallery.scanner.core.task.raw.InternalScanTask;
import com.miui.gallery.scanner.core.task.raw.RawScanTask;

public class ScanRequestConverter {

    public static ExternalScanTask convertToExternalScanTask(Context context, ScanContracts.Mode scanMode, long beginTime, long endTime, String path, boolean scanAll, String callerPackageName, String operatorPackageName, int flag) {
        return new ExternalScanTask(context, beginTime, endTime, path, scanAll, callerPackageName, operatorPackageName, flag,
                new ScanTaskConfig.Builder().cloneFrom(ScanTaskConfigFactory.get(15)).setMode(scanMode).build());
    }

    public static RawScanTask convertToInternalScanTask(Context context, ScanContracts.Mode scanMode, ScanRequest request) {
        // Scene code 0 yields a ClassicalScanTask, 1 a CancelAllScanTask and any other code an
        // InternalScanTask. Each task gets the template for that same code, with the mode replaced
        // by scanMode.
        if (request.getSceneCode() == 0) {
            return new ClassicalScanTask(context, request, new ScanTaskConfig.Builder().cloneFrom(ScanTaskConfigFactory.get(request.getSceneCode())).setMode(scanMode).build());
        } else if (request.getSceneCode() == 1) {
            return new CancelAllScanTask(context, request, new ScanTaskConfig.Builder().cloneFrom(ScanTaskConfigFactory.get(request.getSceneCode())).setMode(scanMode).build());
        } else {
            return new InternalScanTask(context, request, new ScanTaskConfig.Builder().cloneFrom(ScanTaskConfigFactory.get(request.getSceneCode())).setMode(scanMode).build());
        }
    }

    public static ExternalScanTrashTask convertToTrashScanTask(Context context, String path, String operatorPackageName, Bundle bundle) {
        // Unlike the other factories, this one takes no mode argument and always sets PERFORMANCE.
        return new ExternalScanTrashTask(context, path, operatorPackageName, bundle,
                new ScanTaskConfig.Builder().cloneFrom(ScanTaskConfigFactory.get(23)).setMode(ScanContracts.Mode.PERFORMANCE).build());
    }
}
