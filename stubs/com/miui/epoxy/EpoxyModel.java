package com.miui.epoxy;

import java.util.List;

/**
 * Stand-in for the vendor's epoxy list library (com.miui.epoxy): one row of an {@link EpoxyAdapter}. A model
 * names its layout, makes the holder for that layout and binds its data into the holder; a bind with payloads
 * goes to {@link #bindPartialData}, which binds all by default.
 */
public abstract class EpoxyModel<VH extends EpoxyViewHolder> {
    private final long mId;

    public EpoxyModel(long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }

    public abstract int getLayoutRes();

    public abstract EpoxyAdapter.IViewHolderCreator<VH> getViewHolderCreator();

    public void bindData(VH holder) {
    }

    public void bindPartialData(VH holder, List<Object> payloads) {
        bindData(holder);
    }

    /** The columns that the row takes of a grid of spanCount columns: one. */
    public int getSpanSize(int spanCount, int position, int itemCount) {
        return 1;
    }

    /** Whether the row shows the same data as another model of the same id (no rebind needed). */
    public boolean isContentTheSame(EpoxyModel<?> other) {
        return false;
    }
}
