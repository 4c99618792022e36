/*
 * Remark info for a move: method type 1 with the MOVE operation type.
 */
package com.miui.gallery.provider.cloudmanager.remark.info;

import com.miui.gallery.provider.cloudmanager.remark.RemarkContract;

public class MoveRemarkInfo extends BaseKeepOnRemarkInfo {

    public MoveRemarkInfo() {
        mMethodType = 1;
        mOperationType = RemarkContract.RemarkOperationType.MOVE.getOperationType();
    }
}
