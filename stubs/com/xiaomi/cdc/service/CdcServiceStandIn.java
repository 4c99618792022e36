package com.xiaomi.cdc.service;

import android.os.Bundle;
import android.util.Pair;

import com.xiaomi.cdc.IXmCdcResponse;
import com.xiaomi.cdc.IXmCdcService;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the system's data collection service ({@code xm.radio.cdc}, {@link IXmCdcService}):
 * keeps each reported event (its id or, for the legacy call, its name, with its data) and accepts
 * it. Asynchronous data requests are refused: what they answer through {@link IXmCdcResponse} is
 * not shown anywhere.
 */
public class CdcServiceStandIn extends IXmCdcService.Stub {
    private final List<Pair<Object, Bundle>> mReports = new ArrayList<>();

    @Override
    public synchronized boolean reportDataToCdc(int eventId, Bundle data) {
        return data != null && mReports.add(Pair.create(eventId, new Bundle(data)));
    }

    @Override
    public synchronized boolean reportDataToCdcLegacy(String eventName, Bundle data) {
        return eventName != null && data != null && mReports.add(Pair.create(eventName, new Bundle(data)));
    }

    @Override
    public boolean requestCdcDataAsync(int msgId, int slotId, IXmCdcResponse response) {
        return false;
    }

    /** The events reported so far: (event id or name, data). */
    public synchronized List<Pair<Object, Bundle>> reports() {
        return new ArrayList<>(mReports);
    }
}
