package com.miui.gallery.ui.album.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.epoxy.EpoxyAdapter;
import com.miui.epoxy.EpoxyModel;
import com.miui.epoxy.EpoxyViewHolder;
import com.miui.gallery.R;
import com.miui.gallery.widget.recyclerview.BasicRecyclerView;

/**
 * A row of an album page that holds a list of its own (a row of albums inside the page's list): the row's layout
 * has the nested list, which shows the row's adapter. A page hears the nested list's clicks through an event
 * hook on {@link VH}.
 */
public abstract class RecyclerViewItemModel extends EpoxyModel<RecyclerViewItemModel.VH> {
    private final RecyclerView.Adapter<?> mInnerAdapter;

    public RecyclerViewItemModel(long id, RecyclerView.Adapter<?> innerAdapter) {
        super(id);
        mInnerAdapter = innerAdapter;
    }

    @Override
    public EpoxyAdapter.IViewHolderCreator<VH> getViewHolderCreator() {
        return VH::new;
    }

    @Override
    public void bindData(VH holder) {
        if (holder.recyclerView != null && holder.recyclerView.getAdapter() != mInnerAdapter) {
            holder.recyclerView.setAdapter(mInnerAdapter);
        }
    }

    public static class VH extends EpoxyViewHolder {
        public final BasicRecyclerView recyclerView;

        public VH(View itemView) {
            super(itemView);
            recyclerView = findViewById(R.id.recyclerViewList);
        }
    }
}
