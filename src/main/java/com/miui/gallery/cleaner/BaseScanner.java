package com.miui.gallery.cleaner;

/**
 * One scanner of the space cleaner, known by its module number in {@link ScannerManager}. A scan finds what may go;
 * its result is kept by the manager and handed to the manager's listeners.
 */
public abstract class BaseScanner {
    /** Told of each new result of a module's scan. */
    public interface OnScanResultUpdateListener {
        void onUpdate(int module, long action, ScanResult result);
    }

    protected final int mType;

    protected BaseScanner(int type) {
        mType = type;
    }

    /** Looks for what may go; null when the scan failed. */
    protected abstract ScanResult doScan();

    /** Scans, and keeps and hands on the result through the manager. */
    public ScanResult scan() {
        ScanResult result = doScan();
        ScannerManager.getInstance().onScanResult(mType, result);
        return result;
    }
}
