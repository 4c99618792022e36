package com.miui.gallery.widget.recyclerview;

/**
 * The gallery's diff callbacks: the AndroidX item callback under the gallery's own name, so the
 * gallery's list differs can take it.
 */
public class DiffUtil {
    private DiffUtil() {
    }

    public abstract static class ItemCallback<T> extends androidx.recyclerview.widget.DiffUtil.ItemCallback<T> {
    }
}
