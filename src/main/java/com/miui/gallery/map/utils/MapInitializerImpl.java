package com.miui.gallery.map.utils;

/**
 * Whether the gallery's map (photos on a map by their place, {@link com.miui.gallery.map.MapAlbumActivity}) can
 * start. The map runs on a map engine, which this build has as a plain stand-in (mapengine.MapView) in the build, so
 * the map is available; its dynamic module is asked for where the feature map names it.
 */
public class MapInitializerImpl {
    private MapInitializerImpl() {
    }

    public static boolean checkMapAvailable() {
        return true;
    }
}
