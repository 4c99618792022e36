package com.miui.base;

import android.os.IInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * Runs the framework host example under Robolectric and prints its output:
 * mvn -o -q test -Dtest=FrameworkHostExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkHostExampleRun {
    /** Publishes a service in Robolectric's service table, where ServiceManager.getService finds it. */
    static final FrameworkHostExample.ServiceHost ROBOLECTRIC_SERVICES = FrameworkHostExampleRun::addService;

    @SuppressWarnings("unchecked")
    static void addService(String name, IInterface service) {
        Class<? extends IInterface> type = null;
        for (Class<?> c : service.getClass().getSuperclass().getInterfaces()) {
            if (IInterface.class.isAssignableFrom(c)) {
                type = (Class<? extends IInterface>) c;
            }
        }
        ShadowServiceManager.addBinderService(name, type, service);
    }

    @Test
    public void run() throws Exception {
        FrameworkHostExample.run(RuntimeEnvironment.getApplication(), ROBOLECTRIC_SERVICES, System.out);
    }
}
