package com.miui.gallery.util;

/**
 * A screen that sets its own window brightness (the photo page), so that a video player opened from it starts
 * at the same brightness. Written from its callers (VideoPlayManager).
 */
public interface BrightnessProvider {
    /** The brightness set by hand, 0..1, or a negative value when none is set. */
    float getManualBrightness();

    /** The brightness that the automatic mode gives now, 0..1, or a negative value when none is known. */
    float getAutoBrightness();
}
