/*
 * Remark info with method type 7; its constructor sets no operation type.
 */
package com.miui.gallery.provider.cloudmanager.remark.info;

public class MoveCloudMediaRemarkInfo extends BaseKeepOnRemarkInfo {

    public MoveCloudMediaRemarkInfo() {
        mMethodType = 7;
    }
}
