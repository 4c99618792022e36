/*
 * Any call other than "dump", a missing meta-data entry, or a worker class that can't be loaded,
 * built with its no-argument constructor or cast to AbsDumpWorker puts false under "result".
 * Queries, inserts, updates and deletes do nothing.
 */
package com.miui.bugreport.logprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the bug-report app's log provider, which the app declares in its manifest with the
 * meta-data {@value #META_DUMP_WORKER} naming its {@link AbsDumpWorker}. The bug-report app's call
 * {@value #METHOD_DUMP} creates that worker and runs it; the result tells whether it ran.
 */
public class DumpLogProvider extends ContentProvider {
    public static final String METHOD_DUMP = "dump";
    public static final String META_DUMP_WORKER = "com.miui.bugreport.dump_worker";
    public static final String KEY_RESULT = "result";

    private String mWorkerClass;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        try {
            ProviderInfo full = context.getPackageManager().getProviderInfo(
                    new android.content.ComponentName(context, getClass()), PackageManager.GET_META_DATA);
            if (full.metaData != null) {
                mWorkerClass = full.metaData.getString(META_DUMP_WORKER);
            }
        } catch (PackageManager.NameNotFoundException e) {
            mWorkerClass = null;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if (!METHOD_DUMP.equals(method) || mWorkerClass == null) {
            result.putBoolean(KEY_RESULT, false);
            return result;
        }
        try {
            AbsDumpWorker worker = (AbsDumpWorker) Class.forName(mWorkerClass).getDeclaredConstructor().newInstance();
            worker.run(getContext());
            result.putBoolean(KEY_RESULT, true);
        } catch (ReflectiveOperationException | ClassCastException e) {
            result.putBoolean(KEY_RESULT, false);
        }
        return result;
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
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
