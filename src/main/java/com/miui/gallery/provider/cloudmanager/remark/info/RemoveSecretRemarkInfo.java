/*
 * Keep-on remark info whose method type is set to 6 on construction.
 */
package com.miui.gallery.provider.cloudmanager.remark.info;

public class RemoveSecretRemarkInfo extends BaseKeepOnRemarkInfo {
    public RemoveSecretRemarkInfo() {
        mMethodType = 6;
    }
}
