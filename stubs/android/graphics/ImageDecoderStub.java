package android.graphics;

import android.content.Context;

/**
 * Stand-in for the host framework's stub ImageDecoderStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface ImageDecoderStub {
    default void initDownscaleOpt(Context context, String packageName) {}
    default Boolean isNotNeedDownscale(int srcDensity) { return null; }
    default void stopDownscaleOpt() {}
}
