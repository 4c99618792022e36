package com.miui.gallery.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.app.fragment.GalleryFragment;
import com.miui.gallery.util.IntentUtil;

/**
 * The page that stands in for a home page while the gallery may not read the storage: it says so and its button
 * opens the system's permission page of the app (the home pager puts the real pages in once it is granted).
 */
public class StorageGuideFragment extends GalleryFragment {

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView message = new TextView(inflater.getContext());
        message.setGravity(Gravity.CENTER);
        message.setText(R.string.runtime_permission_ungranted);
        root.addView(message);
        Button grant = new Button(inflater.getContext());
        grant.setText(R.string.grant_permission_title);
        grant.setOnClickListener(v -> IntentUtil.enterGalleryPermissionSetting(getActivity()));
        root.addView(grant);
        return root;
    }
}
