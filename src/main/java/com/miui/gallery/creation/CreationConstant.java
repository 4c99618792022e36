/*
 * Maps creation-entry keys to fixed integer order tags and looks them up, returning -1 for keys it
 * does not know.
 */
package com.miui.gallery.creation;

import java.util.HashMap;

public class CreationConstant {
    /**
     * The map is public and mutable, so any caller can change it, and the numbering skips 7 and
     * 11.
     */
    public static final HashMap<String, Integer> sCreationOrder = new HashMap<>();
    static {
        sCreationOrder.put("collage", 1);
        sCreationOrder.put("vlog", 2);
        sCreationOrder.put("auto", 3);
        sCreationOrder.put("aiEntrance", 4);
        sCreationOrder.put("photoMovie", 5);
        sCreationOrder.put("magicSky", 6);
        sCreationOrder.put("idPhoto", 8);
        sCreationOrder.put("artStill", 9);
        sCreationOrder.put("videoPost", 10);
        sCreationOrder.put("free", 12);
        sCreationOrder.put("composeVideo", 13);
        sCreationOrder.put("imagePrinting", 14);
    }

    /**
     * Checks containsKey before get so an absent key gives -1 instead of unboxing null, e.g.
     * "vlog" gives 2 and "video" gives -1; a null key also gives -1.
     */
    public static int getCreationTag(String key) {
        if (CreationConstant.sCreationOrder.containsKey(key)) {
            return CreationConstant.sCreationOrder.get(key);
        }
        return -1;
    }
}
