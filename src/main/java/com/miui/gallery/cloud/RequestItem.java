/*
 * Carries either one local row or a list of other RequestItems through a sync request, together
 * with per-phase retry counters, a retry delay, an upload result, server ids and download
 * progress. The row constructor sets downloadType to 0 and leaves multRequestItems null. The list
 * constructor sets it to 1 and leaves dbCloud null.
 */
package com.miui.gallery.cloud;

import cn.sybedor.kss.KssUpload;

import com.miui.gallery.data.DBCloud;

import java.util.ArrayList;

public class RequestItem {
    public DBCloud dbCloud;
    public ArrayList<RequestItem> multRequestItems;
    /**
     * MoveImageItem raises createRetryTimes after each failed result check and passes it, with
     * needReRequest, to the post call.
     */
    public int createRetryTimes;
    public int commitRetryTimes;
    public int editRetryTimes;
    public int kssRetryTimes;
    public int otherRetryTimes;
    public long retryAfter;
    public boolean needReRequest = false;
    public KssUpload.UploadResult uploadResult;
    public String serverId;
    public String serverIds;
    public int downloadType;
    public float downloadProgress;
    public boolean isDownloading;

    public RequestItem(DBCloud dbItem) {
        dbCloud = dbItem;
        createRetryTimes = 0;
        commitRetryTimes = 0;
        editRetryTimes = 0;
        kssRetryTimes = 0;
        otherRetryTimes = 0;
        retryAfter = 0;
        needReRequest = false;
        uploadResult = null;
        serverId = null;
        serverIds = null;
        downloadType = 0;
        downloadProgress = 0;
    }

    public RequestItem(ArrayList<RequestItem> multRequestItems) {
        this.multRequestItems = multRequestItems;
        createRetryTimes = 0;
        commitRetryTimes = 0;
        editRetryTimes = 0;
        kssRetryTimes = 0;
        otherRetryTimes = 0;
        retryAfter = 0;
        needReRequest = false;
        uploadResult = null;
        serverId = null;
        serverIds = null;
        downloadType = 1;
        downloadProgress = 0;
    }
}
