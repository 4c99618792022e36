/*
 * Wraps either a face cluster or a people group so both can be sent as album requests through one
 * set of getters. Each getter tests for FaceClusterInfo first, then GroupInfo, and falls back to
 * an empty string or 0 for any other item. The cover getter and the static tag lookup both go
 * through FaceDataManager queries, so they can cost a database read on each call.
 */
package com.miui.gallery.cloud.peopleface.requestitem;

import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.cloud.peopleface.FaceDataManager;
import com.miui.gallery.data.local.DBItem;
import com.miui.gallery.data.remote.RequestItemBase;
import com.miui.gallery.people.group.GroupInfo;

public class RequestPeopleAlbumItem extends RequestItemBase {

    public DBItem mItem;

    public RequestPeopleAlbumItem(int accountHashCode, DBItem item) {
        super(accountHashCode, 0L);
        this.mItem = item;
        init();
    }

    /**
     * For a cluster, the numeric cluster id becomes text, for example 7 becomes "7". A group
     * already keeps its local id as a string.
     */
    public String getAlbumLocalId() {
        if (mItem instanceof FaceClusterInfo) {
            return String.valueOf(((FaceClusterInfo) mItem).getClusterId());
        } else if (mItem instanceof GroupInfo) {
            return ((GroupInfo) mItem).getMLocalId();
        }
        return "";
    }

    /**
     * Stays 0 when the item is neither a cluster nor a group.
     */
    public long getAlbumClientModifyTime() {
        long clientModifyTime = 0;
        if (mItem instanceof FaceClusterInfo) {
            clientModifyTime = ((FaceClusterInfo) mItem).getClientModifyTime();
        } else if (mItem instanceof GroupInfo) {
            clientModifyTime = ((GroupInfo) mItem).getMClientModifyTime();
        }
        return clientModifyTime;
    }
    public int getOperationRecordFlag() {
        int flag = 0;
        if (mItem instanceof FaceClusterInfo) {
            flag = ((FaceClusterInfo) mItem).getOperationRecordFlag();
        } else if (mItem instanceof GroupInfo) {
            flag = ((GroupInfo) mItem).getMOperationRecordFlag();
        }
        return flag;
    }

    public String getAlbumServerId() {
        if (mItem instanceof FaceClusterInfo) {
            return ((FaceClusterInfo) mItem).getServerClusterId();
        } else if (mItem instanceof GroupInfo) {
            return ((GroupInfo) mItem).getMGroupServerId();
        }
        return "";
    }

    /**
     * The two kinds store covers differently. A cluster only knows its cover face id, so the media
     * id is looked up from that face on every call. A group stores the cover media id directly.
     */
    public String getAlbumCoverId() {
        String coverId = "";
        if (mItem instanceof FaceClusterInfo) {
            coverId = String.valueOf(FaceDataManager.queryFaceMediaIdByFaceId(String.valueOf(((FaceClusterInfo) mItem).getCoverFaceId())));
        } else if (mItem instanceof GroupInfo) {
            coverId = ((GroupInfo) mItem).getMGroupCoverMediaId();
        }
        return coverId;
    }

    public String getAlbumName() {
        if (mItem instanceof FaceClusterInfo) {
            return ((FaceClusterInfo) mItem).getFaceName();
        } else if (mItem instanceof GroupInfo) {
            return ((GroupInfo) mItem).getMName();
        }
        return "";
    }

    public String getAlbumId() {
        if (mItem instanceof FaceClusterInfo) {
            return ((FaceClusterInfo) mItem).getId();
        } else if (mItem instanceof GroupInfo) {
            return ((GroupInfo) mItem).getId();
        }
        return "";
    }

    public int getAlbumVisibilityType() {
        if (mItem instanceof FaceClusterInfo) {
            return ((FaceClusterInfo) mItem).getVisibilityType();
        } else if (mItem instanceof GroupInfo) {
            return ((GroupInfo) mItem).getMVisibilityType();
        }
        return 0;
    }

    public int getAlbumLocalFlag() {
        if (mItem instanceof FaceClusterInfo) {
            return ((FaceClusterInfo) mItem).getLocalFlag();
        } else if (mItem instanceof GroupInfo) {
            return ((GroupInfo) mItem).getMLocalFlag();
        }
        return 0;
    }

    /**
     * Always true, so all requests of this type are grouped together whatever album they belong
     * to.
     */
    @Override
    public boolean isInSameAlbum(RequestItemBase requestItem) {
        return true;
    }

    @Override
    public boolean supportMultiRequest() {
        return false;
    }

    @Override
    public int getRequestLimitAGroup() {
        return 50;
    }

    /**
     * Chooses the lookup table from albumType: "PEOPLE_GROUP" queries group tags and "PEOPLE"
     * queries cluster tags. Any other type, including null, returns an empty string, because the
     * constant is the receiver of equals.
     */
    public static String getAlbumServerTAG(String localId, String albumType) {
        String tag = "";
        if ("PEOPLE_GROUP".equals(albumType)) {
            tag = FaceDataManager.queryGroupServerTagByLocalId(localId);
        } else if ("PEOPLE".equals(albumType)) {
            tag = FaceDataManager.queryClusterServerTagByLocalId(localId);
        }
        return tag;
    }
}
