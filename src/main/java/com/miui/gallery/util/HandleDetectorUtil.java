/*
 * Tells whether an input device is a handle: its vendor id must equal one value and its product id
 * must appear in a fixed list, and each false result logs a warning.
 */
package com.miui.gallery.util;

import android.view.InputDevice;

import com.miui.gallery.util.logger.DefaultLogger;

public class HandleDetectorUtil {
    public static boolean isEventFromHandle(InputDevice inputDevice) {
        if (inputDevice == null) {
            DefaultLogger.w("HandleDetectorUtil", "inputDevice null, return");
            return false;
        }
        int vendorId = inputDevice.getVendorId();
        int productId = inputDevice.getProductId();

        // Handle devices share this vendor id
        if (10007 == vendorId) {
            // Linear scan: vendor 10007 with product 20658 matches the second entry and returns
            // true, while product 20612 logs and returns false.
            for (int id : VendorAndProductIds.HANDLE_PRODUCT_ID) {
                if (id == productId) {
                    return true;
                }
            }
        }
        DefaultLogger.w("HandleDetectorUtil", "vendorId: %d , productId: %d , return false", vendorId, productId);
        return false;
    }

    public interface VendorAndProductIds {
        int[] HANDLE_PRODUCT_ID = {20611, 20658, 20717};
    }
}
