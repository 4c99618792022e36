package com.miui.gallery.ui.album.aialbum;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.app.base.BaseFragment;
import com.miui.gallery.util.IntentUtil;

/**
 * The AI albums page: the albums that the gallery's analysis makes. Its entry is the people album (every person
 * and pet that the face analysis found), which a tap opens.
 */
public class AIAlbumPageFragment extends BaseFragment {

    public static AIAlbumPageFragment newInstance() {
        return new AIAlbumPageFragment();
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView people = new TextView(inflater.getContext());
        people.setId(R.id.album_name);
        people.setText(R.string.people_page_label);
        people.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = Math.round(16 * inflater.getContext().getResources().getDisplayMetrics().density);
        people.setPadding(padding, padding, padding, padding);
        people.setOnClickListener(v -> IntentUtil.gotoPeoplePage(v.getContext()));
        root.addView(people, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }
}
