/*
 * Keep-on remark info whose method type is set to 4 on construction.
 */
package com.miui.gallery.provider.cloudmanager.remark.info;

public class RenameRemarkInfo extends BaseKeepOnRemarkInfo {
    public RenameRemarkInfo() {
        mMethodType = 4;
    }
}
