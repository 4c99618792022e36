/*
 * Remark info for a copy: method type 2, the COPY operation, and the copy flag set on
 * construction.
 */
package com.miui.gallery.provider.cloudmanager.remark.info;

import com.miui.gallery.provider.cloudmanager.remark.RemarkContract;

public class CopyRemarkInfo extends BaseKeepOnRemarkInfo {

    public CopyRemarkInfo() {
        mMethodType = 2;
        mOperationType = RemarkContract.RemarkOperationType.COPY.getOperationType();
        setIsCopy(true);
    }
}
