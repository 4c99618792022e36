/*
 * A snapshot of what a tap share would send. The screen offering tap share builds it, and the
 * gallery tap-share wrapper reads it. It carries the items, how many files are still processing,
 * whether originals must be downloaded first, and a burst count. The wrapper uses the burst count
 * to choose which over-limit toast to show.
 */
package com.miui.gallery.share.tapshare;

import com.miui.gallery.ui.share.MultiFuncItem;

import java.util.ArrayList;

public class TapShareData {

    public final int processingCount;
    public final boolean isNeedDownloadOrigin;
    public final int burstItemCount;
    public final ArrayList<MultiFuncItem> items;

    public TapShareData(int processingCount, boolean isNeedDownloadOrigin, int burstItemCount, ArrayList<MultiFuncItem> items) {
        this.processingCount = processingCount;
        this.isNeedDownloadOrigin = isNeedDownloadOrigin;
        this.burstItemCount = burstItemCount;
        this.items = items;
    }

    public int getProcessingCount() {
        return processingCount;
    }

    public boolean isNeedDownloadOrigin() {
        return isNeedDownloadOrigin;
    }

    public int getBurstItemCount() {
        return burstItemCount;
    }

    public ArrayList<MultiFuncItem> getItems() {
        return items;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TapShareData{");
        sb.append("processingCount=").append(processingCount);
        sb.append(", isNeedDownloadOrigin=").append(isNeedDownloadOrigin);
        sb.append(", burstImgCount=").append(burstItemCount);
        // Only the list size is printed, not the items, and a null list prints 0. The burst count
        // appears under the label burstImgCount.
        sb.append(", items=").append(items == null ? 0 : items.size());
        sb.append('}');
        return sb.toString();
    }
}
