/*
 * Maps one face or pet cluster record between memory and a database row. Its fields hold the
 * cluster's center nodes, naming and relation data, cover, sync and local flags, server id,
 * timestamps and type. getTableColumns declares the schema, onConvertToContents writes a row, and
 * onInitFromCursor or the static fromCursor reads one back. The same column names link all three.
 * The cluster center is kept in a TEXT column and passes through ClusterCenterCompressUtil in both
 * directions, keyed by the cluster id. On read, the clusterCenter, mergeFlag, operationFlag and
 * clusterType columns are optional: a projection without them leaves those fields as they were.
 */
package com.miui.gallery.assistant.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.dao.base.TableColumn;
import com.miui.gallery.data.local.DBItem;
import com.xiaomi.facecluster.FaceCluster;

import java.util.ArrayList;
import java.util.List;

/**
 * Field values reach the database only through onConvertToContents, so a new field needs a column
 * here, a put there and a read in both cursor readers.
 */
public class FaceClusterInfo extends Entity implements DBItem {
    /**
     * Besides identifying the cluster, this id is passed to ClusterCenterCompressUtil whenever the
     * center is encoded or decoded.
     */
    public long mClusterId;
    /**
     * May be null; getScore treats null as zero faces.
     */
    public FaceCluster.FaceSubClusterNode[] mClusterCenter;
    /**
     * Has no setter, so it changes only when read from a cursor; every constructor starts it at 0.
     */
    public int mVersion;
    public int mRelationType;
    public String mFaceName;
    public String mPeopleContactJsonInfo;
    public String mRelationText;
    public long mCoverServerId;
    public long mCoverFaceId;
    public int mSyncFlag; // 操作标记
    public int mLocalFlag; // 该分组在本地的状态
    public String mExtras;
    public int mMergeFlag;
    public String mSimilarityJson;
    /**
     * Kept as a string, unlike the numeric local mClusterId.
     */
    public String mServerClusterId;
    public int mOperationRecordFlag;
    public long mModifyTime;
    public long mClientModifyTime;
    public int mVisibilityType; //人物是否可见
    public long mETag;
    public int mOpSource; //更新云端数据OpSrc
    /**
     * The value "PET" marks a pet cluster for isPetCluster; anything else, including null, does
     * not.
     */
    public String mClusterType;

    /**
     * Every field except mVersion keeps Java's default of 0 or null; fromCursor starts from this
     * and fills in the rest.
     */
    public FaceClusterInfo() {
        this.mVersion = 0;
    }

    /**
     * Fills the long constructor with empty strings for name, contact JSON and relation text, and
     * zeros for relation type, cover ids and flags.
     */
    public FaceClusterInfo(long clusterId, FaceCluster.FaceSubClusterNode[] clusterCenter) {
        this(clusterId, clusterCenter, 0, "", "",
                "", 0, 0, 0, 0, 0);
    }

    /**
     * Note the order: coverServerId comes before the flags and coverFaceId comes last. Extras,
     * similarity JSON, server id, timestamps, eTag, visibility, opSource and cluster type stay
     * null or 0.
     */
    public FaceClusterInfo(long clusterId, FaceCluster.FaceSubClusterNode[] clusterCenter, int relationType, String faceName, String peopleContactJsonInfo,
                           String relationText, long coverServerId, int syncFlag, int localFlag, int mergeFlag, long coverFaceId) {
        this.mClusterId = clusterId;
        this.mClusterCenter = clusterCenter;
        this.mVersion = 0;
        this.mRelationType = relationType;
        this.mFaceName = faceName;
        this.mPeopleContactJsonInfo = peopleContactJsonInfo;
        this.mRelationText = relationText;
        this.mCoverServerId = coverServerId;
        this.mSyncFlag = syncFlag;
        this.mLocalFlag = localFlag;
        this.mMergeFlag = mergeFlag;
        this.mCoverFaceId = coverFaceId;
    }

    @Override
    public String getId() {
        // Returns the row id inherited as mId, not mClusterId; an mId of 42 yields "42".
        return String.valueOf(mId);
    }

    public long getClusterId() {
        return mClusterId;
    }

    public void setClusterId(long clusterId) {
        this.mClusterId = clusterId;
    }

    public int getOperationRecordFlag() {
        return mOperationRecordFlag;
    }

    public String getClusterType() {
        return mClusterType;
    }

    public void setClusterType(String clusterType) {
        this.mClusterType = clusterType;
    }

    public void setOperationRecordFlag(int operationRecordFlag) {
        this.mOperationRecordFlag = operationRecordFlag;
    }

    public FaceCluster.FaceSubClusterNode[] getClusterCenter() {
        return mClusterCenter;
    }

    public void setClusterCenter(FaceCluster.FaceSubClusterNode[] clusterCenter) {
        this.mClusterCenter = clusterCenter;
    }

    public int getVersion() {
        return mVersion;
    }

    public int getRelationType() {
        return mRelationType;
    }

    public void setRelationType(int relationType) {
        this.mRelationType = relationType;
    }

    public String getFaceName() {
        return mFaceName;
    }

    public void setFaceName(String faceName) {
        this.mFaceName = faceName;
    }

    public String getPeopleContactJsonInfo() {
        return mPeopleContactJsonInfo;
    }

    public void setPeopleContactJsonInfo(String peopleContactJsonInfo) {
        this.mPeopleContactJsonInfo = peopleContactJsonInfo;
    }

    public String getRelationText() {
        return mRelationText;
    }

    public void setRelationText(String relationText) {
        this.mRelationText = relationText;
    }

    public long getCoverServerId() {
        return mCoverServerId;
    }

    public void setCoverServerId(long coverServerId) {
        this.mCoverServerId = coverServerId;
    }

    public long getCoverFaceId() {
        return mCoverFaceId;
    }

    public void setCoverFaceId(long coverFaceId) {
        this.mCoverFaceId = coverFaceId;
    }

    public int getSyncFlag() {
        return mSyncFlag;
    }

    public void setSyncFlag(int syncFlag) {
        this.mSyncFlag = syncFlag;
    }

    public int getLocalFlag() {
        return mLocalFlag;
    }

    public void setLocalFlag(int localFlag) {
        this.mLocalFlag = localFlag;
    }

    public String getSimilarityJson() {
        return mSimilarityJson;
    }

    public void setSimilarityJson(String similarityJson) {
        this.mSimilarityJson = similarityJson;
    }

    public String getExtras() {
        return mExtras;
    }

    public void setExtras(String extras) {
        this.mExtras = extras;
    }

    public String getServerClusterId() {
        return mServerClusterId;
    }

    public void setServerClusterId(String serverClusterId) {
        this.mServerClusterId = serverClusterId;
    }

    public long getClientModifyTime() {
        return mClientModifyTime;
    }

    public long getModifyTime() {
        return mModifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.mModifyTime = modifyTime;
    }

    public int getVisibilityType() {
        return mVisibilityType;
    }

    /**
     * Sums cluster_num over the center nodes, so nodes with 3 and 5 give a score of 8; a null
     * center gives 0.
     */
    public int getScore() {
        int facesCount = 0;
        if (mClusterCenter != null) {
            for (FaceCluster.FaceSubClusterNode node : mClusterCenter) {
                facesCount += node.cluster_num;
            }
        }
        return facesCount;
    }

    public long getETag() {
        return mETag;
    }

    public int getOpSource() {
        return mOpSource;
    }

    public void setOpSource(int opSource) {
        mOpSource = opSource;
    }

    public boolean isPetCluster(){
        // TextUtils.equals handles null, so an unset type simply returns false.
        return TextUtils.equals(mClusterType, "PET");
    }

    @Override
    public List<TableColumn> getTableColumns() {
        // These names must match the keys used in onConvertToContents and both cursor readers; the
        // operationFlag column is backed by mOperationRecordFlag.
        List<TableColumn> columnList = new ArrayList<>();
        addColumn(columnList, "clusterId", "INTEGER");
        addColumn(columnList, "clusterCenter", "TEXT");
        addColumn(columnList, "version", "INTEGER");
        addColumn(columnList, "relationType", "INTEGER");
        addColumn(columnList, "faceName", "TEXT");
        addColumn(columnList, "peopleContactJsonInfo", "TEXT");
        addColumn(columnList, "relationText", "TEXT");
        addColumn(columnList, "coverFaceId", "INTEGER");
        addColumn(columnList, "similarityJson", "TEXT");
        addColumn(columnList, "syncFlag", "INTEGER");
        addColumn(columnList, "localFlag", "INTEGER");
        addColumn(columnList, "mergeFlag", "INTEGER");
        addColumn(columnList, "extras", "TEXT");
        addColumn(columnList, "serverClusterId", "TEXT");
        addColumn(columnList, "modifyTime", "TEXT");
        addColumn(columnList, "clientModifyTime", "INTEGER");
        addColumn(columnList, "visibilityType", "INTEGER");
        addColumn(columnList, "eTag", "INTEGER");
        addColumn(columnList, "opSource", "INTEGER");
        addColumn(columnList, "coverServerId", "INTEGER");
        addColumn(columnList, "operationFlag", "INTEGER");
        addColumn(columnList, "clusterType", "TEXT");
        return columnList;
    }

    @Override
    public void onInitFromCursor(Cursor cursor) {
        // clusterId is read first because decoding the center needs it.
        mClusterId = getLong(cursor, "clusterId");
        // Runs only when the projection has the column. An empty value is still handed to the util
        // here, whereas fromCursor turns it into null.
        if (cursor.getColumnIndex("clusterCenter") != -1) {
            mClusterCenter = ClusterCenterCompressUtil.Companion.formatClusterCenter(mClusterId, getStringDefault(cursor, "clusterCenter", ""));
        }
        mVersion = getInt(cursor, "version");
        mRelationType = getInt(cursor, "relationType");
        mFaceName = getString(cursor, "faceName");
        mPeopleContactJsonInfo = getString(cursor, "peopleContactJsonInfo");
        mRelationText = getString(cursor, "relationText");
        mCoverServerId = getLong(cursor, "coverServerId");
        mSyncFlag = getInt(cursor, "syncFlag");
        mLocalFlag = getInt(cursor, "localFlag");
        mExtras = getString(cursor, "extras");
        mSimilarityJson = getString(cursor, "similarityJson");
        mServerClusterId = getString(cursor, "serverClusterId");
        mModifyTime = getLong(cursor, "modifyTime");
        mClientModifyTime = getLong(cursor, "clientModifyTime");
        // Optional column; if it is absent, mMergeFlag keeps its current value.
        if (cursor.getColumnIndex("mergeFlag") != -1) {
            mMergeFlag = getInt(cursor, "mergeFlag");
        }
        mVisibilityType = getInt(cursor, "visibilityType");
        mETag = getLong(cursor, "eTag");
        mOpSource = getInt(cursor, "opSource");
        mCoverFaceId = getLong(cursor, "coverFaceId");
        // Optional column stored under a name that differs from the field name.
        if (cursor.getColumnIndex("operationFlag") != -1) {
            mOperationRecordFlag = getInt(cursor, "operationFlag");
        }
        // Optional column; if it is absent, the type stays as it was, so isPetCluster may return
        // false.
        if (cursor.getColumnIndex("clusterType") != -1) {
            mClusterType = getString(cursor, "clusterType");
        }
    }

    @Override
    public void onConvertToContents(ContentValues values) {
        values.put("clusterId", mClusterId);
        // The center nodes are first turned into a string, and getShouldSaveClusterCenter, given
        // the cluster id, decides what is stored.
        values.put("clusterCenter", ClusterCenterCompressUtil.Companion.getShouldSaveClusterCenter(mClusterId, ClusterCenterCompressUtil.Companion.convertFaceClusterToString(mClusterCenter)));
        values.put("version", mVersion);
        values.put("relationType", mRelationType);
        values.put("faceName", mFaceName);
        values.put("peopleContactJsonInfo", mPeopleContactJsonInfo);
        values.put("relationText", mRelationText);
        values.put("coverServerId", mCoverServerId);
        values.put("syncFlag", mSyncFlag);
        values.put("localFlag", mLocalFlag);
        values.put("mergeFlag", mMergeFlag);
        values.put("extras", mExtras);
        values.put("similarityJson", mSimilarityJson);
        values.put("serverClusterId", mServerClusterId);
        values.put("modifyTime", mModifyTime);
        values.put("clientModifyTime", mClientModifyTime);
        values.put("visibilityType", mVisibilityType);
        values.put("eTag", mETag);
        values.put("opSource", mOpSource);
        values.put("coverFaceId", mCoverFaceId);
        // The field is mOperationRecordFlag, but the column name is operationFlag.
        values.put("operationFlag", mOperationRecordFlag);
        values.put("clusterType", mClusterType);
    }

    /**
     * Reads the cursor's current row without moving it and returns null for a null or closed
     * cursor. Unlike onInitFromCursor, it also copies the _id column into mId.
     */
    public static FaceClusterInfo fromCursor(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return null;
        }

        FaceClusterInfo clusterInfo = new FaceClusterInfo();
        clusterInfo.mId = getLong(cursor, "_id");
        clusterInfo.mClusterId = getLong(cursor, "clusterId");
        if (cursor.getColumnIndex("clusterCenter") != -1) {
            String clusterCenterJson = getStringDefault(cursor, "clusterCenter", "");
            // An empty value or the literal "null", in any case, means no center and gives null,
            // so only real content reaches the decoder.
            if (!TextUtils.isEmpty(clusterCenterJson) && !"null".equalsIgnoreCase(clusterCenterJson)) {
                clusterInfo.mClusterCenter = ClusterCenterCompressUtil.Companion.formatClusterCenter(clusterInfo.mClusterId, clusterCenterJson);
            } else {
                clusterInfo.mClusterCenter = null;
            }
        }
        clusterInfo.mVersion = getInt(cursor, "version");
        clusterInfo.mRelationType = getInt(cursor, "relationType");
        clusterInfo.mFaceName = getString(cursor, "faceName");
        clusterInfo.mPeopleContactJsonInfo = getString(cursor, "peopleContactJsonInfo");
        clusterInfo.mRelationText = getString(cursor, "relationText");
        clusterInfo.mCoverServerId = getLong(cursor, "coverServerId");
        clusterInfo.mSyncFlag = getInt(cursor, "syncFlag");
        clusterInfo.mLocalFlag = getInt(cursor, "localFlag");
        // Same optional-column guard as in onInitFromCursor; missing columns leave the
        // default-constructor value of 0.
        if (cursor.getColumnIndex("mergeFlag") != -1) {
            clusterInfo.mMergeFlag = getInt(cursor, "mergeFlag");
        }
        clusterInfo.mCoverFaceId = getLong(cursor, "coverFaceId");
        clusterInfo.mSimilarityJson = getString(cursor, "similarityJson");
        clusterInfo.mExtras = getString(cursor, "extras");
        clusterInfo.mServerClusterId = getString(cursor, "serverClusterId");
        clusterInfo.mModifyTime = getLong(cursor, "modifyTime");
        clusterInfo.mClientModifyTime = getLong(cursor, "clientModifyTime");
        clusterInfo.mVisibilityType = getInt(cursor, "visibilityType");
        clusterInfo.mETag = getLong(cursor, "eTag");
        clusterInfo.mOpSource = getInt(cursor, "opSource");
        if (cursor.getColumnIndex("operationFlag") != -1) {
            clusterInfo.mOperationRecordFlag = getInt(cursor, "operationFlag");
        }
        // If the projection lacks clusterType, the type stays null and the record is not treated
        // as a pet cluster.
        if (cursor.getColumnIndex("clusterType") != -1) {
            clusterInfo.mClusterType = getString(cursor, "clusterType");
        }
        return clusterInfo;
    }

}
