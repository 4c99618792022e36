/*
 * Cloud method contract whose default reports that file handling is required.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud;

import com.miui.gallery.provider.cloudmanager.method.IMethod;

public interface ICLoudMethod extends IMethod {

    @Override
    default boolean isNeedFileHandle() {
        return true;
    }
}
