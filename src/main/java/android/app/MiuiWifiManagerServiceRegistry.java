/*
 * Registers client-side manager factories for several wifi and Wi-Fi P2P system services with
 * SystemServiceRegistry. Each register method pairs a service name with a manager class and a
 * CachedServiceFetcher. That fetcher's createService looks up the binder of the same name in
 * ServiceManager, wraps it in the matching AIDL interface and builds the manager. Every
 * registration goes through the reflective registerService helper, and a reflective failure there
 * surfaces as an IllegalStateException.
 */
package android.app;

import android.net.wifi.AmlMiuiWifiManager;
import android.net.wifi.AmlSlaveWifiManager;
import android.net.wifi.IAmlMiuiWifiManager;
import android.net.wifi.IAmlSlaveWifiManager;
import android.net.wifi.IMiuiWifiManager;
import android.net.wifi.IMultiWifiP2pManager;
import android.net.wifi.ISlaveWifiManager;
import android.net.wifi.ISlaveWifiP2pManager;
import android.net.wifi.MiuiWifiManager;
import android.net.wifi.MultiWifiP2pManager;
import android.net.wifi.SlaveWifiManager;
import android.net.wifi.SlaveWifiP2pManager;
import android.os.IBinder;
import android.os.ServiceManager;

class MiuiWifiManagerServiceRegistry extends MiuiWifiManagerServiceRegistryStub {
    MiuiWifiManagerServiceRegistry() {
    }

    /** SystemServiceRegistry.registerService is private in the stock framework: reached by reflection. */
    private static <T> void registerService(String serviceName, Class<T> serviceClass,
            SystemServiceRegistry.ServiceFetcher<T> serviceFetcher) {
        try {
            java.lang.reflect.Method register = SystemServiceRegistry.class.getDeclaredMethod("registerService",
                    String.class, Class.class, SystemServiceRegistry.ServiceFetcher.class);
            register.setAccessible(true);
            // The null receiver works because the target is static.
            register.invoke(null, serviceName, serviceClass, serviceFetcher);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void registerMiuiWifiManagerService() {
        // Registered under the same name that createService looks up in ServiceManager.
        registerService("MiuiWifiService", MiuiWifiManager.class, new SystemServiceRegistry.CachedServiceFetcher<MiuiWifiManager>() {
            @Override
            public MiuiWifiManager createService(ContextImpl ctx) {
                IBinder b = ServiceManager.getService("MiuiWifiService");
                // If that binder service is not published, createService returns null, so the
                // caller gets no manager rather than one built around a null binder.
                if (b == null) {
                    return null;
                }
                IMiuiWifiManager service = IMiuiWifiManager.Stub.asInterface(b);
                return new MiuiWifiManager(service);
            }
        });
        // Runs only if the first registration did not throw, since an IllegalStateException ends
        // this method early.
        registerService("AmlMiuiWifiService", AmlMiuiWifiManager.class, new SystemServiceRegistry.CachedServiceFetcher<AmlMiuiWifiManager>() {
            @Override
            public AmlMiuiWifiManager createService(ContextImpl ctx) {
                IBinder b = ServiceManager.getService("AmlMiuiWifiService");
                if (b == null) {
                    return null;
                }
                IAmlMiuiWifiManager service = IAmlMiuiWifiManager.Stub.asInterface(b);
                return new AmlMiuiWifiManager(service);
            }
        });
    }

    @Override
    public void registerSlaveWifiManagerService() {
        registerService("SlaveWifiService", SlaveWifiManager.class, new SystemServiceRegistry.CachedServiceFetcher<SlaveWifiManager>() {
            @Override
            public SlaveWifiManager createService(ContextImpl ctx) {
                IBinder b = ServiceManager.getService("SlaveWifiService");
                if (b == null) {
                    return null;
                }
                ISlaveWifiManager service = ISlaveWifiManager.Stub.asInterface(b);
                // Only this manager also receives the requesting context; the others take just the
                // interface.
                return new SlaveWifiManager(ctx, service);
            }
        });
        registerService("AmlSlaveWifiService", AmlSlaveWifiManager.class, new SystemServiceRegistry.CachedServiceFetcher<AmlSlaveWifiManager>() {
            @Override
            public AmlSlaveWifiManager createService(ContextImpl ctx) {
                IBinder b = ServiceManager.getService("AmlSlaveWifiService");
                if (b == null) {
                    return null;
                }
                IAmlSlaveWifiManager service = IAmlSlaveWifiManager.Stub.asInterface(b);
                return new AmlSlaveWifiManager(service);
            }
        });
    }

    @Override
    public void registerSlaveWifiP2pManagerService() {
        // Same lookup, wrap and build steps, for a single P2P service name.
        registerService("SlaveWifiP2pService", SlaveWifiP2pManager.class, new SystemServiceRegistry.CachedServiceFetcher<SlaveWifiP2pManager>() {
            @Override
            public SlaveWifiP2pManager createService(ContextImpl ctx) {
                IBinder b = ServiceManager.getService("SlaveWifiP2pService");
                if (b == null) {
                    return null;
                }
                ISlaveWifiP2pManager service = ISlaveWifiP2pManager.Stub.asInterface(b);
                return new SlaveWifiP2pManager(service);
            }
        });
    }

    @Override
    public void registerMultiWifiP2pManagerService() {
        // Same pattern again; a null binder again yields a null manager.
        registerService("MultiWifiP2pService", MultiWifiP2pManager.class, new SystemServiceRegistry.CachedServiceFetcher<MultiWifiP2pManager>() {
            @Override
            public MultiWifiP2pManager createService(ContextImpl ctx) {
                IBinder b = ServiceManager.getService("MultiWifiP2pService");
                if (b == null) {
                    return null;
                }
                IMultiWifiP2pManager service = IMultiWifiP2pManager.Stub.asInterface(b);
                return new MultiWifiP2pManager(service);
            }
        });
    }
}
