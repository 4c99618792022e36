/*
 * Declares one callback that receives a changed connection status as an int code.
 */
package com.miui.gallery.projection;

public interface DrariRoCastConnectStatusListener {
    void connectStatusChanged(int status);
}
