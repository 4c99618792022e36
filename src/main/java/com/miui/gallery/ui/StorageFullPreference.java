/*
 * Shows a storage-quota banner as a preference row with its own layout, warning when space is low
 * or backup has stopped. isShow decides whether the banner should appear: it stays hidden if it
 * was dismissed earlier that calendar day, and otherwise shows when usage is unknown or at least
 * 90 percent. Each bind caches the row's views and fills the text from the sync state's usage
 * percent. Closing the banner hides it and stores the dismissal time that isShow checks.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.miui.gallery.R;
import com.miui.gallery.base.syncstate.IGlobalSyncState;
import com.miui.gallery.transfer.GoogleSyncTrackUtils;
import com.miui.gallery.transfer.logic.sharedpreferences.GoogleSyncSPHelper;
import com.miui.gallery.util.ResourceUtils;

import java.text.NumberFormat;
import java.util.Calendar;

public class StorageFullPreference extends Preference {
    public ImageView mCloseBtn;
    public ImageView mIcon;
    public View mStorageFullView;
    public final IGlobalSyncState mSyncState;
    public TextView mSummary;
    public TextView mTitle;

    public StorageFullPreference(Context context, IGlobalSyncState iGlobalSyncState) {
        super(context);
        this.mSyncState = iGlobalSyncState;
        setLayoutResource(R.layout.storage_full_layout);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder preferenceViewHolder) {
        super.onBindViewHolder(preferenceViewHolder);
        View itemView = preferenceViewHolder.itemView;
        this.mStorageFullView = itemView;
        this.mIcon = (ImageView) itemView.findViewById(R.id.icon);
        this.mTitle = (TextView) this.mStorageFullView.findViewById(R.id.title);
        this.mSummary = (TextView) this.mStorageFullView.findViewById(R.id.summary);
        this.mCloseBtn = (ImageView) this.mStorageFullView.findViewById(R.id.close_btn);
        // This must come after the lookups above, because showText writes into mTitle and
        // mSummary. Before the first bind those fields are null, and showText simply skips them.
        bindData();
        this.mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StorageFullPreference.this.setVisible(false);
                // isShow compares against this saved time, so the banner stays hidden for the rest
                // of the same local calendar day, not for a fixed 24 hours.
                GoogleSyncSPHelper.saveGoogleBackupSettingsBannerLastTime(System.currentTimeMillis());
                GoogleSyncTrackUtils.trackClick("403.102.3.1.40325");
            }
        });
    }

    public void bindData() {
        showText(this.mSyncState.getStorageQuotaUsagePercent());
    }

    public static Boolean isShow(Long usagePercent) {
        if (isSameDay(System.currentTimeMillis(), GoogleSyncSPHelper.getGoogleBackupSettingsBannerLastTime())) {
            return Boolean.FALSE;
        }
        // A null usage counts as showing. For example, 89 returns false and 90 returns true.
        return usagePercent == null || usagePercent >= 90L;
    }

    // Compares year, month and day of month
    public static boolean isSameDay(long firstMillis, long secondMillis) {
        Calendar calendar = Calendar.getInstance();
        Calendar otherCalendar = Calendar.getInstance();
        calendar.setTimeInMillis(firstMillis);
        otherCalendar.setTimeInMillis(secondMillis);
        // Calendar.getInstance uses the default time zone, so 23:59 and 00:01 the next day are not
        // the same day even though they are only two minutes apart.
        return calendar.get(Calendar.YEAR) == otherCalendar.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == otherCalendar.get(Calendar.MONTH) && calendar.get(Calendar.DAY_OF_MONTH) == otherCalendar.get(Calendar.DAY_OF_MONTH);
    }

    public final void showText(Long usagePercent) {
        String title;
        String summary;
        // Null and any value below 100 get the low-space text, whose title always shows the fixed
        // 0.9 threshold formatted as a percent, not the actual usage. A value of 100 or more gets
        // the backup-stopped text.
        if (usagePercent == null || usagePercent < 100) {
            title = ResourceUtils.getString(R.string.google_banner_upgrade_space_low_title, NumberFormat.getPercentInstance().format(0.9f));
            summary = ResourceUtils.getString(R.string.google_banner_upgrade_space_low_des);
        } else {
            title = ResourceUtils.getString(R.string.google_banner_back_stop);
            summary = ResourceUtils.getString(R.string.google_banner_back_stop_des);
        }
        TextView titleView = this.mTitle;
        if (titleView != null) {
            titleView.setText(title);
        }
        TextView summaryView = this.mSummary;
        if (summaryView != null) {
            summaryView.setText(summary);
        }
    }
}
