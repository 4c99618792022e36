package com.xiaomi.cdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Pair;

import com.xiaomi.cdc.service.CdcServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CdcManagerTest {

    @Test
    public void reportsReachTheCdcServiceOnceItIsRegistered() {
        Bundle data = new Bundle();
        data.putString("page", "photo");
        CdcManager manager = CdcManager.getDefault();
        assertFalse(manager.reportDataToCdc(7, data));

        CdcServiceStandIn service = new CdcServiceStandIn();
        ShadowServiceManager.addBinderService("xm.radio.cdc", IXmCdcService.class, service);

        assertTrue(manager.reportDataToCdc(7, data));
        assertTrue(manager.reportDataToCdcLegacy("share", data));
        List<Pair<Object, Bundle>> reports = service.reports();
        assertEquals(2, reports.size());
        assertEquals(7, reports.get(0).first);
        assertEquals("photo", reports.get(0).second.getString("page"));
        assertEquals("share", reports.get(1).first);
    }
}
