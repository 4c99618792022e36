package com.miui.gallery.widget.recyclerview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ListUpdateCallback;

import java.util.List;

/**
 * The gallery's list differ: a submitted list is compared with the current one off the main
 * thread, the differences go to the update callback, and the listeners hear of each new current
 * list. The work is AndroidX's AsyncListDiffer.
 */
public class AsyncListDiffer<T> {
    /** Told each time the current list is replaced, after the updates went out. */
    public interface ListListener<T> {
        void onCurrentListChanged(@NonNull List<T> previousList, @NonNull List<T> currentList);
    }

    private final androidx.recyclerview.widget.AsyncListDiffer<T> mDiffer;

    public AsyncListDiffer(@NonNull ListUpdateCallback listUpdateCallback, @NonNull AsyncDifferConfig<T> config) {
        mDiffer = new androidx.recyclerview.widget.AsyncListDiffer<>(listUpdateCallback,
                new androidx.recyclerview.widget.AsyncDifferConfig.Builder<>(config.getDiffCallback()).build());
    }

    @NonNull
    public List<T> getCurrentList() {
        return mDiffer.getCurrentList();
    }

    public void submitList(@Nullable List<T> newList) {
        mDiffer.submitList(newList);
    }

    public void submitList(@Nullable List<T> newList, @Nullable Runnable commitCallback) {
        mDiffer.submitList(newList, commitCallback);
    }

    public void addListListener(@NonNull ListListener<T> listener) {
        mDiffer.addListListener(listener::onCurrentListChanged);
    }
}
