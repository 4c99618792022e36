package com.miui.gallery.cleaner;

import android.util.SparseArray;

import com.miui.gallery.cleaner.similar.SimilarScanner;
import com.miui.gallery.cleaner.slim.SlimScanner;
import com.miui.gallery.cleaner.slim.SlimUpgradeUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The space cleaner's scanners by module (0: the slim of backed-up originals, {@link SlimScanner}; 1: the similar
 * photos, {@link SimilarScanner}), which the cleaner page lists in order, and the last result of each. A new result
 * goes to the listeners; the storage upgrade offer's ({@link SlimUpgradeUtils}) is one from the start. Written from
 * its callers (SlimMergeDataDialogFragment, SlimUpgradeUtils, the cleaner page).
 */
public class ScannerManager {
    private final SparseArray<BaseScanner> mScanners = new SparseArray<>();
    private final Map<Integer, ScanResult> mScanResults = new ConcurrentHashMap<>();
    private final List<BaseScanner.OnScanResultUpdateListener> mListeners = new CopyOnWriteArrayList<>();

    private static final class Holder {
        static final ScannerManager INSTANCE = new ScannerManager();
    }

    public static ScannerManager getInstance() {
        return Holder.INSTANCE;
    }

    private ScannerManager() {
        mScanners.put(0, new SlimScanner());
        mScanners.put(SimilarScanner.MODULE, new SimilarScanner());
        mListeners.add(SlimUpgradeUtils.getInstance().getScanResultUpdateListener());
    }

    public int getScannerCount() {
        return mScanners.size();
    }

    public BaseScanner getScanner(int type) {
        return mScanners.get(type);
    }

    public ScanResult getScanResult(int type) {
        return mScanResults.get(type);
    }

    /** Drops the kept result of a module; the next scan finds it anew. */
    public void removeScanResult(int type) {
        mScanResults.remove(type);
    }

    void onScanResult(int type, ScanResult result) {
        if (result == null) {
            return;
        }
        mScanResults.put(type, result);
        for (BaseScanner.OnScanResultUpdateListener listener : mListeners) {
            listener.onUpdate(type, result.getAction(), result);
        }
    }
}
