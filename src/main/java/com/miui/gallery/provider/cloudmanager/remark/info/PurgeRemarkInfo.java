/*
 * Remark info for a purge: method type 9 with the PURGE operation type.
 */
package com.miui.gallery.provider.cloudmanager.remark.info;

import com.miui.gallery.provider.cloudmanager.remark.RemarkContract;

public class PurgeRemarkInfo extends BaseKeepOnRemarkInfo {
    public PurgeRemarkInfo() {
        mMethodType = 9;
        mOperationType = RemarkContract.RemarkOperationType.PURGE.getOperationType();
    }
}
