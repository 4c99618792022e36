/*
 * Remark info with method type 5; its constructor sets no operation type.
 */
package com.miui.gallery.provider.cloudmanager.remark.info;

public class EditDateTimeRemarkInfo extends BaseKeepOnRemarkInfo {

    public EditDateTimeRemarkInfo() {
        mMethodType = 5;
    }
}
