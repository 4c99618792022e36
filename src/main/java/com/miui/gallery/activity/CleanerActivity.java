/*
 * Each time the page resumes, a job on the misc pool runs every scanner of ScannerManager in index
 * order and returns one ScanResult per module index. The job's handler passes that array to
 * bindItems, but only while the activity is not destroyed. bindItems rebuilds the list from
 * scratch, and the array index is the module number that chooses between the similar row and the
 * slim row. onDestroy cancels the job last stored in mScan.
 */
package com.miui.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.cleaner.FontUtil;
import com.miui.gallery.cleaner.ScanResult;
import com.miui.gallery.cleaner.ScannerManager;
import com.miui.gallery.cleaner.similar.SimilarScanner;
import com.miui.gallery.concurrent.Future;
import com.miui.gallery.concurrent.FutureHandler;
import com.miui.gallery.ui.SlimMergeDataDialogFragment;
import com.miui.gallery.util.FormatUtil;
import com.miui.gallery.util.concurrent.ThreadManager;

/**
 * The space cleaner page, GalleryContract.Common.URI_CLEANER_PAGE (the home menu's cleaner entry and the low-storage
 * text line open it through ActionURIHandler). Each time it shows, every module of {@link ScannerManager} scans, and
 * each module that found something is an item: its title, how many items and bytes may go, and its button. The slim
 * item's button asks {@link SlimMergeDataDialogFragment}; the similar item's opens {@link SimilarPhotoPickActivity}.
 */
public class CleanerActivity extends BaseActivity {
    /**
     * Holds one inflated row per module whose result has a non-zero action; bindItems empties it
     * first, so a repeated scan does not stack rows.
     */
    private LinearLayout mItems;
    /**
     * The latest scan job: onResume replaces it and onDestroy cancels it.
     */
    private Future<ScanResult[]> mScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleaner_activity);
        setTitle(R.string.cleaner_title);
        mItems = findViewById(R.id.list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scan runs on every resume rather than once in onCreate, so returning from the
        // similar pick page shows fresh counts.
        mScan = ThreadManager.getMiscPool().submit(jc -> {
            ScannerManager manager = ScannerManager.getInstance();
            // One slot per scanner: slot i holds the result of getScanner(i), and bindItems uses
            // that index to pick the row type; for example, with 2 scanners the array is [result
            // of scanner 0, result of scanner 1].
            ScanResult[] results = new ScanResult[manager.getScannerCount()];
            for (int module = 0; module < results.length; module++) {
                results[module] = manager.getScanner(module).scan();
            }
            return results;
        }, new FutureHandler<ScanResult[]>() {
            @Override
            public void onPostExecute(Future<ScanResult[]> future) {
                // A page destroyed before the scan finished has no views to fill, so the result is
                // dropped; a null array binds nothing and leaves the previous rows.
                if (!isDestroyed() && future.get() != null) {
                    bindItems(future.get());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops a scan that is still running; the isDestroyed check in the handler covers a scan
        // that finishes anyway.
        if (mScan != null) {
            mScan.cancel();
        }
        super.onDestroy();
    }

    private void bindItems(ScanResult[] results) {
        mItems.removeAllViews();
        for (int module = 0; module < results.length; module++) {
            ScanResult result = results[module];
            // A null result or an action of 0 means the module has nothing to offer, so it gets no
            // row.
            if (result == null || result.getAction() == 0) {
                continue;
            }
            View item = getLayoutInflater().inflate(R.layout.cleaner_scan_result_item, mItems, false);
            TextView title = item.findViewById(R.id.title);
            TextView subTitle = item.findViewById(R.id.subtitle);
            Button button = item.findViewById(R.id.button);
            // The subtitle string takes the item count and the size that FormatUtil formats from
            // the byte count.
            subTitle.setText(getString(R.string.cleaner_item_subtitle, result.getCount(),
                    FormatUtil.formatFileSize(this, result.getSize())));
            // Only the similar module's index gets the similar texts and the pick page; every
            // other module index gets the slim texts and the slim dialog.
            if (module == SimilarScanner.MODULE) {
                title.setText(R.string.cleaner_similar_title);
                button.setText(R.string.cleaner_similar_action);
                button.setOnClickListener(v -> startActivity(new Intent(this, SimilarPhotoPickActivity.class)));
            } else {
                title.setText(R.string.slim_after_backuped_summary);
                button.setText(R.string.slim_now);
                button.setOnClickListener(v -> SlimMergeDataDialogFragment.newInstance(false)
                        .showAllowingStateLoss(getSupportFragmentManager(), "SlimMergeDataDialogFragment"));
            }
            FontUtil.setScanResultButtonSize(button, R.dimen.cleaner_item_description_text);
            FontUtil.setScanResultSubTitleSize(subTitle);
            mItems.addView(item);
        }
    }
}
