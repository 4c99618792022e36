/*
 * Remark info for a recovery: method type 8 with the RECOVERY operation type.
 */
package com.miui.gallery.provider.cloudmanager.remark.info;

import com.miui.gallery.provider.cloudmanager.remark.RemarkContract;

public class RecoveryRemarkInfo extends BaseKeepOnRemarkInfo {
    public RecoveryRemarkInfo() {
        mMethodType = 8;
        mOperationType = RemarkContract.RemarkOperationType.RECOVERY.getOperationType();
    }
}
