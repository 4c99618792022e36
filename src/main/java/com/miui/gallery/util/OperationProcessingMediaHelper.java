/*
 * Process-wide singleton that records two sets of media paths: items whose deletion is in
 * progress, guarded by a shared static lock, and items that need no scan, kept in a concurrent
 * set. Callers add paths in batches and query single paths, and only the no-scan set can be
 * cleared.
 */
package com.miui.gallery.util;

import com.miui.gallery.util.logger.DefaultLogger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class OperationProcessingMediaHelper {
    /**
     * Static lock that guards only the delete-in-progress set, because that set is a plain
     * HashSet.
     */
    public static final Object sLock = new Object();
    public final Set<String> mDelProcessingMedaiItems;
    public final Set<String> mNoNeedScanMedaiItems;

    public static class SingletonHolder {
        public static final OperationProcessingMediaHelper INSTANCE = new OperationProcessingMediaHelper();
    }

    public static OperationProcessingMediaHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public OperationProcessingMediaHelper() {
        this.mDelProcessingMedaiItems = new HashSet<>();
        this.mNoNeedScanMedaiItems = ConcurrentHashMap.newKeySet();
    }

    public void addDelProcessingItems(List<String> list) {
        synchronized (sLock) {
            // Paths only accumulate here, since nothing in this class removes them, and a path
            // added twice is stored once because this is a set.
            this.mDelProcessingMedaiItems.addAll(list);
            if (list != null && list.size() > 0) {
                DefaultLogger.e("OperationMediaHelper", "addDelProcessingItems size[%s] - first path[%s]", Integer.valueOf(list.size()), list.get(0));
            }
        }
    }

    public boolean isMediaItemInDelProcessing(String path) {
        boolean contains;
        synchronized (sLock) {
            contains = this.mDelProcessingMedaiItems.contains(path);
        }
        return contains;
    }

    public void addNoNeedScanItems(List<String> list) {
        // The set comes from ConcurrentHashMap.newKeySet, so it is added to and read without the
        // lock.
        this.mNoNeedScanMedaiItems.addAll(list);
        if (list == null || list.size() <= 0) {
            return;
        }
        DefaultLogger.d("OperationMediaHelper", "addmNoNeedScanItems size[%s] - first path[%s]", Integer.valueOf(list.size()), list.get(0));
    }

    public void removeNoNeedScanItems() {
        this.mNoNeedScanMedaiItems.clear();
    }

    public boolean isNoNeedScanMediaItem(String path) {
        return this.mNoNeedScanMedaiItems.contains(path);
    }
}
