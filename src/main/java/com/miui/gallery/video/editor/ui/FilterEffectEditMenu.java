/*
 * Runs the filter tool: a horizontal single-choice list of filters that is loaded asynchronously
 * the first time. Picking a new filter sets it on the shared VideoEditor and applies it, then
 * plays and reports the change once the apply completes. Filters marked extra are used only when
 * their module is loaded; otherwise a download dialog is shown. The editor state and the selected
 * index are saved when the view is created and on each apply, and doCancel restores both.
 */
package com.miui.gallery.video.editor.ui;

import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.gallery.R;
import com.miui.gallery.module.GalleryModuleManager;
import com.miui.gallery.video.editor.Filter;
import com.miui.gallery.video.editor.VideoEditor;
import com.miui.gallery.video.editor.adapter.FilterRecyclerViewAdapter;
import com.miui.gallery.video.editor.widget.SingleChoiceRecycleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterEffectEditMenu extends EditFragment {
  private FilterRecyclerViewAdapter mAdapter;
  private ArrayList<Filter> mFilters = new ArrayList<>();
  /**
   * The list position to reselect after a cancel, matching the last saved editor state.
   */
  private int mSavedSelectedFiliterIndex;

  private class MyFilterItemSelectChangeListener implements SingleChoiceRecycleView.SingleChoiceRecyclerViewAdapter.ItemSelectChangeListener {
    private MyFilterItemSelectChangeListener() {
    }

    /**
     * Returns whether an apply started, so it is false when nothing changed, when there is no
     * editor, or when the download dialog was shown instead.
     */
    public boolean onItemSelect(SingleChoiceRecycleView.SingleChoiceRecyclerViewAdapter singleChoiceRecyclerViewAdapter, int position, boolean isChanged) {
      boolean applied = false;
      FilterRecyclerViewAdapter filterRecyclerViewAdapter = (FilterRecyclerViewAdapter) singleChoiceRecyclerViewAdapter;
      if (FilterEffectEditMenu.this.mVideoEditor != null && isChanged) {
        Filter filter = filterRecyclerViewAdapter.getFilter(position);
        // An extra filter needs its module loaded first; a plain filter is applied right away.
        if (!filter.isExtra() || GalleryModuleManager.getInstance().isModuleLoaded("com.miui.gallery.extra.videoeditor.v1000")) {
          FilterEffectEditMenu.this.mVideoEditor.setFilter(filter);
          applied = FilterEffectEditMenu.this.mVideoEditor.apply(new VideoEditor.OnCompletedListener() {
            public void onCompleted() {
              FilterEffectEditMenu.this.mVideoEditor.play();
              FilterEffectEditMenu.this.notifyEffectChanged();
            }
          });
        } else {
          FilterEffectEditMenu.this.showDownLoadConfirmDialog();
        }
      }
      return applied;
    }
  }

  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    return createFilterMenuView(getActivity().getBaseContext());
  }

  public void onViewCreated(View view, Bundle bundle) {
    super.onViewCreated(view, bundle);
    // Opening the tool snapshots the editor state as the baseline that a later cancel returns to.
    this.mVideoEditor.saveEditState();
    this.mSavedSelectedFiliterIndex = this.mAdapter.getSelectedItemPosition();
  }

  public void onViewStateRestored(Bundle bundle) {
    super.onViewStateRestored(bundle);
    this.mSavedSelectedFiliterIndex = this.mAdapter.getSelectedItemPosition();
  }

  /**
   * Gives a one-element list holding the selected filter's display name, or null when no filter is
   * found at the selected position.
   */
  public List<String> getCurrentEffect() {
    int selectedItemPosition = this.mAdapter.getSelectedItemPosition();
    Filter filter = this.mAdapter.getFilter(selectedItemPosition);
    return filter == null ? null : Arrays.asList(new String[]{getString(filter.getFilterNameResId())});
  }

  /**
   * On success the current editor state and the selection become the new baseline for cancel.
   */
  public boolean doApply() {
    // While an apply is pending the apply is refused and the saved state is left as it was.
    if (this.mVideoEditor.getState() == VideoEditor.STATE_PENDING) {
      return false;
    }
    this.mVideoEditor.saveEditState();
    if (this.mAdapter != null) {
      this.mSavedSelectedFiliterIndex = this.mAdapter.getSelectedItemPosition();
    }
    return true;
  }

  /**
   * Restores the saved editor state and re-applies it, returning the result of apply. The list
   * selection is reset only after that apply completes.
   */
  public boolean doCancel() {
    this.mVideoEditor.restoreEditState();
    return this.mVideoEditor.apply(new VideoEditor.OnCompletedListener() {
      public void onCompleted() {
        if (FilterEffectEditMenu.this.mAdapter != null) {
          FilterEffectEditMenu.this.mAdapter.setSelectedItemPosition(FilterEffectEditMenu.this.mSavedSelectedFiliterIndex);
        }
        FilterEffectEditMenu.this.mVideoEditor.play();
      }
    });
  }

  public int getEffectId() {
    return R.id.video_editor_filter;
  }

  private View createFilterMenuView(Context context) {
    SingleChoiceRecycleView singleChoiceRecycleView = new SingleChoiceRecycleView(context);
    // Orientation 0 is horizontal, so the filters scroll sideways.
    singleChoiceRecycleView.setLayoutManager(new LinearLayoutManager(context, 0, false));
    this.mAdapter = new FilterRecyclerViewAdapter(context, this.mFilters);
    this.mAdapter.setmItemSelectChangeListener(new MyFilterItemSelectChangeListener());
    singleChoiceRecycleView.setSingleChoiceAdapter(this.mAdapter);
    singleChoiceRecycleView.setSelectDrawable(context.getResources().getDrawable(R.drawable.video_editor_item_selectd_icon));
    singleChoiceRecycleView.setId(R.id.video_editor_filter);
    // Filters load only once per fragment instance, because the list field outlives view rebuilds.
    // The adapter may already be null when loading finishes, hence the check.
    if (this.mFilters.isEmpty()) {
      Filter.loadAllFilters(context.getApplicationContext(), new Filter.FilterLoadListener() {
        public void onLoadSuccess(List<Filter> list) {
          FilterEffectEditMenu.this.mFilters.clear();
          FilterEffectEditMenu.this.mFilters.addAll(list);
          if (FilterEffectEditMenu.this.mAdapter != null) {
            FilterEffectEditMenu.this.mAdapter.notifyDataSetChanged();
          }
        }
      });
    }
    return singleChoiceRecycleView;
  }

  /**
   * Module load events refresh the list only for the video-editor module, so the rows for extra
   * filters can show the new state.
   */
  protected void onModuleLoadSuccess(String module) {
    super.onModuleLoadSuccess(module);
    if ("com.miui.gallery.extra.videoeditor.v1000".equals(module) && this.mAdapter != null) {
      this.mAdapter.notifyDataSetChanged();
    }
  }

  protected void onModuleStartLoad(String module) {
    super.onModuleStartLoad(module);
    if ("com.miui.gallery.extra.videoeditor.v1000".equals(module) && this.mAdapter != null) {
      this.mAdapter.notifyDataSetChanged();
    }
  }

  protected void onModuleLoadFailed(String module) {
    super.onModuleLoadFailed(module);
    if ("com.miui.gallery.extra.videoeditor.v1000".equals(module) && this.mAdapter != null) {
      this.mAdapter.notifyDataSetChanged();
    }
  }

  public void onDestroyView() {
    super.onDestroyView();
    // Dropped with the view, which is why other code checks mAdapter for null before use.
    this.mAdapter = null;
  }
}
