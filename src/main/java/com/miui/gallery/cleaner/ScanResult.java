package com.miui.gallery.cleaner;

/**
 * What one scanner of the space cleaner found: the action it offers (for the slim scanner 1: originals
 * can go), and how many items with how many bytes may be freed. Written from its callers (SlimUpgradeUtils,
 * SlimMergeDataDialogFragment).
 */
public class ScanResult {
    private final int mAction;
    private final int mCount;
    private final long mSize;

    public ScanResult(int action, int count, long size) {
        mAction = action;
        mCount = count;
        mSize = size;
    }

    public int getAction() {
        return mAction;
    }

    public int getCount() {
        return mCount;
    }

    public long getSize() {
        return mSize;
    }
}
