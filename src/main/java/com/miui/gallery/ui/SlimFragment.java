/*
 * Shows a space-slimming page that either displays a saved-space figure passed in through the
 * launching intent's "space_saved" extra, or runs SpaceSlimmer.slim on a background AsyncTask and
 * shows its progress. mSpaceSaved being null means no result yet, and refreshState uses that to
 * switch the layout between the progress view and the result view. mIsVisible follows
 * onStart/onStop, and a result that exists while the page is stopped is handed to SpaceSlimmerJob
 * for notification. The view reference is cleared in onDestroyView, so later task callbacks only
 * reach the notification step.
 */
package com.miui.gallery.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.discovery.slim.SpaceSlimmer;
import com.miui.gallery.discovery.slim.SpaceSlimmerJob;
import com.miui.gallery.util.FormatUtil;
import com.miui.gallery.util.GallerySamplingStatHelper;

import java.util.HashMap;

public class SlimFragment extends Fragment {
    /**
     * Null until a result is known, either from the intent or from the finished slim task; it is
     * always clamped to be non-negative once set.
     */
    private Long mSpaceSaved;
    /**
     * Boxed so that null means neither onStart nor onStop has run yet; refreshState notifies only
     * when this is explicitly false.
     */
    private Boolean mIsVisible;

    private View mMainLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("space_saved")) {
            // A negative extra clamps to 0, e.g. -5 becomes 0; without the extra the field stays
            // null.
            mSpaceSaved = Math.max(intent.getLongExtra("space_saved", 0), 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainLayout = inflater.inflate(R.layout.slim_layout, container, false);
        Button okBtn = (Button) mMainLayout.findViewById(R.id.ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // No result handed in by the intent, so run the slim now
        if (mSpaceSaved == null) {
            triggerSlim();
        }
        return mMainLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        mIsVisible = true;
        // Progress 0 only initialises the bar; if a result already exists, the result view is
        // shown instead.
        refreshState(0);
    }

    @Override
    public void onStop() {
        super.onStop();
        mIsVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        GallerySamplingStatHelper.recordPageStart(getActivity(), "slim");
    }

    @Override
    public void onPause() {
        super.onPause();
        GallerySamplingStatHelper.recordPageEnd();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMainLayout = null;
    }

    private void triggerSlim() {
        new AsyncTask<Void, Double, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                long start = System.currentTimeMillis();
                // The callback forwards each progress value through publishProgress to
                // onProgressUpdate on the UI thread; the return value is the space saved.
                long spaceSaved = SpaceSlimmer.slim((progress) -> publishProgress(progress));
                HashMap<String, String> statParams = new HashMap<>();
                statParams.put("trigger_by", "SlimActivity");
                // Elapsed milliseconds measured around the slim call only.
                statParams.put("time_expenditure", String.valueOf(System.currentTimeMillis() - start));
                statParams.put("space_saved", String.valueOf(spaceSaved));
                GallerySamplingStatHelper.recordCountEvent("slim", "trigger_slim", statParams);
                return spaceSaved;
            }

            @Override
            protected void onProgressUpdate(Double... values) {
                // Only the first published value is used, as a fraction that refreshState scales
                // by the bar's maximum.
                refreshState(values[0]);
            }

            @Override
            protected void onPostExecute(Long result) {
                // A null result counts as 0 and negatives clamp to 0; setting the field before
                // refreshState(1) makes it take the result branch.
                mSpaceSaved = Math.max(0, result == null ? 0 : result);
                refreshState(1);
            }
        }.execute();
    }

    /**
     * Progress is a fraction of the bar maximum and is ignored once mSpaceSaved is set.
     */
    private void refreshState(double progress) {
        // Slim finished while the page is hidden: let the job post its notification
        if (mSpaceSaved != null && mIsVisible != null && !mIsVisible) {
            SpaceSlimmerJob.notifySlimResultIfNeeded(mSpaceSaved);
        }

        // The view is gone after onDestroyView, but the notification step above has already run.
        if (mMainLayout == null) {
            return;
        }

        Context context = mMainLayout.getContext();
        View progressLayout = mMainLayout.findViewById(R.id.progress_layout);
        Button okBtn = (Button) mMainLayout.findViewById(R.id.ok);
        TextView primaryText = (TextView) mMainLayout.findViewById(R.id.primary_text);
        TextView secondaryText = (TextView) mMainLayout.findViewById(R.id.secondary_text);

        if (mSpaceSaved == null) {
            // The visibility check makes the text and layout setup run once when entering this
            // state; later calls only move the bar.
            if (progressLayout.getVisibility() != View.VISIBLE) {
                progressLayout.setVisibility(View.VISIBLE);
                okBtn.setVisibility(View.GONE);

                primaryText.setText(R.string.welcome_to_slim);
                secondaryText.setText(R.string.slim_introduce);
            }

            ProgressBar progressBar = (ProgressBar) mMainLayout.findViewById(R.id.progress_bar);
            // With a max of 100 and progress 0.42 this sets 42; the cast truncates toward zero.
            progressBar.setProgress((int) (progressBar.getMax() * progress));
        } else {
            // Same one-time guard for the result state, keyed on the OK button becoming visible.
            if (okBtn.getVisibility() != View.VISIBLE) {
                progressLayout.setVisibility(View.GONE);
                okBtn.setVisibility(View.VISIBLE);

                ImageView imageView = (ImageView) mMainLayout.findViewById(R.id.picture);
                imageView.setImageResource(R.drawable.slim_done_icon);

                primaryText.setText(R.string.slim_result_title);
                secondaryText.setText(context.getString(R.string.slim_result_size, FormatUtil.formatFileSize(getActivity(), mSpaceSaved)));
            }
        }
    }
}
