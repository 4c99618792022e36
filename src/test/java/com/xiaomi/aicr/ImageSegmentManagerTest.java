/*
 * Checks that the image-segment manager connects through a bound core service. The core service
 * component is mapped to a service object, the manager is built with a connection listener, and
 * idling the main looper delivers the connection. After that the manager reports connected, the
 * listener has seen exactly one OK status, and the cache-path and person-model setup calls both
 * return 0.
 */
package com.xiaomi.aicr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.xiaomi.aicr.access.AiCrCoreServiceStandIn;
import com.xiaomi.aicr.common.AiServiceConnection;
import com.xiaomi.aicr.constant.Constants;
import com.xiaomi.aicr.vision.VisionAttribute;
import com.xiaomi.aicr.vision.imagesegment.ImageSegmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageSegmentManagerTest {

    /** The manager binds the core service, fetches the segment plugin through its proxy and reports OK to the app. */
    @Test
    public void managerConnectsToTheSegmentPlugin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.xiaomi.aicr", "com.xiaomi.aicr.access.AiCrCoreService"), new AiCrCoreServiceStandIn());
        List<Integer> states = new ArrayList<>();
        ImageSegmentManager manager = new ImageSegmentManager(app, new AiServiceConnection() {
            @Override
            public void onServiceConnected(int status) {
                states.add(status);
            }
        });
        // The bind and its callback are posted to the main looper, so the listener is only called
        // once the looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isConnected());
        // The status arrives as the enum's ordinal, so it is compared with OK.ordinal() and not
        // with OK itself.
        assertEquals(List.of(Constants.STATUS_DEFINE.OK.ordinal()), states);
        assertEquals(0, manager.initAlgorithmCachePath());

        assertEquals(0, manager.initPersonModel());
        // The image travels as a descriptor; the manager refuses a request without one.
        assertThrows(NullPointerException.class, () -> manager.segmentByFd(null, new VisionAttribute(false, false)));
        manager.releaseConnect();
    }
}
