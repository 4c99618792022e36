/*
 * Holds one cloud media row's fields, filled through setters, and works out from them whether the
 * item should be dropped from the set it belongs to. shouldRemoveMember ORs six checks, each a
 * test on the local flag, the server status or the local group id. The Contract projection lists
 * the columns a caller queries for such a row. toString serialises the whole holder through
 * GsonUtils.
 */
package com.miui.gallery.bus.persist.observer;

import com.miui.gallery.util.GsonUtils;

public class CloudEventDbData {
    public String mSha1;
    public long mCloudId;
    public String mCloudServerId;
    public long mLocalImageId;
    public long mLocalGroupId;
    public int mLocalFlag;
    public String mServerStatus;
    public String mFilePath;

    public long getCloudId() { return mCloudId; }
    public String getCloudServerId() { return mCloudServerId; }
    public long getLocalImageId() { return mLocalImageId; }
    public String getServerStatus() { return mServerStatus; }
    public long getLocalGroupId() { return mLocalGroupId; }
    public void setSha1(String sha1) {
        this.mSha1 = sha1;
    }
    public String getSha1(){
        return mSha1;
    }

    public void setCloudId(long cloudId) {
        this.mCloudId = cloudId;
    }

    public void setCloudServerId(String mCloudServerId) {
        this.mCloudServerId = mCloudServerId;
    }

    public void setLocalImageId(long mLocalImageId) {
        this.mLocalImageId = mLocalImageId;
    }

    public void setLocalFlag(int localFlag) {
        this.mLocalFlag = localFlag;
    }

    public void setServerStatus(String serverStatus) {
        this.mServerStatus = serverStatus;
    }

    public void setLocalGroupId(long localGroupId) {
        this.mLocalGroupId = localGroupId;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public boolean isSecretItem() {
        return mLocalGroupId == -1000L;
    }

    public boolean isMoveFrom() {
        return mLocalFlag == 11;
    }

    /**
     * A local flag of 2 is enough on its own, but a server status of "deleted" counts only when
     * the local flag is 0. For example, flag 11 with status "deleted" fails here yet still matches
     * isMoveFrom.
     */
    public boolean isDeletedToTrash() {
        return mLocalFlag == 2
                || (mLocalFlag == 0 && "deleted".equals(mServerStatus));
    }

    public boolean isCloudPurged() {
        return "toBePurged".equals(mServerStatus)
                || "purged".equals(mServerStatus);
    }

    public boolean isGlobalCleanLocal() {
        return "cleanLocal".equals(mServerStatus);
    }

    public boolean isNotUse() {
        return mLocalFlag == 15;
    }

    /**
     * Evaluation stops at the first true check. Example: flag 0, status "cleanLocal", group 5
     * fails the trash, secret, purged, not-use and move checks, then matches isGlobalCleanLocal,
     * so the result is true.
     */
    public boolean shouldRemoveMember() {
        return isDeletedToTrash() || isSecretItem() || isCloudPurged() || isNotUse() || isMoveFrom()|| isGlobalCleanLocal();
    }

    @Override
    public String toString() {
        return GsonUtils.toString(this);
    }

    public interface Contract {
        /**
         * Ten columns, while the holder has a single mFilePath field for the three file columns,
         * so whoever reads a cursor with this projection chooses what to pass to setFilePath.
         */
        String[] PROJECTION = new String[]{
                "_id",
                "serverId",
                "localFlag",
                "serverStatus",
                "localGroupId",
                "localImageId",
                "localFile",
                "thumbnailFile",
                "microthumbfile",
                "sha1"
        };
    }
}
