/*
 * Remark info for a delete: method type 3 with the DELETE operation type.
 */
package com.miui.gallery.provider.cloudmanager.remark.info;

import com.miui.gallery.provider.cloudmanager.remark.RemarkContract;

public class DeleteRemarkInfo extends BaseKeepOnRemarkInfo {
    public DeleteRemarkInfo() {
        mMethodType = 3;
        mOperationType = RemarkContract.RemarkOperationType.DELETE.getOperationType();
    }
}
