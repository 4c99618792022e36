/*
 * Base for the video editor's effect panels, which are hosted inside an EffectBoxFragment. On
 * creation it takes the parent's VideoEditor and effect listener. It also listens on a local
 * broadcast channel for module load results and forwards them to overridable hooks. Subclasses
 * supply the effect id, the current effect, and the cancel and apply logic. When a resource is
 * missing, showDownLoadConfirmDialog checks the network, may ask again on metered networks, then
 * calls loadResModule, which loads the module on a background pool and reports only failures as a
 * toast.
 */
package com.miui.gallery.video.editor.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;

import com.miui.gallery.R;
import com.miui.gallery.module.GalleryModuleManager;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.ui.ConfirmDialog;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.video.editor.VideoEditor;

import java.util.List;

import miui.net.ConnectivityHelper;

/**
 * Subclasses must be added as children of an EffectBoxFragment, because onCreate casts the parent
 * fragment without checking it.
 */
public abstract class EditFragment extends Fragment {
    /**
     * These values are passed as nextAnim to onCreateAnimator to pick the direction. Any other
     * value falls into the right-to-left branches.
     */
    public static final int ANIM_DIRECTION_MIDDLE = 100;
    public static final int ANIM_DIRECTION_LEFT_TO_RIGHT = 0;
    public static final int ANIM_DIRECTION_RIGHT_TO_LEFT = 1;
    /**
     * Subclasses can use this from onCreate until onDestroy clears it, so it is null outside that
     * window.
     */
    protected VideoEditor mVideoEditor;
    private EffectBoxFragment.EffectChangedListener mEffectChangedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no parent this is null and the next line throws a NullPointerException; a parent of
        // another type throws a ClassCastException here.
        EffectBoxFragment effectBoxFragment = (EffectBoxFragment) getParentFragment();
        mVideoEditor = effectBoxFragment.getVideoEditor();
        mEffectChangedListener = effectBoxFragment.getEffectChangedListener();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.miui.gallery.extra_load_module_success");
        intentFilter.addAction("com.miui.gallery.extra_load_module_failed");
        intentFilter.addAction("com.miui.gallery.extra_load_module_failed");
        // The receiver is registered on the activity's LocalBroadcastManager, and onDestroy must
        // unregister this same instance.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(moduleLoadBroadcastReceiver, intentFilter);
    }

    /**
     * By default the click is not handled; subclasses override this to react to the play button.
     */
    public boolean onPlayButtonClicked(View view) {
        return false;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animator = null;
        Point windowsSize = new Point();
        // Only the screen width is used, as the slide distance.
        getActivity().getWindowManager().getDefaultDisplay().getSize(windowsSize);
        View view = getView();
        // Without a view, null is returned and no custom animator is used.
        if (view != null) {
            if (enter) {
                // On enter, MIDDLE scales horizontally and fades in at the same time,
                // LEFT_TO_RIGHT slides in from the left, and any other value slides in from the
                // right. For example, on a 1080-pixel-wide screen LEFT_TO_RIGHT moves translationX
                // from -1080 to 0.
                if (nextAnim == ANIM_DIRECTION_MIDDLE) {
                    AnimatorSet as = new AnimatorSet();
                    Animator scaleXAnimator = ObjectAnimator.ofFloat(null, "scaleX", 0.0f, 1.0f);
                    Animator alphaAnimator = ObjectAnimator.ofFloat(null, "alpha", 0.0f, 1.0f);
                    as.playTogether(scaleXAnimator, alphaAnimator);
                    animator = as;
                } else if (nextAnim == ANIM_DIRECTION_LEFT_TO_RIGHT) {
                    animator = ObjectAnimator.ofFloat(null, "translationX", -windowsSize.x, 0);
                } else {
                    animator = ObjectAnimator.ofFloat(null, "translationX", windowsSize.x, 0);
                }
            } else {
                // On exit, LEFT_TO_RIGHT slides out to +width and every other value, MIDDLE
                // included, slides out to -width, for example from 0 to -1080.
                if (nextAnim == ANIM_DIRECTION_LEFT_TO_RIGHT) {
                    animator = ObjectAnimator.ofFloat(null, "translationX", 0, windowsSize.x);
                } else {
                    animator = ObjectAnimator.ofFloat(null, "translationX", 0, -windowsSize.x);
                }
            }
            // The duration comes from a resource integer, so every branch shares the same timing.
            animator.setDuration(getResources().getInteger(R.integer.video_editor_anim_duration));
        }
        return animator;
    }

    public void onVideoLoadCompleted() {
    }

    public void setEffectChangedListener(EffectBoxFragment.EffectChangedListener effectChangedListener) {
        this.mEffectChangedListener = effectChangedListener;
    }

    /**
     * This does nothing when the parent supplied no listener and none was set afterwards.
     */
    public void notifyEffectChanged() {
        if (mEffectChangedListener != null) {
            mEffectChangedListener.onEffectChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getActivity() must still return the activity here, because the receiver is unregistered
        // from that activity's LocalBroadcastManager.
        mVideoEditor = null;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(moduleLoadBroadcastReceiver);
    }

    public boolean isHaveCustomActionView() {
        return false;
    }

    public View getCustomActionView(Context context) {
        return null;
    }

    /**
     * These are hooks for subclasses. The receiver calls only the success and failure hooks; this
     * class never calls onModuleStartLoad itself.
     */
    protected void onModuleStartLoad(String module) {
    }

    protected void onModuleLoadSuccess(String module) {
    }

    protected void onModuleLoadFailed(String modual) {
    }

    public abstract int getEffectId();

    public abstract List<String> getCurrentEffect();
    public abstract boolean doCancel();

    public abstract boolean doApply();

    /**
     * The receiver is created once at field initialization, so registering and unregistering use
     * the same instance.
     */
    private BroadcastReceiver moduleLoadBroadcastReceiver = new ModuleLoadBroadCastReceiver();

    private class ModuleLoadBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The module name arrives in the "module" string extra and is null if the sender left
            // it out.
            if ("com.miui.gallery.extra_load_module_success".equals(intent.getAction())) {
                String module = intent.getStringExtra("module");
                onModuleLoadSuccess(module);
            } else if ("com.miui.gallery.extra_load_module_failed".equals(intent.getAction())) {
                String module = intent.getStringExtra("module");
                onModuleLoadFailed(module);
            } else if ("com.miui.gallery.extra_load_module_failed".equals(intent.getAction())) {
                String module = intent.getStringExtra("module");
                onModuleLoadFailed(module);
            }
        }
    }

    /**
     * Confirming checks, in order, the network permission preference, connectivity and network
     * type; cancelling does nothing.
     */
    public void showDownLoadConfirmDialog() {
        ConfirmDialog.showConfirmDialog(((FragmentActivity) getActivity()).getSupportFragmentManager(), null, getString(R.string.video_editor_res_not_load_dialog_msg), getString(R.string.video_editor_down_load_later), getString(R.string.video_editor_down_load_now), new ConfirmDialog.ConfirmDialogInterface() {
            @Override
            public void onConfirm(DialogFragment dialog) {
                // When network access has not been allowed, this returns without showing any
                // toast.
                if (!GalleryPreferences.CTA.canConnectNetwork()) {
                    return;
                }
                ConnectivityHelper connectivityHelper = ConnectivityHelper.getInstance();
                if (!connectivityHelper.isNetworkConnected()) {
                    // The fragment may have been detached while the dialog was open, so the
                    // activity is checked before showing the toast.
                    if (getActivity() != null) {
                        ToastUtils.makeText(getActivity(), R.string.video_editor_res_download_failed_tips);
                    }
                    return;
                }
                // On an unmetered network the download starts at once; otherwise a second dialog
                // asks before mobile data is used.
                if (connectivityHelper.isUnmeteredNetworkConnected()) {
                    loadResModule();
                } else {
                    showMobilNetworkDownLoadConfirmDialog();
                }
            }

            @Override
            public void onCancel(DialogFragment dialog) {

            }
        });
    }

    /**
     * Confirming this second dialog goes straight to loadResModule without checking connectivity
     * again.
     */
    public void showMobilNetworkDownLoadConfirmDialog() {
        ConfirmDialog.showConfirmDialog(((FragmentActivity) getActivity()).getSupportFragmentManager(), getString(R.string.video_editor_res_download_mobil_network_confirm_title), getString(R.string.video_editor_res_download_mobil_network_confirm_msg), getString(R.string.video_editor_down_load_later), getString(R.string.video_editor_down_load_now), new ConfirmDialog.ConfirmDialogInterface() {
            @Override
            public void onConfirm(DialogFragment dialog) {
                loadResModule();
            }

            @Override
            public void onCancel(DialogFragment dialog) {

            }
        });
    }

    public void loadResModule() {
        // The job runs on the misc pool so the module load stays off the UI thread; its null
        // return value is unused.
        ThreadManager.getMiscPool().submit(new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jc) {
                // Success does nothing here; only a failure is reported to the user.
                GalleryModuleManager.getInstance().loadModule(false, new GalleryModuleManager.ModuleLoadListener() {
                    @Override
                    public void onLoadSuccess() {
                    }

                    @Override
                    public void onLoadFailed() {
                        // A failure may arrive after the fragment is detached, so the activity is
                        // checked before the toast is posted to the UI thread.
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.makeText(getActivity(), R.string.video_editor_res_download_failed_tips);
                                }
                            });
                        }
                    }
                }, "com.miui.gallery.extra.videoeditor.v1000");
                return null;
            }
        });
    }
}
