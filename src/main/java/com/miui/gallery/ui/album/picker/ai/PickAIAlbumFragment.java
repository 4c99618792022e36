/*
 * Shows two fixed text rows, places and tags, in a vertical layout. Tapping one routes the picker
 * to an album wrapper for the album page URI, with the row's target type in the arguments under
 * extra_to_type.
 */
package com.miui.gallery.ui.album.picker.ai;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.miui.gallery.R;
import com.miui.gallery.picker.helper.PickerRouterKt;
import com.miui.gallery.picker.wrapper.PickAlbumWrapper;
import com.miui.gallery.provider.GalleryContract;

/**
 * The picker's page of the AI albums: the places and the tags; each opens the picker's list of them (the album
 * wrapper's location list, 1006, and tag list, 1007).
 */
public class PickAIAlbumFragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.addView(row(list, R.string.album_name_locations, 1006));
        list.addView(row(list, R.string.album_name_tags, 1007));
        return list;
    }

    /**
     * Builds one tappable row. toType is captured by the click listener and put into a fresh
     * bundle on each tap, so every tap starts from new arguments.
     */
    private View row(ViewGroup parent, int title, int toType) {
        TextView view = new TextView(parent.getContext());
        // 16 dp in pixels, truncated to an int: at density 3 that is 48 px.
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(title);
        view.setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putInt("extra_to_type", toType);
            PickerRouterKt.routePickWrapper(this,
                    new PickAlbumWrapper(args, GalleryContract.Common.URI_ALBUM_PAGE));
        });
        return view;
    }
}
