/*
 * Holds only the item callback. The private constructor makes the builder the one way to create
 * it, and AsyncListDiffer copies the callback into AndroidX's own config.
 */
package com.miui.gallery.widget.recyclerview;

import androidx.annotation.NonNull;

/**
 * What a {@link AsyncListDiffer} compares items with. The diff runs on AndroidX's background
 * executor.
 */
public final class AsyncDifferConfig<T> {
    private final DiffUtil.ItemCallback<T> mDiffCallback;

    private AsyncDifferConfig(DiffUtil.ItemCallback<T> diffCallback) {
        mDiffCallback = diffCallback;
    }

    @NonNull
    public DiffUtil.ItemCallback<T> getDiffCallback() {
        return mDiffCallback;
    }

    public static final class Builder<T> {
        private final DiffUtil.ItemCallback<T> mDiffCallback;

        /**
         * The callback is stored as given; it decides both item identity and content equality for
         * every diff.
         */
        public Builder(@NonNull DiffUtil.ItemCallback<T> diffCallback) {
            mDiffCallback = diffCallback;
        }

        @NonNull
        public AsyncDifferConfig<T> build() {
            return new AsyncDifferConfig<>(mDiffCallback);
        }
    }
}
