package com.miui.gallery.cloudcontrol.strategies;

import java.util.List;

/**
 * The base of the cloud-controlled strategies: each strategy is filled by Gson from its config, then
 * {@link #doAdditionalProcessing()} builds what it derives from the parsed fields.
 */
public abstract class BaseStrategy {
    public void doAdditionalProcessing() {
    }

    /**
     * Whether the name stands in the list, without regard to case, as album folders are on the shared
     * storage; an absent list holds no name.
     */
    protected static boolean containsNameIgnoreCase(List<String> names, String name) {
        if (names == null || name == null) {
            return false;
        }
        for (String listed : names) {
            if (name.equalsIgnoreCase(listed)) {
                return true;
            }
        }
        return false;
    }
}
