package com.miui.gallery.app;

import java.util.EnumSet;
import java.util.Set;

/**
 * The window strategies that a screen has turned off for itself (see
 * {@link com.miui.gallery.strategy.ActivityStrategyTemplateImpl}). Written from its callers.
 */
public class StrategyContext {

    /** The strategies a screen may turn off. */
    public enum DisableStrategyType {
        /** The navigation bar colour that the template sets. */
        NAVIGATION_BAR,
        /** The traditional (three-button) navigation handling. */
        TRADITION,
        /** Following the device's landscape direction. */
        LANDSCAPE_DIRECTION,
        /** The small-screen layout. */
        SMALL_SCREEN
    }

    private final Set<DisableStrategyType> mDisabled = EnumSet.noneOf(DisableStrategyType.class);

    public void disable(DisableStrategyType type) {
        if (type != null) {
            mDisabled.add(type);
        }
    }

    public boolean isDisabled(DisableStrategyType type) {
        return mDisabled.contains(type);
    }
}
