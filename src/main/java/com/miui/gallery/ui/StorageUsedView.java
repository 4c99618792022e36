/*
 * Custom banner that shows storage quota use: a percentage label, a used/total text in gigabytes,
 * a tinted progress bar and two buttons. Construction inflates the banner layout and routes both
 * buttons to this view's click handler, which forwards each click to the ItemButtonClickListener
 * that was set. setUIData reads three quota values from the sync state and updates all the
 * displays together, but only when every value is present.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.util.ResourceUtils;
import com.miui.gallery.util.anim.FolmeUtil;

import miuix.appcompat.app.AppCompatActivity;

public class StorageUsedView extends FrameLayout implements View.OnClickListener {
    public TextView mNegativeButton;
    public TextView mPositiveButton;
    public TextView mPercentage;
    public TextView mStorageUsed;
    public ProgressBar mProgressPercentage;
    public AppCompatActivity mContext;
    public StorageUsedBannerInfo mInfo;
    public ItemButtonClickListener mItemButtonClickListener;

    public StorageUsedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public final void initView() {
        // The view must be created with an AppCompatActivity context, otherwise this cast throws.
        mContext = (AppCompatActivity) getContext();
        addView(LayoutInflater.from(mContext).inflate(R.layout.storage_used_banner, null));
        mPercentage = findViewById(R.id.storage_used_percentage);
        mStorageUsed = findViewById(R.id.storage_used_detail);
        mProgressPercentage = findViewById(R.id.progressBar_storage);
        mNegativeButton = findViewById(R.id.negative_btn);
        mPositiveButton = findViewById(R.id.positive_btn);
        mNegativeButton.setOnClickListener(this);
        mPositiveButton.setOnClickListener(this);
        FolmeUtil.setDefaultTouchAnim(mNegativeButton, null, false, true, false);
        FolmeUtil.setDefaultTouchAnim(mPositiveButton, null, false, true, false);
    }

    public void setItemButtonClickListener(ItemButtonClickListener itemButtonClickListener) {
        this.mItemButtonClickListener = itemButtonClickListener;
    }

    @Override
    public void onClick(View v) {
        // Clicks made before a listener is set are ignored.
        if (mItemButtonClickListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.negative_btn) {
            mItemButtonClickListener.onNegativeBtnClick();
        } else if (id == R.id.positive_btn) {
            mItemButtonClickListener.onPositiveBtnClick();
        }
    }

    public interface ItemButtonClickListener {
        void onNegativeBtnClick();

        void onPositiveBtnClick();
    }

    /**
     * If any value is null or the total is not positive, nothing changes, so the banner keeps
     * whatever it showed last.
     */
    public void setUIData(StorageUsedBannerInfo info) {
        mInfo = info;
        if (mInfo != null) {
            Long percent = mInfo.getSyncState().getStorageQuotaUsagePercent();
            Long current = mInfo.getSyncState().getStorageQuotaUsage();
            Long total = mInfo.getSyncState().getStorageQuotaTotal();
            if (percent != null && current != null && total != null && total > 0) {
                // The reported percent is used as given, not derived from current and total. The
                // same integer drives the label, the bar and its color.
                int finalPercent = percent.intValue();
                mPercentage.setText(finalPercent + "%");
                // Both sizes are formatted by bytesToGB. For example, 1610612736 used of
                // 16106127360 total gives 1.50 and 15.00.
                String storageUsed = ResourceUtils.getString(R.string.google_storage_progress, bytesToGB(current), bytesToGB(total));
                mStorageUsed.setText(storageUsed);
                mProgressPercentage.setProgress(finalPercent);
                updateProgressBarColor(finalPercent);
            }
        }

    }

    /**
     * Tints only the progress layer. Below 80 the tint is cleared, 80 to 89 uses the "more" color,
     * and 90 or above uses the "full" color. mutate() gives this bar its own drawable state, so
     * the tint does not reach other views that share the drawable.
     */
    public final void updateProgressBarColor(int progress) {
        LayerDrawable layerDrawable = (LayerDrawable) mProgressPercentage.getProgressDrawable().mutate();
        Drawable progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
        if (progress >= 80) {
            if (progress < 90) {
                // The color resource is read as a string and then parsed, so it must resolve to a
                // form that Color.parseColor accepts.
                String color = ResourceUtils.getString(R.color.google_backup_settings_progress_more);
                progressDrawable.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
            } else {
                String color = ResourceUtils.getString(R.color.google_backup_settings_progress_full);
                progressDrawable.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
            }
        } else {
            progressDrawable.clearColorFilter();
        }
    }

    public String bytesToGB(long bytes) {
        // Divides by 2^30 and keeps two decimals. String.format uses the default locale, so the
        // decimal separator may be a comma.
        return String.format("%.2f", (double) bytes / 1073741824);
    }

}
