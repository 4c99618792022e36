/*
 * A vertical layout holding one AI progress tip that appears while image analysis is unfinished
 * and is hidden otherwise. When the view is attached, and on each algorithm state change while
 * attached, it sends a check to the request thread pool. That check reads the CTA gates, the clip
 * service status and the algorithm progress, and picks a visibility, a dialog flag and a text. The
 * result is posted to the main handler, which updates the tip only if the view is still attached.
 * Both runnables hold the view weakly, so queued work does not keep a detached view in memory.
 */
package com.miui.gallery.search.navigationpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.miui.gallery.R;
import com.miui.gallery.assistant.manager.AlgoProgressManager;
import com.miui.gallery.job.workers.CardUpdateWorkerProvider;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.search.core.suggestion.Suggestion;
import com.miui.gallery.search.utils.SearchClipManager;
import com.miui.gallery.search.utils.depend.AiCoreSupportHelper;
import com.miui.gallery.ui.featured.view.AiProgressTipView;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.ResourceUtils;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;

public class SearchTipView extends LinearLayoutCompat implements IUnWrapSuggestion, AlgoProgressManager.AnalyseStatusListener {
    /**
     * Set once in initView from the inflated layout, and used only on the main thread.
     */
    private AiProgressTipView mTipView;

    public SearchTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Inflating with this view as root attaches the layout's children here, so findViewById
        // below searches them.
        View itemView = View.inflate(getContext(), R.layout.search_tip_item, this);
        this.setOrientation(VERTICAL);
        mTipView = itemView.findViewById(R.id.tip_view);
        mTipView.setVisibility(VISIBLE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Checks right away on attach instead of waiting for the first state change, then listens
        // for updates until detach unregisters the listener.
        ensureShowAiClipProgressTipView();
        AlgoProgressManager.registerAnalyseStatusListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AlgoProgressManager.unRegisterAnalyseStatusListener(this);
    }

    @Override
    public void unwrapSuggestion(Suggestion suggestion) {

    }

    @Override
    public void onAlgoStateChange() {
        ensureShowAiClipProgressTipView();
    }

    private void ensureShowAiClipProgressTipView() {
        // Each call queues a new check. The result does not depend on the order of earlier checks,
        // because the last posted result is the one that stays shown.
        EnsureAiClipProgressRunnable runnable = new EnsureAiClipProgressRunnable(this);
        ThreadManager.getRequestPool().asExecutorService().execute(runnable);
    }

    private static class EnsureAiClipProgressRunnable implements Runnable {
        /**
         * Weak, so a check still waiting in the pool does not stop the view from being collected.
         */
        WeakReference<SearchTipView> mViewRef;

        public EnsureAiClipProgressRunnable(SearchTipView view) {
            mViewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            boolean allowed = true;
            boolean visibilityShow = false;
            boolean isMIAISupportProgressDialog = false;
            String progressStr = null;

            // Failing either gate leaves visibilityShow false, and the posted result then hides
            // the tip.
            if (!BaseGalleryPreferences.CTA.canConnectNetwork()) {
                allowed = false;
                AlgoProgressManager.e("SearchTipView", "CTA not confirmed");
            } else if (SearchClipManager.getInstance().getClipManager().checkStatus() == -1) {
                // -1: the clip service reports that its CTA is not confirmed
                allowed = false;
                AlgoProgressManager.e("SearchTipView", "MIAI CTA ERROR_NO_CTA");
            }
            if (allowed) {
                if (AiCoreSupportHelper.INSTANCE.isSupportUseAiCoreAlgo()) {
                    DefaultLogger.i("SearchTipView", "ensureShowAiClipProgressTipView isSupportUseAiCoreAlgo");
                    // Read as taskStatus, percent and dialog status. Any length other than three
                    // leaves the defaults, so the tip is hidden.
                    int[] progress = AlgoProgressManager.getProgressFromMIAIAlgo();
                    if (progress.length == 3) {
                        int taskStatus = progress[0];
                        int percent = progress[1];
                        int progressDialogStatus = progress[2];
                        // A dialog status of 1 enables the dialog, and -1 falls back to the
                        // manager's own check. Any other value disables it.
                        isMIAISupportProgressDialog = progressDialogStatus == 1
                                || (progressDialogStatus == -1 && AlgoProgressManager.isMIAISupportProgressDialog());
                        boolean isCardWorkerWorking = CardUpdateWorkerProvider.CardUpdateWorker.Companion.isRunning();
                        // At a percent of 100 or more, visibilityShow stays false and the tip is
                        // hidden.
                        if (percent < 100) {
                            visibilityShow = true;
                            // Domestic builds with a known task status show a running text when
                            // the card worker runs or taskStatus is 1, and a suspended text
                            // otherwise. International builds, or a status of -1, show a
                            // percentage and drop the dialog flag.
                            if (!BaseBuildUtil.isInternational() && taskStatus != -1) {
                                progressStr = (isCardWorkerWorking || taskStatus == 1)
                                        ? ResourceUtils.getString(R.string.solo_process_tip)
                                        : ResourceUtils.getString(R.string.solo_process_suspend_tip);
                            } else {
                                isMIAISupportProgressDialog = false;
                                // For example, a percent of 42 becomes 0.42, which the percent
                                // formatter shows as "42%" in an English locale.
                                String format = NumberFormat.getPercentInstance().format((float) percent / 100.0F);
                                progressStr = ResourceUtils.getString(R.string.ai_process_grogress_tip_search, format);
                            }
                        }
                    }

                } else if (AlgoProgressManager.isAIClipSupport()) {
                    float clipProgress = AlgoProgressManager.calAlgoProgress(AlgoProgressManager.ALGO_TYPE.CLIP);
                    int totalProgress = AlgoProgressManager.calTotalProgress();
                    isMIAISupportProgressDialog = AlgoProgressManager.isMIAISupportProgressDialog();
                    // Without dialog support the tip shows a percentage. International builds use
                    // total progress instead of clip progress. For example, a total of 80 gives
                    // 0.8, shown as "80%".
                    if (!isMIAISupportProgressDialog) {
                        if (BaseBuildUtil.isInternational()) {
                            clipProgress = (float) totalProgress;
                        }
                        if (clipProgress < 100.0f) {
                            visibilityShow = true;
                            String format = NumberFormat.getPercentInstance().format(clipProgress / 100.0F);
                            progressStr = ResourceUtils.getString(R.string.ai_process_grogress_tip_search, format);
                        }
                    } else {
                        // With dialog support the tip follows total progress and shows running or
                        // suspended text depending on whether the card worker is active.
                        boolean isCardWorkerWorking = CardUpdateWorkerProvider.CardUpdateWorker.Companion.isRunning();
                        if (totalProgress < 100) {
                            visibilityShow = true;
                            if (isCardWorkerWorking) {
                                progressStr = ResourceUtils.getString(R.string.solo_process_tip);
                            } else {
                                progressStr = ResourceUtils.getString(R.string.solo_process_suspend_tip);
                            }
                        }
                    }
                } else {
                    DefaultLogger.w("SearchTipView", "ensureShowAiClipProgressTipView not support clip");
                }
                DefaultLogger.w("SearchTipView", "isMIAISupportProgressDialog:  " + isMIAISupportProgressDialog);
            } else {
                DefaultLogger.w("SearchTipView", "ensureShowAiClipProgressTipView cta not allow");
            }

            // The result is dropped if the view was already collected. The posted runnable keeps
            // only a weak reference of its own.
            if (mViewRef != null && mViewRef.get() != null) {
                ShowTipRunnable runnable = new ShowTipRunnable(mViewRef.get(), visibilityShow, isMIAISupportProgressDialog, progressStr);
                ThreadManager.getMainHandler().post(runnable);
            }
        }
    }

    /**
     * Carries one computed result from the pool thread to the main thread, where views may be
     * changed.
     */
    private static class ShowTipRunnable implements Runnable {
        WeakReference<SearchTipView> mViewRef;
        boolean visibilityShow = false;
        boolean miAiSupportDialog = false;
        String progressStr = null;

        public ShowTipRunnable(SearchTipView view, boolean visibilityShow, boolean miAiSupportDialog, String progressStr) {
            mViewRef = new WeakReference<>(view);
            this.visibilityShow = visibilityShow;
            this.miAiSupportDialog = miAiSupportDialog;
            this.progressStr = progressStr;
        }

        @Override
        public void run() {
            // The view can be collected between posting and running, so it is checked again here.
            if (mViewRef != null && mViewRef.get() != null) {
                mViewRef.get().showTipOnMainThread(visibilityShow, miAiSupportDialog, progressStr);
            }
        }
    }

    private void showTipOnMainThread(boolean visibilityShow, boolean miAiSupportDialog, String progressStr) {
        // A result can arrive after detach. Ignoring it keeps a detached view from being updated.
        if (!isAttachedToWindow()) {
            return;
        }
        if (mTipView != null) {
            DefaultLogger.i("SearchTipView", "showTipOnMainThread " + visibilityShow + "," + miAiSupportDialog);
            // The dialog flag is set in both branches, even when the tip is hidden.
            mTipView.setShowMIAIDialog(miAiSupportDialog);
            if (visibilityShow) {
                mTipView.setVisibility(VISIBLE);
                mTipView.setTextContent(progressStr);
            } else {
                // INVISIBLE rather than GONE keeps the tip's space in the layout, so hiding it
                // does not shift the views around it.
                mTipView.setVisibility(INVISIBLE);
            }
        }
    }
}
