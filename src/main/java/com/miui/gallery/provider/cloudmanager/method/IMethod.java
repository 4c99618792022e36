package com.miui.gallery.provider.cloudmanager.method;

import android.content.Context;
import android.os.Bundle;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.provider.cache.MediaManager;

import java.util.ArrayList;

/**
 * One operation of the cloud manager (delete, favorite, purge, recovery, secret...), run by the main
 * provider's call on its writable database: it reads its arguments from extras and writes its answer
 * (e.g. "ids", "count") into result.
 */
public interface IMethod {

    void doExecute(Context context, SupportSQLiteDatabase database, MediaManager mediaManager, String uuid,
                   Bundle extras, Bundle result, ArrayList<Long> managedLocalIds) throws Exception;

    /**
     * Runs the method on the caller's database (a method that another method's task runs inside its own work) and
     * gives back the answer that it wrote.
     */
    default Bundle execute(Context context, SupportSQLiteDatabase database, MediaManager mediaManager, String uuid,
                           Bundle extras) throws Exception {
        Bundle result = new Bundle();
        doExecute(context, database, mediaManager, uuid, extras, result, new ArrayList<>());
        return result;
    }

    /** Whether the files that the method touches are recorded (FileHandleRecordHelper). */
    boolean isNeedFileHandle();

    /** The tag that file records and logs of this method carry. */
    default String getInvokerTag() {
        return "galleryAction_Method_" + getClass().getSimpleName();
    }
}
