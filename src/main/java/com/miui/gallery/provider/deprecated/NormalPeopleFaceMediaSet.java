package com.miui.gallery.provider.deprecated;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.assistant.model.FaceInfo;
import com.miui.gallery.bus.GalleryPersistEventHelper;
import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.cloud.peopleface.FaceDataManager;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.model.PeopleContactInfo;
import com.miui.gallery.ui.PeopleRenameDialogFragment;
import com.miui.gallery.ui.renameface.FaceAlbumHandlerBase;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.Arrays;
import java.util.List;

/**
 * One person of the people album (a face cluster, {@code groupId}, of people or pets) with the
 * operations on its faces: rename, merge into another person, move faces to another person, set
 * the relation, and remove faces from it. Faces live in the FaceInfo table (their person in
 * {@code groupId}); a person in FaceClusterInfo ({@code clusterId}). A removed face keeps its row
 * with {@link #FACE_FLAG_IGNORED}, one of the flags of a face that no longer counts.
 */
public class NormalPeopleFaceMediaSet implements Parcelable {
    private static final String TAG = "NormalPeopleFaceMediaSet";

    /** The faceFlag of a face that the user took out of its person. */
    public static final int FACE_FLAG_IGNORED = 8;

    private final long mBucketId;
    private final String mServerId;
    private final String mName;
    private final long mGroupId;
    private final int mFaceType;

    public NormalPeopleFaceMediaSet(long bucketId, String serverId, String name) {
        this(bucketId, serverId, name, -1, 0);
    }

    public NormalPeopleFaceMediaSet(long bucketId, String serverId, String name, long groupId, int faceType) {
        mBucketId = bucketId;
        mServerId = serverId;
        mName = name;
        mGroupId = groupId;
        mFaceType = faceType;
    }

    protected NormalPeopleFaceMediaSet(Parcel in) {
        mBucketId = in.readLong();
        mServerId = in.readString();
        mName = in.readString();
        mGroupId = in.readLong();
        mFaceType = in.readInt();
    }

    public long getBucketId() {
        return mBucketId;
    }

    public String getServerId() {
        return mServerId;
    }

    public String getName() {
        return mName;
    }

    public long getGroupId() {
        return mGroupId;
    }

    /** 0 for people, 1 for pets. */
    public int getFaceType() {
        return mFaceType;
    }

    /**
     * Renames this person (types 1 people and 5 pets of the rename dialog) and tells the listener the
     * name it has now.
     */
    public boolean peopleAndPetRename(Activity activity, String name, PeopleContactInfo contactInfo, int type,
                                      PeopleRenameDialogFragment.OnPeopleRenameDoneListener listener) {
        boolean changed = renameCluster(mGroupId, name);
        if (listener != null) {
            listener.onRenameDone(changed ? name : mName, false);
        }
        return changed;
    }

    /**
     * Merges the person {@code from} into the person whose local id (its row, as the merge page
     * lists people) is {@code targetLocalId}: its faces move over, the target takes {@code name},
     * and {@code from} is removed. The listener gets the target's name.
     */
    public static boolean merge(Activity activity, NormalPeopleFaceMediaSet from, String name, PeopleContactInfo contactInfo,
                                long targetLocalId, PeopleRenameDialogFragment.OnPeopleRenameDoneListener listener) {
        boolean merged = false;
        FaceClusterInfo target = targetLocalId < 0 ? null
                : GalleryEntityManager.getInstance().find(FaceClusterInfo.class, targetLocalId);
        long targetGroupId = target == null ? -1 : target.getClusterId();
        if (from != null && targetGroupId >= 0 && from.mGroupId != targetGroupId) {
            ContentValues values = new ContentValues();
            values.put("groupId", targetGroupId);
            FaceDataManager.safeUpdateFace(values, "groupId = ?", new String[]{String.valueOf(from.mGroupId)});
            ContentValues removed = new ContentValues();
            removed.put("localFlag", FaceDataManager.LOCAL_FLAG_REMOVED);
            GalleryEntityManager.getInstance().update(FaceClusterInfo.class, removed, "clusterId = ?",
                    new String[]{String.valueOf(from.mGroupId)});
            merged = TextUtils.isEmpty(name) || renameCluster(targetGroupId, name);
            postUpdate(from.mGroupId);
            postUpdate(targetGroupId);
        }
        DefaultLogger.d(TAG, "merge " + (from == null ? null : from.mGroupId) + " into " + targetGroupId + ": " + merged);
        if (listener != null) {
            listener.onRenameDone(merged ? name : null, false);
        }
        return merged;
    }

    /**
     * Moves the faces of the given media out of the person {@code fromGroupId}: into the chosen
     * person, or, with no person chosen, out of any person (they no longer count).
     */
    public static void doMoveFacesToAnotherWithMediaId(FaceAlbumHandlerBase.FaceFolderItem target, long[] mediaIds,
                                                       long fromGroupId) {
        if (mediaIds == null || mediaIds.length == 0) {
            return;
        }
        StringBuilder placeholders = new StringBuilder();
        String[] args = new String[mediaIds.length + 1];
        args[0] = String.valueOf(fromGroupId);
        for (int i = 0; i < mediaIds.length; i++) {
            placeholders.append(i == 0 ? "?" : ",?");
            args[i + 1] = String.valueOf(mediaIds[i]);
        }
        ContentValues values = new ContentValues();
        if (target == null) {
            values.put("faceFlag", FACE_FLAG_IGNORED);
        } else {
            values.put("groupId", target.getGroupId());
        }
        FaceDataManager.safeUpdateFace(values, "groupId = ? AND mediaId IN (" + placeholders + ")", args);
        postUpdate(fromGroupId);
        if (target != null) {
            postUpdate(target.getGroupId());
        }
    }

    /**
     * Sets the relation of the given people: a system relation value or the user-defined one, whose
     * text is {@code name}. True when a person took it.
     */
    public static boolean moveFaceToRelationGroup(long[] groupIds, String relationValue, String name) {
        if (groupIds == null || groupIds.length == 0) {
            return false;
        }
        int relationType = PeopleContactInfo.getRelationType(relationValue);
        boolean done = false;
        for (long groupId : groupIds) {
            ContentValues values = new ContentValues();
            values.put("relationType", relationType);
            values.put("relationText", relationType == PeopleContactInfo.Relation.userDefine.getRelationType() ? name : null);
            done |= GalleryEntityManager.getInstance().update(FaceClusterInfo.class, values, "clusterId = ?",
                    new String[]{String.valueOf(groupId)}) > 0;
        }
        return done;
    }

    /**
     * Takes the given faces out of their people. {@code notify} posts the update of each person
     * that lost a face.
     */
    public static int ignoreFaces(long[] faceIds, boolean notify) {
        if (faceIds == null || faceIds.length == 0) {
            return 0;
        }
        int count = 0;
        for (long faceId : faceIds) {
            List<FaceInfo> faces = GalleryEntityManager.getInstance().query(FaceInfo.class, "faceId = ?",
                    new String[]{String.valueOf(faceId)});
            ContentValues values = new ContentValues();
            values.put("faceFlag", FACE_FLAG_IGNORED);
            count += FaceDataManager.safeUpdateFace(values, "faceId = ?", new String[]{String.valueOf(faceId)});
            if (notify && faces != null) {
                for (FaceInfo face : faces) {
                    postUpdate(face.getGroupId());
                }
            }
        }
        DefaultLogger.d(TAG, "ignoreFaces " + Arrays.toString(faceIds) + ": " + count);
        return count;
    }

    private static boolean renameCluster(long groupId, String name) {
        ContentValues values = new ContentValues();
        values.put("faceName", name);
        boolean renamed = GalleryEntityManager.getInstance().update(FaceClusterInfo.class, values, "clusterId = ?",
                new String[]{String.valueOf(groupId)}) > 0;
        if (renamed) {
            postUpdate(groupId);
        }
        return renamed;
    }

    private static void postUpdate(long groupId) {
        GalleryPersistEventHelper.postPeoplePetGroupCollectionUpdateEvent(String.valueOf(groupId),
                IGalleryEventContract.Module.PEOPLE);
        GalleryApp.sGetAndroidContext().getContentResolver().notifyChange(
                com.miui.gallery.provider.GalleryContract.FaceInfo.FACE_INFO_URI, null, false);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mBucketId);
        dest.writeString(mServerId);
        dest.writeString(mName);
        dest.writeLong(mGroupId);
        dest.writeInt(mFaceType);
    }

    public static final Creator<NormalPeopleFaceMediaSet> CREATOR = new Creator<NormalPeopleFaceMediaSet>() {
        @Override
        public NormalPeopleFaceMediaSet createFromParcel(Parcel in) {
            return new NormalPeopleFaceMediaSet(in);
        }

        @Override
        public NormalPeopleFaceMediaSet[] newArray(int size) {
            return new NormalPeopleFaceMediaSet[size];
        }
    };
}
