/*
 * Runs the video editor's bottom panel, made of a tab bar of editing tools, a container that shows
 * the selected tool's EditFragment, and an action bar with done and cancel. onCreate takes the
 * VideoEditor from the parent VideoEditorFragment and registers that parent as the state listener.
 * onCreateView then builds the tabs, and each tab index matches one entry in editMenus. Selecting
 * a tab reattaches a cached child fragment by tag, or creates a new one, and detaches the previous
 * one. The first effect change swaps the tab bar for the action bar. Done or cancel records stats,
 * asks the fragment to apply or cancel, and on success brings the tabs back.
 */
package com.miui.gallery.video.editor.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.miui.gallery.R;
import com.miui.gallery.util.GallerySamplingStatHelper;
import com.miui.gallery.util.Log;
import com.miui.gallery.video.editor.VideoEditor;
import com.miui.gallery.video.editor.widget.EffectActionBar;
import com.miui.gallery.video.editor.widget.EffectBar;
import com.miui.gallery.video.editor.widget.EffectMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EffectBoxFragment extends Fragment implements EffectActionBar.ActionListener {
  /**
   * Passed to LayoutAnimationController as the stagger between successive tab children, expressed
   * as a fraction of the animation's duration.
   */
  private static final float TAB_BAR_ANIM_DELAY = 0.2f;
  private static final String TAG = "EffectBoxFragment";
  /**
   * Kept in step with the tab bar, so entry i belongs to tab i; a null entry marks a tab that
   * opens no fragment.
   */
  private ArrayList<Class<? extends EditFragment>> editMenus = new ArrayList();
  private EffectActionBar mActionBar;
  private EffectStateChangedListener mEffectStateChangedListener;
  private MyEffectChangedListener mEffectChangedListener = new MyEffectChangedListener();
  /**
   * A value of -1 means no tab has been selected yet; it drives both the lookup of the previous
   * fragment's tag and the choice of slide direction.
   */
  private int mLastSelectIndex = -1;
  private EffectMenu mMenuBar;
  /**
   * Keeps showActionBar and the "enter" stat from firing again on every later effect change while
   * the action bar is already up.
   */
  private boolean mIsShowActionBar = false;
  /**
   * The tool fragment of the selected tab, and the target of done, cancel, play and video-loaded
   * calls; it is null until a fragment-backed tab is selected.
   */
  private EditFragment mCurrentEditFragment;
  private EffectBar mTabBar;
  private View mViewRoot;
  private FragmentManager mFragmentManager;
  private VideoEditor mVideoEditor;

  public interface EffectChangedListener {
    void onEffectChanged();
  }

  public interface EffectStateChangedListener {
    void onEffectChanged();

    void onEffectEditTypeChanged(int effectId);

    void onEnterEditMode();

    void onQuitEditMode();
  }

  public void setEffectStateChangedListener(EffectStateChangedListener effectStateChangedListener) {
    this.mEffectStateChangedListener = effectStateChangedListener;
  }

  /**
   * The parent must be a VideoEditorFragment, because the cast and the getVideoEditor call fail
   * for any other host.
   */
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    this.mFragmentManager = getChildFragmentManager();
    VideoEditorFragment videoEditorFragment = (VideoEditorFragment) getParentFragment();
    this.mVideoEditor = videoEditorFragment.getVideoEditor();
    setEffectStateChangedListener(videoEditorFragment);
  }

  public VideoEditor getVideoEditor() {
    return this.mVideoEditor;
  }

  public MyEffectChangedListener getEffectChangedListener() {
    return this.mEffectChangedListener;
  }

  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    Log.d(TAG, "onCreateView");
    this.mViewRoot = layoutInflater.inflate(R.layout.video_editor_effect_box, (ViewGroup) null);
    this.mTabBar = (EffectBar) this.mViewRoot.findViewById(R.id.video_editor_effect_tab);
    this.mMenuBar = (EffectMenu) this.mViewRoot.findViewById(R.id.video_editor_effect_menu_bar);
    this.mActionBar = (EffectActionBar) this.mViewRoot.findViewById(R.id.video_editor_effect_action_bar);
    this.mTabBar.setOnItemClickListener(new EffectBarFunctionClickListener());
    this.mTabBar.setOnSelectChangedListener(new EffectBarFunctionSelectListener());
    this.mActionBar.setActionListener(this);
    // Must run after mTabBar is assigned, because addEditMenu adds tabs to it.
    init();
    return this.mViewRoot;
  }

  /**
   * Call order sets the tab indexes: trim 0, filter 1, text 2, audio 3, and "more" 4 with a null
   * class.
   */
  public void init() {
    addEditMenu(TrimEditMenu.class, R.string.video_editor_trim, R.drawable.video_editor_icon_trim);
    addEditMenu(FilterEffectEditMenu.class, R.string.video_editor_filter, R.drawable.video_editor_icon_filter);
    addEditMenu(TextEditMenu.class, R.string.video_editor_text, R.drawable.video_editor_icon_text);
    addEditMenu(AudioEffectEditMenu.class, R.string.video_editor_audio, R.drawable.video_editor_icon_audio);
    addEditMenu(null, R.string.video_editor_more, R.drawable.video_editor_icon_more);
  }

  /**
   * Appends to both the class list and the tab bar, so their indexes stay aligned; adding to only
   * one would pair tabs with the wrong fragments.
   */
  public void addEditMenu(Class<? extends EditFragment> editMenuClass, int tabTextRes, int tabIconRes) {
    this.editMenus.add(editMenuClass);
    this.mTabBar.addTab(tabTextRes, tabIconRes);
  }

  private void showActionBar() {
    this.mIsShowActionBar = true;
    this.mTabBar.setVisibility(View.GONE);
    this.mActionBar.setVisibility(View.VISIBLE);
    this.mActionBar.startShowAnimation();
  }

  private void hideActionBar() {
    this.mIsShowActionBar = false;
    this.mActionBar.setVisibility(View.GONE);
    showTabBar();
  }

  /**
   * Each tab child slides in from the bottom, and each one starts a fraction of the animation's
   * length after the previous one.
   */
  private void showTabBar() {
    this.mTabBar.setVisibility(View.VISIBLE);
    Animation loadAnimation = AnimationUtils.loadAnimation(this.mViewRoot.getContext(), R.anim.video_editor_anim_botom_in_p);
    LayoutAnimationController layoutAnimationController = new LayoutAnimationController(loadAnimation, TAB_BAR_ANIM_DELAY);
    this.mTabBar.setLayoutAnimation(layoutAnimationController);
    layoutAnimationController.start();
  }

  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Forwards the event only when a tool fragment is open; otherwise it is dropped.
   */
  public void notifyVideoLoadCompleted() {
    if (this.mCurrentEditFragment != null) {
      this.mCurrentEditFragment.onVideoLoadCompleted();
    }
  }

  /**
   * Stats come first: one "save_detail" event per effect name, or a single one with "*none*", then
   * one "save". For example, effects [A, B] give two detail events, then "save". The params map is
   * reused, so only "effect" changes between calls.
   */
  public void onDoneAction() {
    if (this.mCurrentEditFragment != null) {
      HashMap params = new HashMap();
      List<String> currentEffect = this.mCurrentEditFragment.getCurrentEffect();
      if (currentEffect == null || currentEffect.isEmpty()) {
        params.put("effect", "*none*");
        GallerySamplingStatHelper.recordCountEvent(mapIdToStatCate(this.mCurrentEditFragment.getEffectId()), "save_detail", params);
      } else {
        for (String effect : currentEffect) {
          params.put("effect", effect);
          GallerySamplingStatHelper.recordCountEvent(mapIdToStatCate(this.mCurrentEditFragment.getEffectId()), "save_detail", params);
        }
      }
      GallerySamplingStatHelper.recordCountEvent(mapIdToStatCate(this.mCurrentEditFragment.getEffectId()), "save");
      // Edit mode ends only when no apply is pending and the fragment accepts the apply;
      // otherwise the action bar stays shown.
      if (this.mVideoEditor.getState() != VideoEditor.STATE_PENDING && this.mCurrentEditFragment.doApply()) {
        hideActionBar();
        if (this.mEffectStateChangedListener != null) {
          this.mEffectStateChangedListener.onQuitEditMode();
        }
      }
    } else {
      // With no tool open there is nothing to apply, so only the tabs are restored.
      hideActionBar();
    }
  }

  /**
   * Mirrors onDoneAction with "discard" stats, but it skips the pending-state check and depends
   * only on doCancel's result to leave edit mode.
   */
  public void onCancelAction() {
    if (this.mCurrentEditFragment != null) {
      HashMap params = new HashMap();
      List<String> currentEffect = this.mCurrentEditFragment.getCurrentEffect();
      if (currentEffect == null || currentEffect.isEmpty()) {
        params.put("effect", "*none*");
        GallerySamplingStatHelper.recordCountEvent(mapIdToStatCate(this.mCurrentEditFragment.getEffectId()), "discard_detail", params);
      } else {
        for (String effect : currentEffect) {
          params.put("effect", effect);
          GallerySamplingStatHelper.recordCountEvent(mapIdToStatCate(this.mCurrentEditFragment.getEffectId()), "discard_detail", params);
        }
      }
      GallerySamplingStatHelper.recordCountEvent(mapIdToStatCate(this.mCurrentEditFragment.getEffectId()), "discard");
      if (this.mCurrentEditFragment.doCancel()) {
        hideActionBar();
        if (this.mEffectStateChangedListener != null) {
          this.mEffectStateChangedListener.onQuitEditMode();
        }
      }
    } else {
      hideActionBar();
    }
  }

  public boolean onPlayButtonClicked(View view) {
    // Returns false when no tool is open, which leaves the click unhandled here.
    return this.mCurrentEditFragment != null ? this.mCurrentEditFragment.onPlayButtonClicked(view) : false;
  }

  private String makeMenuFragmentTag(int index) {
    // The index is appended to a fixed prefix, so index 2 gives "effectboxfragment2", and -1 gives
    // a tag that no added fragment carries.
    return "effectboxfragment" + index;
  }

  /**
   * The first change after a tool opens switches to the action bar, records "enter" and reports
   * edit mode entered. Every change is then forwarded to the parent.
   */
  class MyEffectChangedListener implements EffectChangedListener {
    private MyEffectChangedListener() {
    }

    public void onEffectChanged() {
      // Does nothing extra when no tool is open or the action bar already shows.
      if (!(EffectBoxFragment.this.mCurrentEditFragment == null || EffectBoxFragment.this.mIsShowActionBar)) {
        EffectBoxFragment.this.showActionBar();
        if (EffectBoxFragment.this.mEffectStateChangedListener != null) {
          GallerySamplingStatHelper.recordCountEvent(EffectBoxFragment.mapIdToStatCate(EffectBoxFragment.this.mCurrentEditFragment.getEffectId()), "enter");
          EffectBoxFragment.this.mEffectStateChangedListener.onEnterEditMode();
        }
      }
      if (EffectBoxFragment.this.mEffectStateChangedListener != null) {
        EffectBoxFragment.this.mEffectStateChangedListener.onEffectChanged();
      }
    }
  }

  private class EffectBarFunctionSelectListener implements EffectBar.OnSelectChangedListener {
    private EffectBarFunctionSelectListener() {
    }

    /**
     * Swaps the container's fragment inside one transaction, then tells the listener and the
     * action bar about the new tool, and finally records the index.
     */
    public void onSelectChanged(View view, int index) {
      int animDirection = 0;
      EditFragment last = (EditFragment) EffectBoxFragment.this.mFragmentManager.findFragmentByTag(EffectBoxFragment.this.makeMenuFragmentTag(EffectBoxFragment.this.mLastSelectIndex));
      // If the tag lookup fails, as on the first selection, whatever fragment currently sits in
      // the menu container is treated as the previous one.
      if (last == null) {
        last = (EditFragment) EffectBoxFragment.this.mFragmentManager.findFragmentById(EffectBoxFragment.this.mMenuBar.getId());
      }
      EditFragment current = (EditFragment) EffectBoxFragment.this.mFragmentManager.findFragmentByTag(EffectBoxFragment.this.makeMenuFragmentTag(index));
      // Reselecting the same tab must not detach the fragment that is about to be attached again.
      if (current != null && current.equals(last)) {
        last = null;
      }
      FragmentTransaction transaction = EffectBoxFragment.this.mFragmentManager.beginTransaction();
      // Animation direction follows the tab movement, mirrored for right-to-left layouts
      if (EffectBoxFragment.this.mLastSelectIndex != -1) {
        if (view.getLayoutDirection() == 0) {
          if (index >= EffectBoxFragment.this.mLastSelectIndex) {
            animDirection = 1;
          }
        } else if (index <= EffectBoxFragment.this.mLastSelectIndex) {
          animDirection = 1;
        }
      } else {
        // The first selection has no previous tab to compare against, so it gets its own animation
        // value.
        animDirection = 100;
      }
      // A cached fragment keeps its state, because detach only removes its view and attach
      // restores it.
      if (current != null) {
        transaction.setCustomAnimations(animDirection, animDirection);
        transaction.attach(current);
        EffectBoxFragment.this.mCurrentEditFragment = current;
      } else {
        Class<? extends EditFragment> menuClass = EffectBoxFragment.this.editMenus.get(index);
        // A null class (the "more" tab) adds nothing, and mCurrentEditFragment keeps its earlier
        // value.
        if (menuClass != null) {
          try {
            current = menuClass.newInstance();
            transaction.setCustomAnimations(animDirection, animDirection);
            transaction.add(EffectBoxFragment.this.mMenuBar.getId(), current, EffectBoxFragment.this.makeMenuFragmentTag(index));
            EffectBoxFragment.this.mCurrentEditFragment = current;
          } catch (Exception e) {
          }
        }
      }
      if (last != null) {
        transaction.detach(last);
      }
      // Commits even after the host has saved its state; the framework allows a transaction
      // committed that way to be lost on restore.
      transaction.commitAllowingStateLoss();
      if (EffectBoxFragment.this.mEffectStateChangedListener != null) {
        EffectBoxFragment.this.mEffectStateChangedListener.onEffectEditTypeChanged(EffectBoxFragment.this.mCurrentEditFragment.getEffectId());
      }
      // Tools that supply their own action view put it in the action bar; any other tool clears
      // the slot with null.
      EffectBoxFragment.this.mActionBar.setContentView(EffectBoxFragment.this.mCurrentEditFragment != null
          && EffectBoxFragment.this.mCurrentEditFragment.isHaveCustomActionView()
          ? EffectBoxFragment.this.mCurrentEditFragment.getCustomActionView(EffectBoxFragment.this.mActionBar.getContext())
          : null);
      // Stored last, so the lookups and direction checks above still see the previous index.
      EffectBoxFragment.this.mLastSelectIndex = index;
    }
  }

  private class EffectBarFunctionClickListener implements EffectBar.OnItemClickListener {
    private EffectBarFunctionClickListener() {
    }

    /**
     * Returns false for tabs backed by a fragment class. For the null entry it calls toThirdEditor
     * and returns true.
     */
    public boolean onItemClick(View view, int index) {
      if (EffectBoxFragment.this.editMenus.get(index) != null) {
        return false;
      }
      EffectBoxFragment.this.mVideoEditor.toThirdEditor(view.getContext());
      return true;
    }
  }

  /**
   * Turns a tool's effect id into its stats category; any id not listed maps to
   * "video_editor_unknown".
   */
  private static String mapIdToStatCate(int id) {
    switch (id) {
      case R.id.video_editor_trim:
        return "video_editor_clip";
      case R.id.video_editor_filter:
        return "video_editor_filter";
      case R.id.video_editor_audio:
        return "video_editor_audio";
      case R.id.video_editor_text:
        return "video_editor_text";
      default:
        return "video_editor_unknown";
    }
  }
}
