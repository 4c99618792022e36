package com.miui.gallery.strategy;

/**
 * A screen that follows the window strategies that {@link ActivityStrategyTemplateImpl} applies.
 * It may ask for its content to reach into the display cutout on the short edges.
 */
public interface IStrategyFollower {
    /** The activity whose window follows the strategies. */
    androidx.fragment.app.FragmentActivity getActivity();

    /** Whether the window's content is laid out into the cutout on the short edges. */
    default boolean isSupportCutoutModeShortEdges() {
        return false;
    }

    /** Whether the screen is checked against a list of screens kept out of the cutout. */
    default boolean isNeedCheckCutoutBlacklist() {
        return false;
    }
}
