package miui.os;

import miui.util.FeatureParser;

/**
 * Stand-in for the vendor SDK's device capability flags miui.os.DeviceFeature (vendor framework, which can't be
 * had): each flag is the device feature of the same name in the device's feature table (FeatureParser), off
 * when the table does not have it.
 */
public final class DeviceFeature {
    public static final boolean SUPPORT_LOW_LATENCY = FeatureParser.getBoolean("support_low_latency", false);
    public static final boolean SCROLLER_OPTIMIZATION_SUPPORT =
            FeatureParser.getBoolean("scroller_optimization_support", false);
    public static final boolean SUPPORT_PARENTAL_CONTROL = FeatureParser.getBoolean("support_parental_control", false);

    private DeviceFeature() {
    }
}
