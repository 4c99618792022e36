/*
 * Lists the ignored face clusters as one row of text per person and keeps the list current. load
 * queries the clusters on the work thread and hands a fresh list to bind on the main thread. bind
 * replaces mPeople, which the adapter reads, and shows the empty text when nothing came back. A
 * content observer on the cluster URI and a successful return from a person's page both start a
 * new load.
 */
package com.miui.gallery.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.app.fragment.GalleryFragment;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.concurrent.ThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The page of the people and pets that the user ignored (activity.facebaby.IgnorePeoplePageActivity holds it):
 * their names from the ignored face clusters (GalleryContract.FaceClusterInfo.IGNORE_FACE_URI), a tap opens the
 * person's page (where the person can be shown again). The list is read again when the clusters change or a
 * person's page comes back. Written from the activity, its layout and the featured page's "ignored people" entry.
 */
public class IgnorePeoplePageFragment extends GalleryFragment {
    /**
     * Sent with every row tap and checked in onActivityResult, so only returns from a person's
     * page trigger a reload.
     */
    private static final int REQUEST_CODE_DETAIL = 1;
    /**
     * The column order fixes the indexes read in load: 0 is the id, 1 the name and 2 the server
     * id.
     */
    private static final String[] PROJECTION = {"_id", "faceName", "serverClusterId"};

    /** One ignored person: the cluster's local id, name and server id. */
    static final class IgnoredPerson {
        final long id;
        final String name;
        final String serverId;

        IgnoredPerson(long id, String name, String serverId) {
            this.id = id;
            this.name = name;
            this.serverId = serverId;
        }
    }

    /**
     * Read by the adapter and replaced only in bind, so it is touched only on the main thread.
     */
    private final List<IgnoredPerson> mPeople = new ArrayList<>();
    private final PeopleAdapter mAdapter = new PeopleAdapter();
    private TextView mEmptyView;
    /**
     * Called back on the main handler; the query itself still runs on the work thread through
     * load.
     */
    private final ContentObserver mObserver = new ContentObserver(ThreadManager.getMainHandler()) {
        @Override
        public void onChange(boolean selfChange) {
            load();
        }
    };

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mEmptyView = new TextView(context);
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setText(R.string.face_album_empty);
        mEmptyView.setVisibility(View.GONE);
        // The empty text sits above the list, and the list's zero height with weight 1 lets it
        // fill the rest of the page.
        root.addView(mEmptyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView list = new RecyclerView(context);
        list.setId(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(mAdapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onViewInflated(View rootView, Bundle savedInstanceState) {
        super.onViewInflated(rootView, savedInstanceState);
        // notifyForDescendants is true, so a change on any URI below the cluster URI also reloads
        // the list.
        requireContext().getContentResolver().registerContentObserver(GalleryContract.FaceClusterInfo.IGNORE_FACE_URI,
                true, mObserver);
        load();
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view goes away; a load already posted can still finish, so bind
        // checks for the view.
        requireContext().getContentResolver().unregisterContentObserver(mObserver);
        super.onDestroyView();
    }

    /** Reads the ignored people off the main thread and shows them. */
    private void load() {
        // Taken on the main thread before posting, because requireContext throws once the fragment
        // is detached, which can happen before the query runs.
        Context context = requireContext().getApplicationContext();
        ThreadManager.getWorkHandler().post(() -> {
            List<IgnoredPerson> people = new ArrayList<>();
            try (Cursor cursor = context.getContentResolver().query(GalleryContract.FaceClusterInfo.IGNORE_FACE_URI,
                    PROJECTION, null, null, null)) {
                // A null cursor leaves the list empty, so the page then shows the empty text.
                while (cursor != null && cursor.moveToNext()) {
                    people.add(new IgnoredPerson(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
                }
            }
            // The worker's own list is handed over, never mPeople, so the adapter's data changes
            // only on the main thread.
            ThreadManager.runOnMainThread(() -> bind(people));
        });
    }

    private void bind(List<IgnoredPerson> people) {
        // The query may finish after onDestroyView; then there is no view to fill and the result
        // is dropped.
        if (getView() == null) {
            return;
        }
        mPeople.clear();
        mPeople.addAll(people);
        // Every row may have changed, since the whole list was replaced, hence the full refresh.
        mAdapter.notifyDataSetChanged();
        mEmptyView.setVisibility(mPeople.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The person's page may have shown the person again: the list is read again.
        if (requestCode == REQUEST_CODE_DETAIL && resultCode == Activity.RESULT_OK && getView() != null) {
            load();
        }
    }

    private String nameOf(IgnoredPerson person) {
        // A null or empty name falls back to the placeholder text, both here and on the row.
        return TextUtils.isEmpty(person.name) ? getString(R.string.no_people_name) : person.name;
    }

    private class PeopleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return mPeople.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView name = new TextView(parent.getContext());
            // Eight times the spacing dimension on each side; a spacing of 2 px gives 16 px of
            // padding.
            int padding = parent.getResources().getDimensionPixelSize(R.dimen.micro_thumb_horizontal_spacing) * 8;
            name.setPadding(padding, padding, padding, padding);
            name.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // ViewHolder is abstract, so an empty subclass wraps the text view.
            return new RecyclerView.ViewHolder(name) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            IgnoredPerson person = mPeople.get(position);
            TextView name = (TextView) holder.itemView;
            name.setText(nameOf(person));
            // The id goes as a string and the raw name, possibly null, is passed rather than the
            // placeholder; the page's result returns to onActivityResult under
            // REQUEST_CODE_DETAIL.
            name.setOnClickListener(v -> IntentUtil.gotoFaceDetailsPage(requireActivity(), String.valueOf(person.id),
                    person.serverId, person.name, null, null, REQUEST_CODE_DETAIL, v));
        }
    }
}
