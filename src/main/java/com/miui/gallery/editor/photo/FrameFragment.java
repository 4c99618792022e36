/*
 * Hosts the photo editor's child editor fragments in one panel and keeps the shared chrome around
 * them: a top bar with save and discard, a bottom navigator, and a sub panel that has its own save
 * and discard. Picking a navigator item calls replace, which detaches the previous child, attaches
 * or adds the chosen one, and records it as the foreground editor. Each child passes through
 * attach, which hands it the delegate's GL context, sampler and draft manager, and callbacks that
 * place its views into the frame's panels. When the foreground editor asks to enter or exit, an
 * animator slides the main controls out and the sub controls in, or the reverse. Click listeners
 * are wired only for whichever control set is showing and idle, across resume, pause and each
 * animation.
 */
package com.miui.gallery.editor.photo;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.miui.gallery.R;
import com.miui.gallery.editor.photo.editors.AdjustFragment;
import com.miui.gallery.editor.photo.editors.FilterFragment;
import com.miui.gallery.editor.photo.widget.menu.LinearMenu;
import com.miui.gallery.editor.photo.widget.menu.OnItemClickListener;
import com.miui.gallery.editor.photo.widget.menu.OnItemSelectedListener;
import com.miui.gallery.util.Log;

import java.util.List;

/**
 * <code>FrameFragment</code> is a container for all other editor fragments.
 * Also maintains the front layout( like bottom menu etc.) around editor fragment.
 *
 */
public class FrameFragment extends Fragment implements Attachable {
    private static final String TAG = "FrameFragment";

    private static final String PREFIX_CLASS_NAME = FrameFragment.class.getCanonicalName();
    /**
     * Bundle key for mCurrentIndex; the class name prefix keeps it apart from keys written by the
     * base class or by child fragments.
     */
    private static final String SAVED_STATE_CURRENT_INDEX = PREFIX_CLASS_NAME + ":current_index";

    private FrameLayout mBackground;
    private FrameLayout mPartnerPanel;
    private FrameLayout mEditorPanel;

    private FrameLayout mTopPanel;
    private FrameLayout mMainPanel;
    private FrameLayout mBottomPanel;

    private RelativeLayout mMainTopMenu;
    private View mMainDiscard;
    private View mMainSave;
    private FrameLayout mSubTopMenu;

    private FrameLayout mSubBottomMenu;
    private RelativeLayout mSubBottomPanel;
    private View mSubSave;
    private View mSubDiscard;
    private LinearMenu mNavigator;

    private List<NaviItem> mNaviItems;

    /**
     * Index into mNaviItems of the attached child; -1 means none has been attached yet, which
     * replace reads as the first selection.
     */
    private int mCurrentIndex = -1;
    /**
     * Set only by replace; onResume, onPause, onBackPressed and the animation listeners read its
     * mAnimating and mEntered flags without a null check.
     */
    private EditorFragment mForegroundEditor;

    /**
     * Kept so a new enter or exit request can end or cancel an animation that is still running.
     */
    private Animator mEnterAnimator;
    private Animator mExitAnimator;

    private int mHighlightColor;

    private PhotoEditor.Delegate mDelegate;
    private PhotoEditor.OnEditorExitListener mEditorExitListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per creation; onViewCreated uses it to tint the navigator's selection mask.
        mHighlightColor = getActivity().getResources().getColor(R.color.default_highlight_color);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_fragment, container, false);
        mBackground = (FrameLayout) view.findViewById(R.id.background);
        mPartnerPanel = (FrameLayout) view.findViewById(R.id.partner_panel);
        mEditorPanel = (FrameLayout) view.findViewById(R.id.editor_panel);

        mTopPanel = (FrameLayout) view.findViewById(R.id.top_panel);
        mMainPanel = (FrameLayout) view.findViewById(R.id.main_menu_panel);
        mBottomPanel = (FrameLayout) view.findViewById(R.id.bottom_panel);

        // Inflated with attachToRoot false so that it picks up the top panel's layout params, then
        // added by hand on the next lines.
        mMainTopMenu = (RelativeLayout) inflater.inflate(R.layout.main_top_menu, mTopPanel, false);
        mMainDiscard = mMainTopMenu.findViewById(R.id.discard);
        mMainSave = mMainTopMenu.findViewById(R.id.save);
        mSubTopMenu = (FrameLayout) mMainTopMenu.findViewById(R.id.sub_top_menu);
        mTopPanel.addView(mMainTopMenu);

        mSubBottomPanel = (RelativeLayout) inflater.inflate(R.layout.sub_bottom_panel, mBottomPanel, false);
        mSubSave = mSubBottomPanel.findViewById(R.id.save);
        mSubDiscard = mSubBottomPanel.findViewById(R.id.discard);
        mSubBottomMenu = (FrameLayout) mSubBottomPanel.findViewById(R.id.sub_bottom_menu);
        mBottomPanel.addView(mSubBottomPanel);
        // The sub panel starts hidden; EnterListener shows it when an enter animation begins, and
        // ExitListener hides it once an exit ends.
        mSubBottomPanel.setVisibility(View.INVISIBLE);

        mNavigator = (LinearMenu) inflater.inflate(R.layout.navigator, mBottomPanel, false);
        // Added after the sub panel, so inside the FrameLayout the navigator is drawn above it.
        mBottomPanel.addView(mNavigator);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.getPaint().setColor(mHighlightColor);
        // SRC_ATOP paints the highlight colour only where the item beneath already has pixels, so
        // the mask tints the selected icon rather than filling a rectangle.
        drawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        // The menu comes from the fragment arguments, so the order of mNaviItems matches the
        // navigator's positions.
        mNaviItems = NaviItem.resolveMenu(getArguments());
        for (NaviItem item : mNaviItems) {
            mNavigator.add(item);
        }
        mNavigator.setSelectorMask(drawable);
        mNavigator.setOnItemSelectedListener(mItemSelectedListener);
        mNavigator.setOnItemClickListener(mOnItemClickListener);

        if (savedInstanceState != null) {
            for (NaviItem item : mNaviItems) {
                // On recreation each item reconnects to its child fragment through the child
                // fragment manager, before the saved index is read back.
                item.restore(getChildFragmentManager());
            }
            mCurrentIndex = savedInstanceState.getInt(SAVED_STATE_CURRENT_INDEX, -1);
        }
        // Selects the first item whenever the view is created, restored or not; when the menu
        // reports this through mItemSelectedListener, replace(0) runs and mCurrentIndex ends up as
        // 0.
        mNavigator.setSelectedItem(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While an animation runs, the enter and exit listeners own the click wiring, so resume
        // leaves it untouched; otherwise only the controls of the visible state get listeners.
        if (!mForegroundEditor.mAnimating) {
            if (mForegroundEditor.mEntered) {
                mSubDiscard.setOnClickListener(mSubSaveDiscardListener);
                mSubSave.setOnClickListener(mSubSaveDiscardListener);
            } else {
                mNavigator.setEnabled(true);
                mMainSave.setOnClickListener(mMainSaveDiscardListener);
                mMainDiscard.setOnClickListener(mMainSaveDiscardListener);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The mirror of onResume: clears the listeners of whichever control set is showing, so no
        // save, discard or navigation can fire while paused.
        if (!mForegroundEditor.mAnimating) {
            if (mForegroundEditor.mEntered) {
                mSubDiscard.setOnClickListener(null);
                mSubSave.setOnClickListener(null);
            } else {
                mNavigator.setEnabled(false);
                mMainSave.setOnClickListener(null);
                mMainDiscard.setOnClickListener(null);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_STATE_CURRENT_INDEX, mCurrentIndex);
    }

    public void onBackPressed() {
        // Back presses are ignored mid-animation; once an editor has entered it handles back
        // itself, and otherwise back means leaving the whole editor through onDiscard.
        if (!mForegroundEditor.mAnimating) {
            if (mForegroundEditor.mEntered) {
                mForegroundEditor.onBackPressed();
            } else if (mEditorExitListener != null) {
                mEditorExitListener.onDiscard();
            }
        }
    }

    @Override
    public void attach(Fragment fragment) {
        // Only children of this fragment may be attached; any other fragment causes an
        // IllegalStateException.
        if (fragment.getParentFragment() != this) {
            throw new IllegalStateException("Not managed fragment");
        }

        if (fragment instanceof EditorFragment) {
            // setDelegate must already have run, because mDelegate is read here and below without
            // a null check.
            if (fragment instanceof GLFragment) {
                ((GLFragment) fragment).attach(mDelegate.mGLContext);
            }

            EditorFragment editorFragment = (EditorFragment) fragment;
            // The two callbacks let the editor place its views in this frame and ask for enter or
            // exit animations; the sampler and draft manager come from the shared delegate.
            editorFragment.setCallback(mEditorCallback);
            editorFragment.setLifecycleCallback(mCallback);
            editorFragment.bindSampler(mDelegate.mSampler);
            editorFragment.bind(mDelegate.mDraftManager);
        }

        if (fragment instanceof FilterFragment) {
            FilterFragment filterFragment = (FilterFragment) fragment;
        } else if (fragment instanceof AdjustFragment) {
            AdjustFragment adjustFragment = (AdjustFragment) fragment;
        }
    }

    void setEditorExitListener(PhotoEditor.OnEditorExitListener editorExitListener) {
        mEditorExitListener = editorExitListener;
    }

    void setDelegate(PhotoEditor.Delegate delegate) {
        mDelegate = delegate;
    }

    // fire framework classes relative work in this method, avoid making decisions for designated fragment
    private void replace(int index) {
        // The transaction detaches the old child and attaches or adds the new one; both editors
        // stay in the child fragment manager, so their state outlives switching.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // 0: first selection, 1: moving to a lower index, 2: moving to a higher or the same index
        int animation = 2;
        // For example, with mCurrentIndex 3, moving to index 1 gives 1, while reselecting 3 or
        // moving to 5 keeps 2.
        if (mCurrentIndex == -1) {
            animation = 0;
        } else if (index < mCurrentIndex) {
            animation = 1;
        }
        transaction.setCustomAnimations(animation, animation);

        if (mCurrentIndex != -1) {
            transaction.detach(mNaviItems.get(mCurrentIndex).get());
        }

        NaviItem item = mNaviItems.get(index);
        // The lookup by tag finds a child added earlier or restored after recreation; a child is
        // added into the main menu panel only on first use.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(item.getTag());
        if (fragment == null) {
            fragment = item.get();
            transaction.add(R.id.main_menu_panel, fragment, item.getTag());
        } else {
            transaction.attach(fragment);
        }
        transaction.commit();
        // The foreground editor is switched as soon as the transaction is committed, and its flags
        // are reset so it starts idle and not entered.
        mForegroundEditor = (EditorFragment) fragment;
        mForegroundEditor.mAnimating = false;
        mForegroundEditor.mEntered = false;
        mCurrentIndex = index;
    }

    /**
     * Maps one animated fraction onto five buttons: at 0 the main controls sit at rest and the sub
     * buttons are pushed off their panel's edges, and at 1 the reverse holds.
     */
    private class AnimateUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (Float) animation.getAnimatedValue();
            // Offset is the gap from the navigator's top to the bottom panel's bottom; with a top
            // of 100 and a bottom of 300, a value of 0.5 moves it 100 pixels down.
            mNavigator.setTranslationY((mBottomPanel.getBottom() - mNavigator.getTop()) * value);
            mMainDiscard.setTranslationX(mMainDiscard.getRight() * -value);
            mMainSave.setTranslationX((mMainTopMenu.getWidth() - mMainSave.getLeft()) * value);
            // value - 1 runs from -1 to 0, so the sub discard button starts shifted left by its
            // right edge and ends at rest, the mirror of the main discard.
            mSubDiscard.setTranslationX(mSubDiscard.getRight() * (value - 1));
            mSubSave.setTranslationX((mSubBottomPanel.getWidth() - mSubSave.getLeft()) * (1 - value));
        }
    }

    private class EnterListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
            // Main controls and the navigator go inert first, so nothing can switch or leave the
            // editor while the sub controls slide in.
            mMainDiscard.setOnClickListener(null);
            mMainSave.setOnClickListener(null);
            mNavigator.setEnabled(false);
            mSubBottomPanel.setVisibility(View.VISIBLE);
            mForegroundEditor.onPreEnter();
            mForegroundEditor.mAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The main controls are hidden only after they have slid off, and only then are the
            // sub buttons wired.
            mMainDiscard.setVisibility(View.INVISIBLE);
            mMainSave.setVisibility(View.INVISIBLE);
            mNavigator.setVisibility(View.INVISIBLE);
            mSubDiscard.setOnClickListener(mSubSaveDiscardListener);
            mSubSave.setOnClickListener(mSubSaveDiscardListener);
            mForegroundEditor.mAnimating = false;
            mForegroundEditor.onPostEnter();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Cancelling restores the main state, which happens when a second enter request
            // arrives before the first has finished.
            mSubBottomPanel.setVisibility(View.INVISIBLE);
            mMainDiscard.setOnClickListener(mMainSaveDiscardListener);
            mMainSave.setOnClickListener(mMainSaveDiscardListener);
            mNavigator.setEnabled(true);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    private class ExitListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
            // The sub buttons go inert, and the main controls become visible at once so they can
            // be seen sliding back in.
            mSubSave.setOnClickListener(null);
            mSubDiscard.setOnClickListener(null);
            mMainSave.setVisibility(View.VISIBLE);
            mMainDiscard.setVisibility(View.VISIBLE);
            mNavigator.setVisibility(View.VISIBLE);
            mForegroundEditor.onPreExit();
            mForegroundEditor.mAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The sub panel is hidden and the main controls are rewired only once they are back in
            // place.
            mSubBottomPanel.setVisibility(View.INVISIBLE);
            mMainSave.setOnClickListener(mMainSaveDiscardListener);
            mMainDiscard.setOnClickListener(mMainSaveDiscardListener);
            mNavigator.setEnabled(true);
            mForegroundEditor.mAnimating = false;
            mForegroundEditor.onPostExit();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Cancelling puts back the entered state: main controls hidden and sub buttons wired
            // again.
            mNavigator.setVisibility(View.INVISIBLE);
            mMainSave.setVisibility(View.INVISIBLE);
            mMainDiscard.setVisibility(View.INVISIBLE);
            mSubSave.setOnClickListener(mSubSaveDiscardListener);
            mSubDiscard.setOnClickListener(mSubSaveDiscardListener);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    private View.OnClickListener mSubSaveDiscardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mSubSave) {
                mForegroundEditor.save();
            } else if (v == mSubDiscard) {
                mForegroundEditor.discard();
            }
            // After either action the main save is enabled only while the draft manager holds at
            // least one step, so with zero steps nothing can be saved.
            mMainSave.setEnabled(mDelegate.mDraftManager.getStepCount() > 0);
        }
    };

    private View.OnClickListener mMainSaveDiscardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no exit listener set, main save and discard clicks do nothing.
            if (mEditorExitListener != null) {
                if (v == mMainSave) {
                    mEditorExitListener.onSave();
                } else if (v == mMainDiscard) {
                    mEditorExitListener.onDiscard();
                }
            }
        }
    };

    private OnItemSelectedListener mItemSelectedListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(int position) {
            // Every selection goes through replace, even a repeat of the current position.
            replace(position);
        }
    };

    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(int position) {
            // A click is passed on only when the item's child already exists in the child fragment
            // manager and is an editor.
            NaviItem naviItem = mNaviItems.get(position);
            Fragment fragment = getChildFragmentManager().findFragmentByTag(naviItem.getTag());
            if (fragment != null && fragment instanceof EditorFragment) {
                ((EditorFragment) fragment).onNavigationClick();
            }
        }
    };

    final EditorFragment.LifecycleCallback mCallback = new EditorFragment.LifecycleCallback() {
        @Override
        public void onCreateView(EditorFragment editor) {
            View view;
            // The editor view is added unconditionally, while the other four hooks may return null
            // to contribute nothing to their panel.
            view = editor.performCreateEditorView(mEditorPanel);
            mEditorPanel.addView(view);

            view = editor.performCreateTopMenu(mSubTopMenu);
            if (view != null) {
                mSubTopMenu.addView(view);
            }
            view = editor.performCreateBottomMenu(mSubBottomMenu);
            if (view != null) {
                mSubBottomMenu.addView(view);
            }
            view = editor.performCreateBackground(mBackground);
            if (view != null) {
                mBackground.addView(view);
            }
            view = editor.performCreatePartner(mPartnerPanel);
            if (view != null) {
                mPartnerPanel.addView(view);
            }
        }
    };

    final EditorFragment.Callback mEditorCallback = new EditorFragment.Callback() {
        @Override
        public void notifyEditBegin(EditorFragment editor) {

        }

        @Override
        public void notifyEditEnd(EditorFragment editor) {

        }

        @Override
        public void notifySaveStart(EditorFragment editor) {

        }

        @Override
        public void notifySaveFinish(EditorFragment editor) {

        }

        @Override
        public void notifyEnterEditor(EditorFragment editor) {
            // Requests from an editor that is no longer in the foreground are only logged, so a
            // detached editor cannot drive the frame's chrome.
            if (editor != mForegroundEditor) {
                Log.w(TAG, "received inactive editor[%s] enter request, current active is %s",
                        editor.getClass().getSimpleName(),
                        mForegroundEditor != null ? mForegroundEditor.getClass().getSimpleName() : null);
            } else {
                // A running exit is ended rather than cancelled, so its end handler finishes the
                // exit state before the enter begins; a duplicate enter is cancelled.
                if (mExitAnimator != null && mExitAnimator.isStarted()) {
                    Log.w(TAG, "new enter anim start, end previous exit anim");
                    mExitAnimator.end();
                }
                if (mEnterAnimator != null && mEnterAnimator.isStarted()) {
                    Log.w(TAG, "new enter anim start, cancel previous enter anim");
                    mEnterAnimator.cancel();
                }

                ValueAnimator btnAnim = new ValueAnimator();
                // Zero to one drives AnimateUpdateListener from the main layout towards the sub
                // layout.
                btnAnim.setFloatValues(0, 1);
                btnAnim.addUpdateListener(new AnimateUpdateListener());

                Animator editorAnim;
                // When the editor offers its own bottom-menu animator, it runs in step with the
                // button animation; otherwise the button animation runs alone.
                editorAnim = editor.onCreateBottomMenuAnimator(true/*enter*/);
                if (editorAnim != null) {
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(btnAnim, editorAnim);
                    mEnterAnimator = set;
                } else {
                    mEnterAnimator = btnAnim;
                }
                mEnterAnimator.addListener(new EnterListener());
                mEnterAnimator.start();
            }
        }

        @Override
        public void notifyExitEditor(EditorFragment editor) {
            if (editor != mForegroundEditor) {
                Log.w(TAG, "received inactive editor[%s] exit request, current active is %s",
                        editor.getClass().getSimpleName(),
                        mForegroundEditor != null ? mForegroundEditor.getClass().getSimpleName() : null);
            } else {
                // The mirror of the enter case: a running enter is ended so its end state is
                // reached first, and a duplicate exit is cancelled.
                if (mEnterAnimator != null && mEnterAnimator.isStarted()) {
                    Log.w(TAG, "new exit anim start, end previous enter anim");
                    mEnterAnimator.end();
                }
                if (mExitAnimator != null && mExitAnimator.isStarted()) {
                    Log.w(TAG, "new exit anim start, cancel previous exit anim");
                    mExitAnimator.cancel();
                }

                ValueAnimator btnAnim = new ValueAnimator();
                // One to zero runs the same update listener backwards, returning the main controls
                // and pushing the sub buttons out.
                btnAnim.setFloatValues(1, 0);
                btnAnim.addUpdateListener(new AnimateUpdateListener());

                Animator editorAnim;
                editorAnim = editor.onCreateBottomMenuAnimator(false/*exit*/);
                if (editorAnim != null) {
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(btnAnim, editorAnim);
                    mExitAnimator = set;
                } else {
                    mExitAnimator = btnAnim;
                }
                mExitAnimator.addListener(new ExitListener());
                mExitAnimator.start();
            }
        }
    };
}
