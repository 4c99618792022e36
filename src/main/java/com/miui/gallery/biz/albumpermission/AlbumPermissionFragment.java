/*
 * Shows a list of albums, each with its name, its folder and a switch for its write grant, all fed
 * from a view model. The factory is set at attach and the view model is built at create. The
 * adapter follows the view model's albums once the view exists, and each resume asks the view
 * model to refresh. A tap on a row passes the activity and the album to the view model's
 * requestPermission.
 */
package com.miui.gallery.biz.albumpermission;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.app.base.BaseFragment;
import com.miui.gallery.biz.albumpermission.data.PermissionAlbum;

import miuix.slidingwidget.widget.SlidingButton;

/**
 * The album permission page (hosted by activity.PermissionSettingsActivity): each album with its folder and a
 * switch that shows whether the gallery may write into it; a tap on an album that is not granted asks for the
 * grant where the user can give it. The list follows the albums and the storage grants.
 */
public class AlbumPermissionFragment extends BaseFragment {
    /** Injected (AlbumPermissionFragment_MembersInjector); the view model's own factory when nothing injects one. */
    AlbumPermissionViewModel.AssistedVMFactory vmFactory;
    private AlbumPermissionViewModel mViewModel;
    private final AlbumAdapter mAdapter = new AlbumAdapter();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so vmFactory is set before the view model is built. A
        // factory that was already injected is kept.
        if (vmFactory == null) {
            AlbumPermissionFragment_MembersInjector.injectVmFactory(this, AlbumPermissionViewModel.FACTORY);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model gets the application context because it can outlive this fragment across
        // configuration changes, and the fragment's own context would keep the activity.
        Context appContext = requireContext().getApplicationContext();
        // The provider calls this factory only when no view model is stored for this fragment yet.
        // Later calls return the stored one, and vmFactory is not used again.
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                // The cast is unchecked; it holds only while the factory yields an
                // AlbumPermissionViewModel, the class requested below.
                return (T) vmFactory.create(appContext);
            }
        }).get(AlbumPermissionViewModel.class);
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built in code with a fixed id, so the view hierarchy can save and restore
        // its state under that id.
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setId(android.R.id.list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(mAdapter);
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return list;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view lifecycle owner ends the observation when the view is destroyed, so a recreated
        // view does not leave an older observer live. submitList diffs each new list against the
        // shown one off the main thread.
        mViewModel.getAlbums().observe(getViewLifecycleOwner(), mAdapter::submitList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A grant may have been given elsewhere while the page was away.
        mViewModel.refresh();
    }

    /**
     * getActivity is null once the fragment is detached, and a tap then does nothing.
     */
    private void onAlbumClick(PermissionAlbum album) {
        if (getActivity() != null) {
            mViewModel.requestPermission(getActivity(), album);
        }
    }

    private class AlbumAdapter extends ListAdapter<PermissionAlbum, AlbumHolder> {
        AlbumAdapter() {
            super(new DiffUtil.ItemCallback<PermissionAlbum>() {
                @Override
                public boolean areItemsTheSame(@NonNull PermissionAlbum oldItem, @NonNull PermissionAlbum newItem) {
                    // Rows whose albums match here count as the same row, so moves are animated
                    // instead of rebuilt.
                    return oldItem.itemSameAs(newItem);
                }

                @Override
                public boolean areContentsTheSame(@NonNull PermissionAlbum oldItem, @NonNull PermissionAlbum newItem) {
                    // Only rows whose contents differ are bound again.
                    return oldItem.contentSameAs(newItem);
                }
            });
        }

        @NonNull
        @Override
        public AlbumHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AlbumHolder(parent.getContext());
        }

        @Override
        public void onBindViewHolder(@NonNull AlbumHolder holder, int position) {
            holder.bind(getItem(position));
        }
    }

    private class AlbumHolder extends RecyclerView.ViewHolder {
        private final TextView mName;
        private final TextView mPath;
        private final SlidingButton mSwitch;

        AlbumHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setGravity(Gravity.CENTER_VERTICAL);
            // 16 dp in pixels: at density 3.0 that is 48 px at the sides and 24 px at the top and
            // bottom.
            int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            mName = new TextView(context);
            mName.setTextSize(16);
            mPath = new TextView(context);
            mPath.setTextSize(12);
            texts.addView(mName);
            texts.addView(mPath);
            // Width 0 with weight 1 lets the texts take all the width the switch leaves.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            mSwitch = new SlidingButton(context);
            // The switch only shows the state. A tap on it is not taken by the switch, so it
            // reaches the row's listener.
            mSwitch.setClickable(false);
            mSwitch.setFocusable(false);
            row.addView(mSwitch);
        }

        void bind(PermissionAlbum album) {
            mName.setText(album.getName());
            mPath.setText(album.getDirectoryPath());
            mSwitch.setChecked(album.getGranted());
            // A switch that is off and not applicable shows as disabled, but the row's click
            // listener is still set.
            mSwitch.setEnabled(album.getGranted() || album.getApplicable());
            // Set again on every bind because holders are reused for other albums; the lambda
            // keeps this bind's album.
            itemView.setOnClickListener(v -> onAlbumClick(album));
        }
    }
}
