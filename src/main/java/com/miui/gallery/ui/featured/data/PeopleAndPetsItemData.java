/*
 * Child item of the people-and-pets type that represents a face or pet group. The constructor sets
 * the group ids, cover id, face region and local id, and the base getters map onto them; the cover
 * path comes from the first base image and the name from the base title. setAlbumGroups and
 * setRetryCount return this, so they can be chained after construction. equals and hashCode rest
 * on the base fields, the album-groups flag, the cover id and the group id.
 */
package com.miui.gallery.ui.featured.data;

import androidx.annotation.NonNull;

import com.miui.gallery.glide.util.FaceRegionRectF;
import com.miui.gallery.ui.featured.base.BaseChildItemData;
import com.miui.gallery.ui.featured.type.MultiItemType;
import com.miui.gallery.util.BaseMiscUtil;

import java.util.Objects;

public class PeopleAndPetsItemData extends BaseChildItemData {
    public String mGroupId;
    public String mGroupServerId;
    public long mCoverId;
    public long localId;
    public boolean isAlbumGroups;
    public boolean isSupportMerge;
    public FaceRegionRectF mFaceRegionRectF;
    /**
     * Starts at 0 and is only stored; nothing in this class increments or compares it.
     */
    public int retryCount = 0;
    public boolean isPet;

    public boolean isPet() {
        return isPet;
    }

    public void setPet(boolean pet) {
        isPet = pet;
    }

    public PeopleAndPetsItemData(String groupId, String groupServerId, long coverId, FaceRegionRectF faceRegionRectF, long localId) {
        this.mGroupId = groupId;
        this.mGroupServerId = groupServerId;
        this.mCoverId = coverId;
        this.mFaceRegionRectF = faceRegionRectF;
        this.localId = localId;
    }

    @Override
    public long getAlbumCoverId() {
        return mCoverId;
    }

    public long getLocalId() {
        return localId;
    }

    @Override
    public String getAlbumCoverPath() {
        // When BaseMiscUtil.isValid rejects images, the path falls back to an empty string instead
        // of null.
        if (BaseMiscUtil.isValid(images)) {
            return images.get(0);
        }
        return "";
    }

    @Override
    public String getAlbumName() {
        return title;
    }

    @Override
    public String getAlbumId() {
        return getGroupId();
    }

    @Override
    public String getServerId() {
        return mGroupServerId;
    }

    public boolean isAlbumGroups() {
        return isAlbumGroups;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public FaceRegionRectF getFaceRegionRectF() {
        return mFaceRegionRectF;
    }

    public PeopleAndPetsItemData setAlbumGroups(boolean albumGroups) {
        isAlbumGroups = albumGroups;
        return this;
    }

    public boolean isSupportMerge() {
        return isSupportMerge;
    }

    public void setSupportMerge(boolean supportMerge) {
        isSupportMerge = supportMerge;
    }

    @Override
    public MultiItemType getItemType() {
        return MultiItemType.PEOPLE_AND_PETS;
    }



    @NonNull
    @Override
    public String toString() {
        return "PeopleAndPetsItemData{" +
                "isAlbumGroups=" + isAlbumGroups +
                ", id=" + id +
                ", images=" + images +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        PeopleAndPetsItemData that = (PeopleAndPetsItemData) o;
        // Server id, local id, the pet and merge flags, the face region and the retry count are
        // left out. So two items for group g1 with cover 5 that differ only in retry count, say 0
        // and 2, compare equal when their base fields match.
        return isAlbumGroups() == that.isAlbumGroups() &&
                mCoverId == that.mCoverId &&
                Objects.equals(mGroupId, that.mGroupId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), isAlbumGroups(), mGroupId, mCoverId);
    }

    public int getRetryCount() {
        return retryCount;
    }

    public PeopleAndPetsItemData setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }
}
