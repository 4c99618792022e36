/*
 * Keeps a HashMap reference in a Serializable holder; the getter returns that same map.
 */
package com.miui.gallery.util;

import java.io.Serializable;
import java.util.HashMap;

public class HashMapWrapper implements Serializable {
    private HashMap mHashMap;

    public HashMapWrapper(HashMap hashMap) {
        // Stores the caller's map itself, so later changes to it show through getHashMap.
        mHashMap = hashMap;
    }

    public HashMap getHashMap() {
        return mHashMap;
    }
}
