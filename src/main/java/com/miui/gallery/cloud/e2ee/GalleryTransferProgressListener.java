/*
 * Progress listener for SFS transfers that keeps the requesting cloud item and an integer type in
 * public fields set by the constructor.
 */
package com.miui.gallery.cloud.e2ee;

import cn.sybedor.android.kss.transferclient.TransferProgressListener;

import com.miui.gallery.data.remote.RequestCloudItem;

public class GalleryTransferProgressListener implements TransferProgressListener {
    public RequestCloudItem mRequestItem;
    public int mType;
    public GalleryTransferProgressListener(RequestCloudItem requestItem, int type) {
        mRequestItem = requestItem;
        mType = type;
    }

    @Override
    public void onProgress(long current, long total) {
    }
}
