package com.miui.epoxy;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.epoxy.eventhook.EventHook;
import com.miui.epoxy.utils.EpoxyAdapterUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Stand-in for the vendor's epoxy list library (com.miui.epoxy, not served by any registry): a recycler adapter
 * over a list of data, each shown by a model ({@link #transData} turns a datum into its model, or the caller
 * gives both lists). The view type of a row is its model's layout; the holder is made by the model's creator
 * from the inflated layout, and the added event hooks are set on each new holder of their class. A change with
 * diff on tells the list which rows moved, came or went (models matched by id), otherwise the whole list
 * changes. The executors are the caller's; this adapter computes on the calling thread.
 */
public class EpoxyAdapter<T> extends RecyclerView.Adapter<EpoxyViewHolder> {

    public interface IViewHolderCreator<VH extends EpoxyViewHolder> {
        VH create(View view);
    }

    protected final List<T> mDatas = new ArrayList<>();
    protected final List<EpoxyModel<?>> mModels = new ArrayList<>();
    private final SparseArray<EpoxyModel<?>> mModelOfViewType = new SparseArray<>();
    private final List<EventHook<?>> mEventHooks = new ArrayList<>();
    private final ExecutorService mComputingExecutor;
    private final Executor mUpdateExecutor;
    private int mSpanCount = 1;

    public EpoxyAdapter() {
        this(null, null);
    }

    public EpoxyAdapter(ExecutorService computingExecutorService, Executor updateExecutor) {
        mComputingExecutor = computingExecutorService;
        mUpdateExecutor = updateExecutor;
        setHasStableIds(true);
    }

    /** The model that shows a datum; a subclass that takes data alone says how. */
    public EpoxyModel<?> transData(T t) {
        throw new UnsupportedOperationException("no model for " + t);
    }

    public void setDatas(List<T> datas) {
        List<EpoxyModel<?>> models = new ArrayList<>();
        if (datas != null) {
            for (T t : datas) {
                models.add(transData(t));
            }
        }
        setDatasAndModels(datas, models, true);
    }

    public void setDatasAndModels(List<T> datas, List<EpoxyModel<?>> models, boolean diff) {
        List<EpoxyModel<?>> newModels = models != null ? new ArrayList<>(models) : new ArrayList<>();
        if (diff && !mModels.isEmpty()) {
            List<EpoxyModel<?>> oldModels = new ArrayList<>(mModels);
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return oldModels.size();
                }

                @Override
                public int getNewListSize() {
                    return newModels.size();
                }

                @Override
                public boolean areItemsTheSame(int oldPosition, int newPosition) {
                    EpoxyModel<?> o = oldModels.get(oldPosition);
                    EpoxyModel<?> n = newModels.get(newPosition);
                    return o.getId() == n.getId() && o.getLayoutRes() == n.getLayoutRes();
                }

                @Override
                public boolean areContentsTheSame(int oldPosition, int newPosition) {
                    return newModels.get(newPosition).isContentTheSame(oldModels.get(oldPosition));
                }
            });
            replace(datas, newModels);
            result.dispatchUpdatesTo(this);
        } else {
            replace(datas, newModels);
            notifyDataSetChanged();
        }
    }

    private void replace(List<T> datas, List<EpoxyModel<?>> models) {
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        mModels.clear();
        mModels.addAll(models);
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public T getData(int position) {
        return position >= 0 && position < mDatas.size() ? mDatas.get(position) : null;
    }

    public EpoxyModel<?> getModel(int position) {
        return mModels.get(position);
    }

    public void addEventHook(EventHook<?> eventHook) {
        mEventHooks.add(eventHook);
    }

    public void setSpanCount(int spanCount) {
        mSpanCount = spanCount;
    }

    public int getSpanCount() {
        return mSpanCount;
    }

    /** Each row takes the columns that its model asks of a grid of spanCount columns. */
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup(int spanCount) {
        mSpanCount = spanCount;
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position < 0 || position >= getItemCount()) {
                    return 1;
                }
                return Math.min(mSpanCount, getModel(position).getSpanSize(mSpanCount, position, getItemCount()));
            }
        };
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    @Override
    public long getItemId(int position) {
        return getModel(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        EpoxyModel<?> model = getModel(position);
        int viewType = EpoxyAdapterUtils.calculateItemViewType(model.getLayoutRes());
        mModelOfViewType.put(viewType, model);
        return viewType;
    }

    @NonNull
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public EpoxyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        EpoxyModel<?> model = mModelOfViewType.get(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(model.getLayoutRes(), parent, false);
        EpoxyViewHolder holder = model.getViewHolderCreator().create(view);
        for (EventHook hook : mEventHooks) {
            if (hook.getHolderClass().isInstance(holder)) {
                View target = hook.onBind(holder);
                if (target != null) {
                    hook.onEvent(target, holder, this);
                }
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull EpoxyViewHolder holder, int position) {
        bind(holder, position, null);
    }

    @Override
    public void onBindViewHolder(@NonNull EpoxyViewHolder holder, int position, @NonNull List<Object> payloads) {
        bind(holder, position, payloads);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void bind(EpoxyViewHolder holder, int position, List<Object> payloads) {
        EpoxyModel model = getModel(position);
        if (payloads == null || payloads.isEmpty()) {
            model.bindData(holder);
        } else {
            model.bindPartialData(holder, payloads);
        }
    }
}
