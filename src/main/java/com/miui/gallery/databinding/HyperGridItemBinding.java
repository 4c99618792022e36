/*
 * Gives typed access to the views of the hyper_grid_item layout. inflate has DataBindingUtil
 * inflate the layout and build its binding, while bind wraps a view that is already inflated and
 * finds its micro_thumb image by id.
 */
package com.miui.gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.miui.gallery.R;

/**
 * The binding of layout hyper_grid_item, as the binding compiler makes it: the layout's views that have an id, by
 * their names.
 */
public class HyperGridItemBinding extends ViewDataBinding {
    @NonNull
    public final ImageView microThumb;

    protected HyperGridItemBinding(View root, ImageView microThumb) {
        super(root);
        this.microThumb = microThumb;
    }

    @NonNull
    public static HyperGridItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // DataBindingUtil inflates the layout and returns the binding it maps to this layout id;
        // when attachToRoot is false, root only supplies layout parameters.
        return DataBindingUtil.inflate(inflater, R.layout.hyper_grid_item, root, attachToRoot);
    }

    @NonNull
    public static HyperGridItemBinding bind(@NonNull View view) {
        // Searches the given view and its subtree for micro_thumb and inflates nothing, so the
        // view must already hold this layout.
        return new HyperGridItemBinding(view, view.findViewById(R.id.micro_thumb));
    }
}
