/*
 * Wraps either a face bean or a group bean as a request item. Each accessor checks the wrapped
 * item's runtime type and reads the matching field, and an item of any other type yields an empty
 * string or 0 instead of failing.
 */
package com.miui.gallery.cloud.peopleface.requestitem;

import android.text.TextUtils;

import com.miui.gallery.cloud.peopleface.bean.FaceImageBean;
import com.miui.gallery.cloud.peopleface.bean.GroupImageBean;
import com.miui.gallery.data.local.DBItem;
import com.miui.gallery.data.remote.RequestItemBase;

public class RequestFaceImageItem extends RequestItemBase {

    public DBItem item;

    public RequestFaceImageItem(int userId, DBItem item) {
        super(userId, 0L);
        this.item = item;
        init();
    }

    @Override
    public boolean isInSameAlbum(RequestItemBase requestItem) {
        // Throws ClassCastException if the other request is not a RequestFaceImageItem.
        RequestFaceImageItem faceImageItem = (RequestFaceImageItem) requestItem;

        // Group ids are compared only between two beans of the same kind. TextUtils.equals treats
        // two null group ids as equal.
        if (item instanceof FaceImageBean && faceImageItem.item instanceof FaceImageBean) {
            return TextUtils.equals(((FaceImageBean) item).mGroupId, ((FaceImageBean) faceImageItem.item).mGroupId);
        } else if (item instanceof GroupImageBean && faceImageItem.item instanceof GroupImageBean) {
            return TextUtils.equals(((GroupImageBean) item).mGroupId, ((GroupImageBean) faceImageItem.item).mGroupId);
        }

        // Mixed kinds, or items of neither kind, are treated as the same album.
        return true;
    }

    /**
     * May return null when the bean's own group id is null; the empty string only covers unknown
     * item types.
     */
    public String getGroupId() {
        if (item instanceof FaceImageBean) {
            return ((FaceImageBean) item).mGroupId;
        } else if (item instanceof GroupImageBean) {
            return ((GroupImageBean) item).mGroupId;
        }
        return "";
    }

    /**
     * Only face beans carry a cluster server id, so a group bean also yields an empty string.
     */
    public String getFaceClusterServerId() {
        if (item instanceof FaceImageBean) {
            return ((FaceImageBean) item).mServerClusterId;
        }
        return "";
    }

    public String getServerId() {
        if (item instanceof FaceImageBean) {
            return ((FaceImageBean) item).mServerId;
        } else if (item instanceof GroupImageBean) {
            return ((GroupImageBean) item).mServerId;
        }
        return "";
    }

    public int getLocalFlag() {
        if (item instanceof FaceImageBean) {
            return ((FaceImageBean) item).mLocalFlag;
        } else if (item instanceof GroupImageBean) {
            return ((GroupImageBean) item).mLocalFlag;
        }
        return 0;
    }

    @Override
    public int getRequestLimitAGroup() {
        return 50;
    }

    @Override
    public boolean supportMultiRequest() {
        return false;
    }
}
