package com.xiaomi.e2ee.stat;

import com.xiaomi.e2ee.E2EEException;

/**
 * Receives the library's error events (MiCloudE2EEEventStatInjector) for the app's statistics.
 */
public interface IMiCloudE2EEEventStatCallback {
    void onDecodeDataErrorEvent(E2EEException e);
}
