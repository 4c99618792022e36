package com.miui.os;

import miui.util.FeatureParser;

/**
 * Stand-in for the vendor SDK's device feature helper (com.miui.os.FeatureHelper): the default value of an
 * integer feature of the device, read from the device feature table (the miui.util.FeatureParser stand-in); a
 * feature that the device doesn't declare is 0.
 */
public class FeatureHelper {
    private FeatureHelper() {
    }

    public static int getDefaultValue(String name) {
        return FeatureParser.getInteger(name, 0);
    }
}
