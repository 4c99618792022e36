package com.miui.gallery.map.utils;

/**
 * Whether the gallery's map (photos on a map by their place) can start. The map runs on its maker's map engine, a
 * native library that this build does not carry, so the map is not available and its dynamic module is not asked
 * for.
 */
public class MapInitializerImpl {
    private MapInitializerImpl() {
    }

    public static boolean checkMapAvailable() {
        return false;
    }
}
