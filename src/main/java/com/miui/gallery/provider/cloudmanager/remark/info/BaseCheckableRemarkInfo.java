package com.miui.gallery.provider.cloudmanager.remark.info;

import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.provider.cloudmanager.remark.RemarkContract;
import com.miui.gallery.util.logger.DefaultLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A remark's state: the media it is for (its cloud id, the key), the original media (parent cloud id), the trash
 * row, the method and operation that made it, whether it is a copy, and its check values: the two values that its
 * file task works on (buildValues: the source and the target path; the clean-local remark keeps the server id in
 * the first). The check values go into the stored entity as JSON, so a remark read back at the next start
 * (RemarkInfoFactory.converterInfo) carries them again.
 */
public abstract class BaseCheckableRemarkInfo implements IRemarkInfo {
    private static final String TAG = "BaseCheckableRemarkInfo";
    private static final String KEY_FROM = "from";
    private static final String KEY_TARGET = "target";

    protected int mMethodType;
    protected int mOperationType;
    private long mDbId = -1;
    private long mCloudId;
    private long mParentCloudId;
    private long mTrashId;
    private boolean mIsCopy;
    private String mFromPath;
    private String mTargetPath;

    /** The check values as setCheckValues reads them. */
    public String buildValues(String fromPath, String targetPath) {
        JSONObject values = new JSONObject();
        try {
            values.put(KEY_FROM, fromPath);
            values.put(KEY_TARGET, targetPath);
        } catch (JSONException e) {
            DefaultLogger.e(TAG, "buildValues: %s", e);
        }
        return values.toString();
    }

    @Override
    public void setCheckValues(String contentValues) {
        if (contentValues == null) {
            return;
        }
        try {
            JSONObject values = new JSONObject(contentValues);
            mFromPath = values.optString(KEY_FROM, null);
            mTargetPath = values.optString(KEY_TARGET, null);
        } catch (JSONException e) {
            DefaultLogger.e(TAG, "setCheckValues: bad values %s", contentValues);
        }
    }

    @Override
    public long getDbId() {
        return mDbId;
    }

    @Override
    public void setDbId(long id) {
        mDbId = id;
    }

    @Override
    public long getParentCloudId() {
        return mParentCloudId;
    }

    @Override
    public void setParentCloudId(long parentCloudId) {
        mParentCloudId = parentCloudId;
    }

    @Override
    public long getTrashId() {
        return mTrashId;
    }

    @Override
    public void setTrashId(long trashId) {
        mTrashId = trashId;
    }

    @Override
    public long getKey() {
        return mCloudId;
    }

    @Override
    public void setCloudId(long cloudId) {
        mCloudId = cloudId;
    }

    @Override
    public RemarkContract.RemarkOperationType getOperationType() {
        return RemarkContract.RemarkOperationType.fromType(mOperationType);
    }

    public void setOperationType(RemarkContract.RemarkOperationType operationType) {
        mOperationType = operationType.getOperationType();
    }

    @Override
    public String getFromPath() {
        return mFromPath;
    }

    public void setFromPath(String fromPath) {
        mFromPath = fromPath;
    }

    @Override
    public String getTargetPath() {
        return mTargetPath;
    }

    public void setTargetPath(String targetPath) {
        mTargetPath = targetPath;
    }

    @Override
    public int getMethodType() {
        return mMethodType;
    }

    public void setMethod(int methodType) {
        mMethodType = methodType;
    }

    /** A copy keeps its source; purge and clean-local remove the file; the others move it. */
    @Override
    public RemarkContract.RemarkFileOperationType getFileOperationType() {
        switch (getOperationType()) {
            case COPY:
                return RemarkContract.RemarkFileOperationType.COPY;
            case PURGE:
            case CLEAN_LOCAL:
                return RemarkContract.RemarkFileOperationType.PURGE;
            default:
                return RemarkContract.RemarkFileOperationType.MOVE;
        }
    }

    /**
     * The queue serves the lowest level first: a recovery (the user waits for the item to come back), then the
     * moves and copies into albums, then the deletes into the trash, and last the purges and cleanings.
     */
    @Override
    public RemarkContract.RemarkPriority getPriority() {
        switch (getOperationType()) {
            case RECOVERY:
                return RemarkContract.RemarkPriority.LEVEL_0;
            case MOVE:
            case COPY:
                return RemarkContract.RemarkPriority.LEVEL_1;
            case DELETE:
                return RemarkContract.RemarkPriority.LEVEL_2;
            default:
                return RemarkContract.RemarkPriority.LEVEL_3;
        }
    }

    @Override
    public boolean isCopy() {
        return mIsCopy;
    }

    @Override
    public void setIsCopy(boolean isCopy) {
        mIsCopy = isCopy;
    }

    /** The stored form of this remark (its row id is the remark's db id, -1 before the insert). */
    @Override
    public Entity getEntity() {
        MediaRemarkEntity entity = new MediaRemarkEntity();
        entity.setRowId(mDbId);
        entity.mCloudId = mCloudId;
        entity.mMethodType = mMethodType;
        entity.mContentValuesJson = buildValues(mFromPath, mTargetPath);
        entity.mIsCopy = mIsCopy;
        entity.mParentCloudId = mParentCloudId;
        entity.mTrashId = mTrashId;
        return entity;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{cloudId=" + mCloudId + ", parentCloudId=" + mParentCloudId
                + ", trashId=" + mTrashId + ", method=" + mMethodType + ", operation=" + getOperationType()
                + ", copy=" + mIsCopy + ", from=" + mFromPath + ", target=" + mTargetPath + "}";
    }
}
