/*
 * Shows an empty photo page on a black window background, with a back button that finishes the
 * host activity. When the display reports a cutout, the view is offset by the cutout's left safe
 * inset. It is then padded on top, right and bottom by one dimension resource, with left padding
 * left at zero.
 */
package com.miui.gallery.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.miui.gallery.R;

public class PhotoEmptyPageFragment extends Fragment {
    public static PhotoEmptyPageFragment newInstance() {
        return new PhotoEmptyPageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_layout_empty, container, false);
        if (getActivity() != null) {
            // Changes the background of the host activity's whole window, not just this fragment's
            // view.
            getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
        if (getActivity() != null && getActivity().getDisplay() != null && getActivity().getDisplay().getCutout() != null) {
            DisplayCutout cutout = getActivity().getDisplay().getCutout();
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            margin.leftMargin = cutout.getSafeInsetLeft();
            view.setLayoutParams(margin);
            view.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.photo_page_padding_rear),
                    getResources().getDimensionPixelOffset(R.dimen.photo_page_padding_rear),
                    getResources().getDimensionPixelOffset(R.dimen.photo_page_padding_rear));
        }
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        view.findViewById(R.id.photo_rear_btn_back).setOnClickListener(v -> {
            if (getActivity() != null) {
                // The null check covers a click that arrives after the fragment has detached.
                getActivity().finish();
            }
        });
    }
}
