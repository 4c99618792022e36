/*
 * Gives typed access to the seven views with an id in the media_colletion_fragment layout: a
 * recycler grid, a header layout, a carousel view, a play icon, two text titles and a pull-zoom
 * scrolling layout. inflate builds the layout and its binding through DataBindingUtil, while bind
 * wraps a view tree that is already inflated and fills each field by an id lookup.
 */
package com.miui.gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.miui.gallery.R;
import com.miui.gallery.carouse.view.GalleryCarouseView;
import com.miui.gallery.widget.GalleryPullZoomLayout;
import com.miui.gallery.widget.recyclerview.GalleryRecyclerView;

/**
 * The binding of layout media_colletion_fragment, as the binding compiler makes it: the layout's views that
 * have an id, by their names.
 */
public class MediaColletionFragmentBinding extends ViewDataBinding {
    @NonNull
    public final GalleryRecyclerView grid;
    @NonNull
    public final ConstraintLayout headerLayout;
    @NonNull
    public final ImageView iconPlay;
    @NonNull
    public final GalleryPullZoomLayout scrollingLayout;
    @NonNull
    public final GalleryCarouseView slideShowHeaderView;
    @NonNull
    public final TextView titleName;
    @NonNull
    public final TextView titleRelation;

    /**
     * Takes the views in the same order in which bind passes them. Swapping two arguments of the
     * same type, such as titleName and titleRelation, would still compile but would bind the wrong
     * views.
     */
    protected MediaColletionFragmentBinding(View root, GalleryRecyclerView grid, ConstraintLayout headerLayout,
            ImageView iconPlay, GalleryPullZoomLayout scrollingLayout, GalleryCarouseView slideShowHeaderView,
            TextView titleName, TextView titleRelation) {
        // The superclass keeps this view as the binding's root.
        super(root);
        this.grid = grid;
        this.headerLayout = headerLayout;
        this.iconPlay = iconPlay;
        this.scrollingLayout = scrollingLayout;
        this.slideShowHeaderView = slideShowHeaderView;
        this.titleName = titleName;
        this.titleRelation = titleRelation;
    }

    @NonNull
    public static MediaColletionFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // With attachToRoot false, root only supplies layout parameters and the inflated tree is
        // not added to it.
        return DataBindingUtil.inflate(inflater, R.layout.media_colletion_fragment, root, attachToRoot);
    }

    @NonNull
    public static MediaColletionFragmentBinding bind(@NonNull View view) {
        // Each lookup searches only the given view's subtree by id. The ids must follow the order
        // of the constructor's parameters.
        return new MediaColletionFragmentBinding(view,
                view.findViewById(R.id.grid),
                view.findViewById(R.id.header_layout),
                view.findViewById(R.id.icon_play),
                view.findViewById(R.id.scrolling_layout),
                view.findViewById(R.id.slide_show_header_view),
                view.findViewById(R.id.title_name),
                view.findViewById(R.id.title_relation));
    }
}
