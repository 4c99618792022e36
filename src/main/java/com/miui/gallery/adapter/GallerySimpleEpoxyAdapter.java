/*
 * Adapts data items to Epoxy models for a header-and-footer adapter by passing each item to the
 * shared ItemModelTransManager. A force-grid flag picks the conversion call, and a dragging flag
 * is only stored for callers to read.
 */
package com.miui.gallery.adapter;

import com.miui.epoxy.EpoxyModel;
import com.miui.epoxy.HeaderAndFootersEpoxyAdapter;
import com.miui.gallery.adapter.itemmodel.trans.ItemModelTransManager;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class GallerySimpleEpoxyAdapter<T> extends HeaderAndFootersEpoxyAdapter<T> {
    /**
     * Read on each transData call, so changing it affects only models built afterwards; this class
     * does not rebuild existing models.
     */
    public boolean mIsForceGrid;

    public GallerySimpleEpoxyAdapter() {
    }

    public GallerySimpleEpoxyAdapter(ExecutorService computingExecutorService, Executor updateExecutor) {
        super(computingExecutorService, updateExecutor);
    }

    public boolean isForceGrid() {
        return mIsForceGrid;
    }

    public void setForceGrid(boolean forceGrid) {
        mIsForceGrid = forceGrid;
    }

    @Override
    public EpoxyModel<?> transData(T t) {
        // When the flag is true, the two-argument overload is called with true; otherwise the
        // one-argument form is used.
        if (mIsForceGrid) {
            return ItemModelTransManager.getInstance().transDataToModel(true, t);
        } else {
            return ItemModelTransManager.getInstance().transDataToModel(t);
        }
    }

    /**
     * Only stored and returned here; nothing in this class reads it when building models.
     */
    public boolean dragging;

    public boolean isDragging() {
        return dragging;
    }

    public void setDragging(boolean drag) {
        this.dragging = drag;
    }
}
