/*
 * Adds extra system services to the framework's service registry so that Context.getSystemService
 * can return them by name. registerMiuiServices pairs each name with a manager class and a
 * CachedServiceFetcher whose createService builds the manager. Most fetchers look up a binder in
 * ServiceManager and wrap it in its AIDL interface; others return getInstance(). Several Wi-Fi and
 * data managers are registered through the object returned by
 * MiuiWifiManagerServiceRegistryStub.get(), interleaved with the direct registrations.
 */
package android.app;

import android.appcompat.ContinuityManager;
import android.content.pm.HyperPackageManager;
import android.content.pm.IHyperPackageManager;
import android.hardware.face.BaseMiuiFaceManager;
import android.hardware.face.IFaceService;
import android.hardware.face.MiuiFaceManager;
import android.location.ILocationPolicyManager;
import android.location.LocationPolicyManager;
import android.net.AmlConnectivityManager;
import android.net.IAmlConnectivityManager;
import android.os.IBinder;
import android.os.ServiceManager;
import android.smartappassistant.ISmartAppAssistant;
import android.smartappassistant.SmartAppAssistantManager;
import android.util.Slog;

import com.payjoy.service.IPayJoyAccessService;
import com.payjoy.service.PayJoyAccessManager;

import miui.anrrescue.AnrRescueManager;
import miui.car.IMiuiCarManager;
import miui.car.MiuiCarManager;
import miui.dynamicisland.DynamicIslandManager;
import miui.font.MiuiFontManager;
import miui.hardware.display.DisplayFeatureManager;
import miui.hardware.input.MiuiInputManager;
import miui.hardware.shoulderkey.ShoulderKeyManager;
import miui.security.ISecurityManager;
import miui.util.FeatureParser;

class SystemServiceRegistryImpl implements SystemServiceRegistryStub {

    private static final String TAG = "SystemServiceRegistry";

    /** SystemServiceRegistry.registerService is private in the stock framework: reached by reflection. */
    private static <T> void registerService(String serviceName, Class<T> serviceClass,
            SystemServiceRegistry.ServiceFetcher<T> serviceFetcher) {
        try {
            java.lang.reflect.Method register = SystemServiceRegistry.class.getDeclaredMethod("registerService",
                    String.class, Class.class, SystemServiceRegistry.ServiceFetcher.class);
            register.setAccessible(true);
            register.invoke(null, serviceName, serviceClass, serviceFetcher);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void registerMiuiServices() {
        registerService("miuifont", MiuiFontManager.class,
                new SystemServiceRegistry.CachedServiceFetcher<MiuiFontManager>() {
            @Override
            public MiuiFontManager createService(ContextImpl ctx) {
                return MiuiFontManager.getInstance();
            }});
        registerService("security", miui.security.SecurityManager.class,
                new SystemServiceRegistry.CachedServiceFetcher<miui.security.SecurityManager>() {
            @Override
            public miui.security.SecurityManager createService(ContextImpl ctx) {
                // When the "security" binder is not published, createService returns null instead
                // of throwing. The HyperPackageManager, smart_app_assistant and
                // AmlConnectivityService entries below use the same pattern.
                IBinder b = ServiceManager.getService("security");
                if (b == null) {
                    return null;
                }
                ISecurityManager service = ISecurityManager.Stub.asInterface(b);
                // The outer context ties the manager to the caller's Context rather than to the
                // ContextImpl behind it.
                return new miui.security.SecurityManager(service, ctx.getOuterContext());
            }});
        registerService("HyperPackageManager", HyperPackageManager.class,
                new SystemServiceRegistry.CachedServiceFetcher<HyperPackageManager>() {
            @Override
            public HyperPackageManager createService(ContextImpl ctx) {
                IBinder b = ServiceManager.getService("HyperPackageManager");
                if (b == null) {
                    return null;
                }
                IHyperPackageManager service = IHyperPackageManager.Stub.asInterface(b);
                return new HyperPackageManager(service);
            }});
        registerService("smart_app_assistant", SmartAppAssistantManager.class,
                new SystemServiceRegistry.CachedServiceFetcher<SmartAppAssistantManager>() {
            @Override
            public SmartAppAssistantManager createService(ContextImpl ctx) {
                IBinder b = ServiceManager.getService("smart_app_assistant");
                if (b == null) {
                    return null;
                }
                ISmartAppAssistant service = ISmartAppAssistant.Stub.asInterface(b);
                return new SmartAppAssistantManager(service);
            }});
        registerService("locationpolicy", LocationPolicyManager.class,
                new SystemServiceRegistry.CachedServiceFetcher<LocationPolicyManager>() {
            @Override
            public LocationPolicyManager createService(ContextImpl ctx) {
                // The binder goes straight into Stub.asInterface, which returns null for a null
                // binder, so the manager is built even when the service is not published.
                return new LocationPolicyManager(ILocationPolicyManager.Stub.asInterface(ServiceManager.getService("locationpolicy")));
            }});
        final Class<BaseMiuiFaceManager> faceManagerClass = BaseMiuiFaceManager.class;
        // Read once, when registerMiuiServices runs, and captured by the fetcher, so every face
        // manager in the process follows the same value.
        final boolean isSupportTee = FeatureParser.getBoolean("support_tee_face_unlock", false);
        registerService("miui_face", faceManagerClass,
                new SystemServiceRegistry.CachedServiceFetcher<BaseMiuiFaceManager>() {
            @Override
            public BaseMiuiFaceManager createService(ContextImpl ctx) throws ServiceManager.ServiceNotFoundException {
                Slog.w(TAG, "faceService() miuiface, isSupportTee: " + isSupportTee);
                // When "support_tee_face_unlock" is false, the manager gets a null face service
                // and no "face" binder is looked up.
                if (!isSupportTee) {
                    return new MiuiFaceManager(ctx.getOuterContext(), null);
                }
                IBinder binder = ServiceManager.getService("face");
                return new MiuiFaceManager(ctx.getOuterContext(), IFaceService.Stub.asInterface(binder));
            }});
        registerService("AmlConnectivityService", AmlConnectivityManager.class,
                new SystemServiceRegistry.CachedServiceFetcher<AmlConnectivityManager>() {
            @Override
            public AmlConnectivityManager createService(ContextImpl ctx) {
                IBinder binder = ServiceManager.getService("AmlConnectivityService");
                if (binder == null) {
                    return null;
                }
                IAmlConnectivityManager service = IAmlConnectivityManager.Stub.asInterface(binder);
                return new AmlConnectivityManager(service);
            }});
        // Checked once at registration time; when it is off, the name is never registered, so
        // lookups by this name cannot be served by this code.
        if (PayJoyAccessManager.isConfigEnable()) {
            registerService("payjoy_access_service", PayJoyAccessManager.class,
                new SystemServiceRegistry.CachedServiceFetcher<PayJoyAccessManager>() {
                    @Override
                    public PayJoyAccessManager createService(ContextImpl ctx) {
                        IBinder b = ServiceManager.getService("payjoy_access_service");
                        // The binder itself is not checked: asInterface maps a null binder to
                        // null, and that null leads to the warning and a null result.
                        IPayJoyAccessService payjoyAccessService = IPayJoyAccessService.Stub.asInterface(b);
                        if (payjoyAccessService != null) {
                            return new PayJoyAccessManager(payjoyAccessService);
                        } else {
                            Slog.w(TAG, "PayJoyAccessService not support!");
                            return null;
                        }
                    }
            });
        }

        // If this delegated call throws, every registration after it is skipped, as with a failure
        // in registerService.
        MiuiWifiManagerServiceRegistryStub.get().registerMiuiWifiManagerService();

        registerService("MiuiCarService", MiuiCarManager.class,
                new SystemServiceRegistry.CachedServiceFetcher<MiuiCarManager>() {
            @Override
            public MiuiCarManager createService(ContextImpl ctx) throws ServiceManager.ServiceNotFoundException {
                // getServiceOrThrow makes a missing "MiuiCarService" binder throw
                // ServiceNotFoundException out of createService, instead of returning null as the
                // entries above do.
                final IBinder b = ServiceManager.getServiceOrThrow("MiuiCarService");
                return new MiuiCarManager(ctx, IMiuiCarManager.Stub.asInterface(b));
            }});

        MiuiWifiManagerServiceRegistryStub.get().registerSlaveWifiManagerService();

        MiuiWifiManagerServiceRegistryStub.get().registerSlaveWifiP2pManagerService();

        MiuiWifiManagerServiceRegistryStub.get().registerMultiWifiP2pManagerService();

        registerService("shoulderkey", ShoulderKeyManager.class,
                new SystemServiceRegistry.CachedServiceFetcher<ShoulderKeyManager>() {
                @Override
                public ShoulderKeyManager createService(ContextImpl ctx) {
                return new ShoulderKeyManager();
                }
        });

        registerService("MiuiInputManager", MiuiInputManager.class,
                new SystemServiceRegistry.CachedServiceFetcher<MiuiInputManager>() {
                @Override
                public MiuiInputManager createService(ContextImpl ctx)
                throws ServiceManager.ServiceNotFoundException {
                // This entry and the DynamicIslandManager, DisplayFeatureManager and
                // AnrRescueManager entries come from getInstance(), so the context passed in is
                // not used for them.
                return MiuiInputManager.getInstance();
                }});

        registerService("DynamicIslandManager", DynamicIslandManager.class,
                new SystemServiceRegistry.CachedServiceFetcher<DynamicIslandManager>() {
                @Override
                public DynamicIslandManager createService(ContextImpl ctx)
                        throws ServiceManager.ServiceNotFoundException {
                    return DynamicIslandManager.getInstance();
                }
        });

        MiuiWifiManagerServiceRegistryStub.get().registerDualCelluarDataManagerService();

        registerService("displayfeature", DisplayFeatureManager.class,
                new SystemServiceRegistry.CachedServiceFetcher<DisplayFeatureManager>() {
                    @Override
                    public DisplayFeatureManager createService(ContextImpl ctx) throws ServiceManager.ServiceNotFoundException {
                        return DisplayFeatureManager.getInstance();
                    }
                });

        registerService("continuity", ContinuityManager.class,
                    new SystemServiceRegistry.CachedServiceFetcher<ContinuityManager>() {
                        @Override
                        public ContinuityManager createService(ContextImpl ctx) {
                            // The binder is only tested for presence: when "continuity" is not
                            // published the result is null; otherwise the manager comes from
                            // getInstance() and the binder is not passed on.
                            IBinder b = ServiceManager.getService("continuity");
                            if (b == null) {
                                return null;
                            }
                            return ContinuityManager.getInstance();
                        }
                    });
        registerService("anrrescue", AnrRescueManager.class,
                    new SystemServiceRegistry.CachedServiceFetcher<AnrRescueManager>() {
                        @Override
                        public AnrRescueManager createService(ContextImpl ctx)
                            throws ServiceManager.ServiceNotFoundException {
                            return AnrRescueManager.getInstance();
                        }
                    });
    }
}
