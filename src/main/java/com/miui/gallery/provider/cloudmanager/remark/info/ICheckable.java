/*
 * Receives a check-values string; the factory passes stored JSON or buildValues output.
 */
package com.miui.gallery.provider.cloudmanager.remark.info;

public interface ICheckable {
    void setCheckValues(String contentValues);
}
