package android.app;

/**
 * Stand-in for the host framework's stub MiuiWifiManagerServiceRegistryStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class MiuiWifiManagerServiceRegistryStub {
    public static MiuiWifiManagerServiceRegistryStub get() { return com.miui.base.MiuiStubRegistry.get(MiuiWifiManagerServiceRegistryStub.class); }
    public void registerDualCelluarDataManagerService() {}
    public void registerMiuiWifiManagerService() {}
    public void registerMultiWifiP2pManagerService() {}
    public void registerSlaveWifiManagerService() {}
    public void registerSlaveWifiP2pManagerService() {}
}
