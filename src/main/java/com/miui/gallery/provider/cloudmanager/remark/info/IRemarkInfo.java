/*
 * Contract for one recorded media operation, carrying identifiers, paths, type codes, a priority,
 * a copy flag and check values, plus an Entity form. RemarkInfoFactory compares getKey to pair an
 * old remark with a new one, and reuses that key as the merged remark's cloud id.
 */
package com.miui.gallery.provider.cloudmanager.remark.info;

import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.provider.cloudmanager.remark.RemarkContract;

public interface IRemarkInfo extends ICheckable {
    long getDbId();
    void setDbId(long id);

    long getParentCloudId();
    void setParentCloudId(long parentCloudId);

    long getTrashId();
    void setTrashId(long trashId);

    long getKey();

    RemarkContract.RemarkOperationType getOperationType();
    String getFromPath();
    String getTargetPath();
    int getMethodType();
    RemarkContract.RemarkFileOperationType getFileOperationType();
    RemarkContract.RemarkPriority getPriority();
    boolean isCopy();
    void setIsCopy(boolean isCopy);

    Entity getEntity();

    void setCloudId(long cloudId);
}
