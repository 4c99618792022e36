/*
 * Passes each non-null decode error from end-to-end encryption to gallery statistics as its string
 * form.
 */
package com.miui.gallery.cloud.e2ee;

import com.xiaomi.e2ee.E2EEException;
import com.xiaomi.e2ee.stat.IMiCloudE2EEEventStatCallback;

public class CloudGalleryE2EEEventStatCallback implements IMiCloudE2EEEventStatCallback {
    @Override
    public void onDecodeDataErrorEvent(E2EEException e) {
        if (e == null) {
            return;
        }
        GalleryE2eeStatHelper.trackE2eeDecodeError(e.toString());
    }
}
