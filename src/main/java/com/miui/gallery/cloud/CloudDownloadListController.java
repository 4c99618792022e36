/*
 * Holds the two lazily created download queues, one instance each: type 1 for micro thumbnails and
 * type 2 for thumbnails. It can also add a new image to both queues. Both methods are static
 * synchronized, so they share the class lock.
 */
package com.miui.gallery.cloud;

import android.util.Log;

import com.miui.gallery.common.Utils;
import com.miui.gallery.data.DBImage;

class CloudDownloadListController {
    private static CloudDownloadArrayList sMicroDownloadList;
    private static CloudDownloadArrayList sThumbnailDownloadList;

    public synchronized static CloudDownloadArrayList getInstance(int downloadType) {
        CloudDownloadArrayList instance = null;
        switch (downloadType) {
            case 1:
                if (sMicroDownloadList == null) {
                    sMicroDownloadList = new CloudDownloadArrayList(downloadType);
                }
                instance = sMicroDownloadList;
                break;
            case 2:
                if (sThumbnailDownloadList == null) {
                    sThumbnailDownloadList = new CloudDownloadArrayList(downloadType);
                }
                instance = sThumbnailDownloadList;
                break;
            // Any other type reaches Utils.assertTrue(false); if that returns, instance stays
            // null.
            default:
                Utils.assertTrue(false);
        }
        return instance;
    }

    /**
     * Only lists already made by getInstance receive the item. A missing list is not created here,
     * so the image is not queued for that type.
     */
    public static synchronized void addItemToBothList(DBImage dbImage) {
        if (dbImage == null) {
            Log.e("CloudDownloadListController", "add item to both list error, dbImage is null.");
        } else {
            if (sMicroDownloadList != null) {
                sMicroDownloadList.add(dbImage);
            }
            if (sThumbnailDownloadList != null) {
                sThumbnailDownloadList.add(dbImage);
            }
        }
    }
}
