/*
 * Builds a horizontal single-choice list of LocalAudio entries and turns each selection into
 * background music on the shared VideoEditor. A selection goes from the adapter's listener to
 * applyAudio, which sets the music and re-renders through apply; once that completes, it plays and
 * reports the change. The custom entry instead opens the system picker, and the picked audio comes
 * back through onActivityResult. The editor's saved state and mSavedSelectedIndex are kept as a
 * pair: onViewCreated and doApply record both, and doCancel restores the editor before reselecting
 * the saved row.
 */
package com.miui.gallery.video.editor.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.miui.gallery.R;
import com.miui.gallery.module.GalleryModuleManager;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.video.editor.LocalAudio;
import com.miui.gallery.video.editor.VideoEditor;
import com.miui.gallery.video.editor.adapter.AudioViewHolder;
import com.miui.gallery.video.editor.widget.SingleChoiceRecycleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Audio tab: "none", the pre-installed audios and the user's own (picked with the system's audio picker) as the
 * video's background audio. A choice is applied at once; doApply keeps it as the saved state, doCancel goes back.
 * An extra audio asks for the extra resources module first.
 */
public class AudioEffectEditMenu extends EditFragment {
    /**
     * Module id checked both when an extra entry is selected and when a loaded module is reported;
     * only a match for this id refreshes the list.
     */
    private static final String MODULE = "com.miui.gallery.extra.videoeditor.v1000";
    /**
     * Request code that ties the picker started in AudioSelectListener to onActivityResult;
     * results with any other code are ignored.
     */
    private static final int REQUEST_PICK_AUDIO = 1;

    /**
     * Lives on the fragment rather than the view, so it outlasts view re-creation; the load below
     * only runs while it is empty, so a second onCreateView reuses the list.
     */
    private final ArrayList<LocalAudio> mAudios = new ArrayList<>();
    private AudioAdapter mAdapter;
    /**
     * Adapter position recorded together with the editor's saved state, so doCancel can put the
     * selection back where that state had it.
     */
    private int mSavedSelectedIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        SingleChoiceRecycleView recyclerView = new SingleChoiceRecycleView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new AudioAdapter(context);
        mAdapter.setmItemSelectChangeListener(new AudioSelectListener());
        recyclerView.setSingleChoiceAdapter(mAdapter);
        recyclerView.setId(R.id.video_editor_audio);
        // The load reports back through a listener, so the list shows zero rows until
        // onLoadSuccess fills it.
        if (mAudios.isEmpty()) {
            LocalAudio.loadAllLocalAudios(context.getApplicationContext(), new LocalAudio.LoadListener() {
                @Override
                public void onLoadSuccess(List<LocalAudio> audios) {
                    // Clearing first keeps the list from doubling if entries are already present
                    // when a result arrives.
                    mAudios.clear();
                    mAudios.addAll(audios);
                    // The view may have been destroyed before the load finished; onDestroyView has
                    // then nulled the adapter and only the data is kept.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Snapshot taken when the tab opens, so a cancel before any doApply returns to the state
        // from before this tab's edits.
        mVideoEditor.saveEditState();
        mSavedSelectedIndex = mAdapter.getSelectedItemPosition();
    }

    /**
     * Returns what apply returns; the listener hands this back to the adapter, and
     * onActivityResult moves the selection only when it is true. Playback and notifyEffectChanged
     * wait for the completion callback.
     */
    private boolean applyAudio(LocalAudio audio) {
        mVideoEditor.setBackgroundMusic(audio);
        return mVideoEditor.apply(new VideoEditor.OnCompletedListener() {
            @Override
            public void onCompleted() {
                mVideoEditor.play();
                notifyEffectChanged();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request, a cancelled pick or a result without a uri leaves the editor and
        // the selection untouched.
        if (requestCode != REQUEST_PICK_AUDIO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The picked uri, as a string, becomes the source of a custom-type entry.
        LocalAudio custom = new LocalAudio(LocalAudio.RES_TYPE_CUSTOM, data.getData().toString(),
                R.string.video_editor_audio_custom, R.drawable.video_editor_icon_audio_none_selector);
        // The selection moves only when the apply was accepted; it goes to the last position of
        // mAudios.
        if (applyAudio(custom) && mAdapter != null) {
            mAdapter.setSelectedItemPosition(mAudios.size() - 1);
        }
    }

    @Override
    public int getEffectId() {
        return R.id.video_editor_audio;
    }

    @Override
    public List<String> getCurrentEffect() {
        // With no view, no selection or an out-of-range position, getAudio yields null and the
        // effect is reported as none.
        LocalAudio audio = mAdapter == null ? null : mAdapter.getAudio(mAdapter.getSelectedItemPosition());
        // An entry whose name resource is 0 is also reported as null; otherwise a one-element list
        // holds the resolved name.
        return audio == null || audio.getNameResId() == 0 ? null : Collections.singletonList(getString(audio.getNameResId()));
    }

    @Override
    public boolean doApply() {
        // Refused while the editor is pending, so the saved state is never taken from an
        // unfinished render.
        if (mVideoEditor.getState() == VideoEditor.STATE_PENDING) {
            return false;
        }
        mVideoEditor.saveEditState();
        if (mAdapter != null) {
            // If the view is gone, the previous saved index stays.
            mSavedSelectedIndex = mAdapter.getSelectedItemPosition();
        }
        return true;
    }

    @Override
    public boolean doCancel() {
        // The editor goes back first; the row is reselected only once the re-render completes, so
        // it matches what then plays.
        mVideoEditor.restoreEditState();
        return mVideoEditor.apply(new VideoEditor.OnCompletedListener() {
            @Override
            public void onCompleted() {
                if (mAdapter != null) {
                    mAdapter.setSelectedItemPosition(mSavedSelectedIndex);
                }
                mVideoEditor.play();
            }
        });
    }

    @Override
    protected void onModuleLoadSuccess(String module) {
        // Rebinding turns download rows into normal ones, because getItemViewType now sees the
        // module as loaded.
        if (MODULE.equals(module) && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling lets the later callbacks (load result, module load, cancel completion) tell that
        // no view is left.
        mAdapter = null;
    }

    private class AudioSelectListener implements SingleChoiceRecycleView.SingleChoiceRecyclerViewAdapter.ItemSelectChangeListener {
        @Override
        public boolean onItemSelect(SingleChoiceRecycleView.SingleChoiceRecyclerViewAdapter<?> adapter, int position, boolean selected) {
            // Deselect events, and events with no editor, end here with false.
            if (mVideoEditor == null || !selected) {
                return false;
            }
            LocalAudio audio = ((AudioAdapter) adapter).getAudio(position);
            // An extra audio whose module isn't loaded asks for the download instead of being
            // applied.
            if (audio.isExtra() && !GalleryModuleManager.getInstance().isModuleLoaded(MODULE)) {
                showDownLoadConfirmDialog();
                return false;
            }
            // The custom row is never applied directly: it opens the picker, and the chosen audio
            // is applied in onActivityResult.
            if (audio.getResType() == LocalAudio.RES_TYPE_CUSTOM) {
                try {
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"), REQUEST_PICK_AUDIO);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.makeText(getActivity(), R.string.video_editor_unsupport_audio_file);
                }
                return false;
            }
            return applyAudio(audio);
        }
    }

    private class AudioAdapter extends SingleChoiceRecycleView.SingleChoiceRecyclerViewAdapter<AudioViewHolder> {
        private final LayoutInflater mInflater;

        AudioAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Bounds-checked, so a stale position or -1 yields null instead of throwing.
         */
        LocalAudio getAudio(int position) {
            return position >= 0 && position < mAudios.size() ? mAudios.get(position) : null;
        }

        @Override
        public AudioViewHolder onCreateSingleChoiceViewHolder(ViewGroup parent, int viewType) {
            // View type 1 gets the download-row layout; getItemViewType decides the type.
            return new AudioViewHolder(mInflater.inflate(viewType == 1 ? R.layout.video_editor_filter_download_item
                    : R.layout.video_editor_filter_item, parent, false));
        }

        @Override
        public void onBindView(AudioViewHolder holder, int position) {
            LocalAudio audio = mAudios.get(position);
            holder.setIcon(audio.getIconResId());
            holder.setName(audio.getNameResId());
            // Download rows show downloading and can't be clicked while the module is loading;
            // otherwise they show that a download is needed and stay clickable.
            if (getItemViewType(position) == 1) {
                boolean loading = GalleryModuleManager.getInstance().isModuleLoading(MODULE);
                if (loading) {
                    holder.setStateDownloading();
                } else {
                    holder.setStateNeedDownLoadState();
                }
                holder.setClickAble(!loading);
            } else {
                holder.setClickAble(true);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 applies only to extra entries whose module isn't loaded yet; once the module
            // loads, the same entry binds as type 0.
            return mAudios.get(position).isExtra() && !GalleryModuleManager.getInstance().isModuleLoaded(MODULE) ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return mAudios.size();
        }
    }
}
