/*
 * Base fragment for one photo editing tool, whose host builds its editor view, top and bottom
 * menus, background and partner view through the perform methods and reads them back through the
 * getters. Each perform method caches its view so onDestroyView can detach and clear it. The base
 * onCreateView must run, because it fires the LifecycleCallback and sets the flag that
 * onActivityCreated checks. enter and exit flip mEntered and notify the Callback only when the
 * state changes. save and discard log Sampler events, run the subclass hook, then exit, so bind,
 * bindSampler and setCallback must be called first.
 */
package com.miui.gallery.editor.photo;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SuperNotCalledException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.gallery.R;
import com.miui.gallery.editor.photo.anim.PercentEvaluator;
import com.miui.gallery.editor.photo.core.DraftManager;
import com.miui.gallery.editor.photo.utils.ViewUtils;
import com.miui.gallery.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class EditorFragment extends Fragment {
    private static final String TAG = "EditorFragment";

    /**
     * Values compared with nextAnim in onCreateAnimator; DIRECTION_NONE, or any other value,
     * yields no animator.
     */
    public static final int DIRECTION_NONE = 0;
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = 2;

    protected final String mSampleTag;

    private DraftManager mDraftManager;
    private Sampler mSampler;
    private Callback mCallback;

    private String mName;
    private View mEditorView;
    private View mTopMenu;
    private View mBottomMenu;
    private View mBgView;
    private View mPartnerView;

    private boolean mViewCreated;

    private LifecycleCallback mLifecycleCallback;

    boolean mAnimating = false;
    /**
     * Guards enter and exit so each Callback notification fires once per transition, however often
     * they are called.
     */
    boolean mEntered = false;

    protected EditorFragment(String sampleTag) {
        // Uses the runtime subclass name, so the log lines show which concrete tool is acting.
        mName = getClass().getSimpleName();
        mSampleTag = sampleTag;
    }

    public void bind(DraftManager manager) {
        mDraftManager = manager;
    }

    public void setLifecycleCallback(LifecycleCallback callback) {
        mLifecycleCallback = callback;
    }

    public void bindSampler(Sampler sampler) {
        mSampler = sampler;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A parent fragment that implements Attachable is told about this child as soon as it is
        // attached.
        if (getParentFragment() instanceof Attachable) {
            Attachable parent = (Attachable) getParentFragment();
            parent.attach(this);
        }
    }

    @Override
    public final Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Log.d(TAG, "create animator for %d, %b, %d", transit, enter, nextAnim);
        ObjectAnimator oa;

        if (nextAnim == DIRECTION_LEFT) {
            oa = new ObjectAnimator();
            if (enter) { // in
                oa.setFloatValues(-1, 0);
            } else { // out
                oa.setFloatValues(0, 1);
            }
        } else if (nextAnim == DIRECTION_RIGHT) {
            oa = new ObjectAnimator();
            if (enter) { // in
                oa.setFloatValues(1, 0);
            } else { // out
                oa.setFloatValues(0, -1);
            }
        } else {
            return null;
        }

        // The view is looked up in the activity by this fragment's id, and its width is read when
        // the animator is built.
        View parent = getActivity().findViewById(getId());
        oa.setProperty(View.TRANSLATION_X);
        oa.setEvaluator(new PercentEvaluator(parent.getWidth()));
        return oa;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "%s is creating", mName);
        // mViewCreated is set only on this path, so a LifecycleCallback must be set before the
        // view is created, or onActivityCreated throws.
        if (mLifecycleCallback != null) {
            mLifecycleCallback.onCreateView(this);
            mViewCreated = true;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mViewCreated) {
            throw new SuperNotCalledException("should call super.onCreateView");
        }
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "%s is destroying", mName);

        super.onDestroyView();
        // Each cached view is detached from whatever parent holds it, then dropped, so the next
        // view creation starts from fresh perform calls.
        ViewUtils.tryDetachView(mEditorView);
        mEditorView = null;

        ViewUtils.tryDetachView(mTopMenu);
        mTopMenu = null;

        ViewUtils.tryDetachView(mBottomMenu);
        mBottomMenu = null;

        ViewUtils.tryDetachView(mBgView);
        mBgView = null;

        ViewUtils.tryDetachView(mPartnerView);
        mPartnerView = null;

        // Cleared so a recreated view has to pass through onCreateView again before
        // onActivityCreated.
        mViewCreated = false;
    }

    public void onBackPressed() {
        if (isModified()) {
            // Showing a DialogFragment after state is saved can fail, so a back press while paused
            // is only logged and otherwise ignored.
            if (isResumed()) {
                DialogFragment discard = new DiscardDialog();
                discard.show(getChildFragmentManager(), DiscardDialog.TAG);
            } else {
                Log.w(TAG, "skip a back press event during paused.");
            }
        } else {
            discard();
        }
    }

    /**
     * Logs one "save" event, then one "save_detail" event per stat sample, reusing the same map
     * with "effect" overwritten. For samples ["a", "b"] that gives two detail events, and a null
     * or empty list gives a single "*none*" event. onSave runs between the two Callback
     * notifications so the host can bracket the subclass work.
     */
    final void save() {
        mSampler.recordEvent(mSampleTag, "save");

        List<String> statSample = onCreateStatSample();
        HashMap<String, String> params = new HashMap<>();
        if (statSample == null || statSample.isEmpty()) {
            params.put("effect", "*none*");
            mSampler.recordEvent(mSampleTag, "save_detail", params);
        } else {
            for (String sample : statSample) {
                params.put("effect", sample);
                mSampler.recordEvent(mSampleTag, "save_detail", params);
            }
        }

        mCallback.notifySaveStart(this);
        onSave();
        mCallback.notifySaveFinish(this);
        exit();
    }

    protected void onSave() {}

    /**
     * Logs events the same way as save, but sends no save notifications before onDiscard and exit.
     */
    final void discard() {
        // sample event
        mSampler.recordEvent(mSampleTag, "discard");

        List<String> statSample = onCreateStatSample();
        HashMap<String, String> params = new HashMap<>();
        if (statSample == null || statSample.isEmpty()) {
            params.put("effect", "*none*");
            mSampler.recordEvent(mSampleTag, "discard_detail", params);
        } else {
            for (String sample : statSample) {
                params.put("effect", sample);
                mSampler.recordEvent(mSampleTag, "discard_detail", params);
            }
        }

        onDiscard();
        exit();
    }

    protected void onDiscard() {}

    /**
     * The default of false makes a back press discard at once, with no confirmation dialog.
     */
    protected boolean isModified() {
        return false;
    }

    /**
     * Slides the bottom menu along Y, with the fraction scaled by a PercentEvaluator that reads
     * the menu's own height. Opening runs from 1 to 0 and closing from 0 to 1. It returns null
     * when there is no menu or the menu has no parent yet.
     */
    protected Animator onCreateBottomMenuAnimator(boolean opening) {
        if (mBottomMenu != null) {
            ViewGroup parent = (ViewGroup) mBottomMenu.getParent();
            if (parent == null) {
                Log.d(TAG, "parent is null");
                return null;
            }
            ObjectAnimator toggle = new ObjectAnimator();
            toggle.setTarget(mBottomMenu);
            toggle.setProperty(View.TRANSLATION_Y);
            if (opening) {
                toggle.setFloatValues(1, 0);
            } else {
                toggle.setFloatValues(0, 1);
            }
            toggle.setEvaluator(new PercentEvaluator(new PercentEvaluator.ViewHeight(mBottomMenu)));
            return toggle;
        }
        return null;
    }

    protected Animator onCreateTopMenuAnimator() {
        return null;
    }

    protected final boolean isEntered() {
        return mEntered;
    }

    protected final void enter() {
        // Only the first call after an exit logs the "enter" event and notifies the Callback.
        if (!mEntered) {
            Log.d(TAG, "%s is entering", mName);
            mSampler.recordEvent(mSampleTag, "enter");
            mCallback.notifyEnterEditor(this);
            mEntered = true;
        }
    }

    protected final void exit() {
        // Records no Sampler event, because save and discard log their own before calling exit.
        if (mEntered) {
            Log.d(TAG, "%s is exiting", mName);
            mCallback.notifyExitEditor(this);
            mEntered = false;
        }
    }

    public void onNavigationClick() {
        // do nothing
    }

    protected void onPreEnter() {
        Log.d(TAG, "%s prepare enter", mName);
    }

    protected void onPreExit() {
        Log.d(TAG, "%s prepare exit", mName);
    }

    protected void onPostEnter() {
        Log.d(TAG, "%s finish enter", mName);
    }

    protected void onPostExit() {
        Log.d(TAG, "%s finish exit", mName);
    }

    protected final DraftManager getDraftManager() {
        return mDraftManager;
    }

    /**
     * The default empty list makes save and discard log a single "*none*" detail event.
     */
    protected List<String> onCreateStatSample() {
        return new ArrayList<>();
    }

    public final View getEditorView() {
        return mEditorView;
    }

    final View performCreateEditorView(ViewGroup parent) {
        // Each perform method follows this pattern: it stores the subclass view so the public
        // getter and onDestroyView can reach it, and a null from the hook leaves nothing to
        // detach.
        mEditorView = onCreateEditorView(parent);
        return mEditorView;
    }

    protected View onCreateEditorView(ViewGroup parent) {
        return null;
    }

    public final View getTopMenu() {
        return mTopMenu;
    }

    final View performCreateTopMenu(ViewGroup parent) {
        mTopMenu = onCreateTopMenu(parent);
        return mTopMenu;
    }

    protected View onCreateTopMenu(ViewGroup parent) {
        return null;
    }

    public final View getBottomMenu() {
        return mBottomMenu;
    }

    final View performCreateBottomMenu(ViewGroup parent) {
        mBottomMenu = onCreateBottomMenu(parent);
        return mBottomMenu;
    }

    protected View onCreateBottomMenu(ViewGroup parent) {
        return null;
    }

    public final View getBackground() {
        return mBgView;
    }

    final View performCreateBackground(ViewGroup parent) {
        mBgView = onCreateBackground(parent);
        return mBgView;
    }

    protected View onCreateBackground(ViewGroup parent) {
        return null;
    }

    public final View getPartnerView() {
        return mPartnerView;
    }

    final View performCreatePartner(ViewGroup parent) {
        mPartnerView = onCreatePartner(parent);
        return mPartnerView;
    }

    protected View onCreatePartner(ViewGroup parent) {
        return null;
    }

    /**
     * Host hook that runs when the base onCreateView runs.
     */
    interface LifecycleCallback {
        void onCreateView(EditorFragment target);
    }

    /**
     * Host notifications fired by enter, exit and save.
     */
    interface Callback {
        void notifyEnterEditor(EditorFragment target);
        void notifyExitEditor(EditorFragment target);
        void notifySaveStart(EditorFragment target);
        void notifySaveFinish(EditorFragment target);
        void notifyEditBegin(EditorFragment target);
        void notifyEditEnd(EditorFragment target);
    }

    /**
     * Confirmation shown from onBackPressed through the child fragment manager, so its parent
     * fragment is the editor that has unsaved changes. The positive button saves that editor and
     * the negative button discards it.
     */
    public static class DiscardDialog extends DialogFragment {
        static String TAG = "discard_dialog";

        private EditorFragment mParent;

        private DialogInterface.OnClickListener mPositiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mParent.save();
            }
        };

        private DialogInterface.OnClickListener mNegativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mParent.discard();
            }
        };

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            if (!(activity instanceof PhotoEditor)
                    || !(getParentFragment() instanceof EditorFragment)) {
                throw new IllegalStateException("this is internal dialog, never use outside");
            }

            mParent = (EditorFragment) getParentFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.sub_discard_confirm_message)
                    .setPositiveButton(R.string.sub_discard_positive_btn, mPositiveListener)
                    .setNegativeButton(R.string.sub_discard_negative_btn, mNegativeListener)
                    .create();
        }
    }
}
