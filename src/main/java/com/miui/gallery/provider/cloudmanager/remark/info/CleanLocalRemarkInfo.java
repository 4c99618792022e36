/*
 * Remark info with method type -1; the factory assigns its operation type.
 */
package com.miui.gallery.provider.cloudmanager.remark.info;

public class CleanLocalRemarkInfo extends BaseKeepOnRemarkInfo {
    public CleanLocalRemarkInfo() {
        mMethodType = -1;
    }
}
