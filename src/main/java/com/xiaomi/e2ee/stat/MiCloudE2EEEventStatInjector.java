/*
 * Process-wide holder for an optional statistics callback. Decode errors are forwarded to it once
 * init has set one, and are silently dropped before that.
 */
package com.xiaomi.e2ee.stat;

import com.xiaomi.e2ee.E2EEException;

public class MiCloudE2EEEventStatInjector
{
    public static final MiCloudE2EEEventStatInjector instance = new MiCloudE2EEEventStatInjector();
    public IMiCloudE2EEEventStatCallback mIMiCloudE2EEEVentStatCallback;

    public static MiCloudE2EEEventStatInjector getInstance()
    {
        return instance;
    }

    public void init(IMiCloudE2EEEventStatCallback iMiCloudE2EEEVentStatCallback)
    {
        this.mIMiCloudE2EEEVentStatCallback = iMiCloudE2EEEVentStatCallback;
    }

    public void addDecodeDataErrorEvent(E2EEException exception)
    {
        if (mIMiCloudE2EEEVentStatCallback != null)
        {
            mIMiCloudE2EEEVentStatCallback.onDecodeDataErrorEvent(exception);
        }
    }
}
