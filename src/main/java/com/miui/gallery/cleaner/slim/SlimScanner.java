package com.miui.gallery.cleaner.slim;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.activity.SlimActivity;
import com.miui.gallery.cleaner.BaseScanner;
import com.miui.gallery.cleaner.ScanResult;
import com.miui.gallery.cleaner.ScannerManager;
import com.miui.gallery.discovery.slim.SlimGuideChecker;
import com.miui.gallery.discovery.slim.SpaceSlimmer;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.concurrent.ThreadManager;

import java.util.Locale;

/**
 * The space cleaner's module 0: the originals of backed-up photos that the slimmer ({@link SpaceSlimmer}) may
 * replace by their thumbnails. A scan counts them (the slimmer's own selection) and estimates the bytes freed
 * ({@link SlimGuideChecker#SLIM_SIZE_PROJECTION}); action 1 when there is any, else 0.
 */
public class SlimScanner extends BaseScanner {
    public static final int ACTION_SLIM = 1;
    public static final int ACTION_NONE = 0;

    public SlimScanner() {
        super(0);
    }

    @Override
    protected ScanResult doScan() {
        return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI,
                new String[]{"count(_id)", SlimGuideChecker.SLIM_SIZE_PROJECTION[0]},
                String.format(Locale.US, SlimGuideChecker.CURRENT_SLIM_SIZE_SELECTION, System.currentTimeMillis()),
                null, null, new SafeDBUtil.QueryHandler<ScanResult>() {
                    @Override
                    public ScanResult handle(Cursor cursor) {
                        if (cursor == null || !cursor.moveToFirst()) {
                            return null;
                        }
                        int count = cursor.getInt(0);
                        long size = Math.max(0, cursor.getLong(1));
                        return new ScanResult(count > 0 ? ACTION_SLIM : ACTION_NONE, count, size);
                    }
                });
    }

    /**
     * Slims now: with the page, the slim page runs the slimmer with its progress and shows the space freed; without,
     * the slimmer runs on the misc pool. The kept result is dropped either way.
     */
    public void doSlim(Activity activity, boolean showPage) {
        ScannerManager.getInstance().removeScanResult(mType);
        if (showPage && activity != null && !activity.isFinishing()) {
            activity.startActivity(new Intent(activity, SlimActivity.class));
        } else {
            ThreadManager.getMiscPool().submit(jc -> SpaceSlimmer.slim(null));
        }
    }
}
