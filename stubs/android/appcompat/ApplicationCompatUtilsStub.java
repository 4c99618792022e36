package android.appcompat;

/**
 * Stand-in for the host framework's stub ApplicationCompatUtilsStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class ApplicationCompatUtilsStub {
    public static ApplicationCompatUtilsStub get() { return com.miui.base.MiuiStubRegistry.get(ApplicationCompatUtilsStub.class); }
    public boolean isAppCompatEnabled() { return false; }
    public boolean isContinuityEnabled() { return false; }
    public boolean isContinuityEnabledCheckCTS(String packageName) { return false; }
    public boolean isContinuityFoldChange(int fold) { return false; }
    public boolean isDialogContinuityEnabled() { return false; }
    public boolean isFoldDeviceOrTabletContinuityEnable() { return false; }
    public boolean isFoldScreenDevice() { return false; }
    public boolean isFullContinuityEnabled() { return false; }
    public boolean isGlobalOrInternationalBuild() { return false; }
    public boolean isInCtsTest(String packageName) { return false; }
    public boolean isMiuiContinuityLogSwitch() { return false; }
    public boolean isMiuiMultiwinEnabled() { return false; }
    public boolean isMiuiOptimization() { return false; }
    public boolean isMmiRunning() { return false; }
    public boolean isTablet() { return false; }
}
