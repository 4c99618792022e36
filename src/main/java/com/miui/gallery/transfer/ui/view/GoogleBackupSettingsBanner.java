/*
 * Shows a banner describing the Google backup state and sends taps to a destination that depends
 * on that state. The view inflates its layout once at construction and stays hidden until
 * setBackupStatus supplies a non-null info. That info's type picks the title and message texts and
 * sets isGoogleBackupOn. onClickView then reads that flag: with backup on it opens the backup
 * settings screen, otherwise it asks the backup helper to jump out to Google Photos. The hosting
 * context must be an AppCompatActivity, since it is cast to one during construction.
 */
package com.miui.gallery.transfer.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.activity.FloatingWindowActivity;
import com.miui.gallery.activity.GoogleBackupSettingsActivity;
import com.miui.gallery.base.syncstate.google.GoogleSyncStateImpl;
import com.miui.gallery.transfer.GoogleSyncTrackUtils;
import com.miui.gallery.transfer.GoogleSyncUtils;
import com.miui.gallery.transfer.logic.backup.GoogleBackupHelper;
import com.miui.gallery.transfer.logic.backup.GoogleBackupInfo;
import com.miui.gallery.util.SplitUtils;

import java.lang.ref.WeakReference;

import miuix.appcompat.app.AppCompatActivity;

public class GoogleBackupSettingsBanner extends FrameLayout {
    /**
     * Host activity, used to build and start intents; the cast in initView throws
     * ClassCastException if the view is created in any other context.
     */
    public AppCompatActivity mContext;
    public GoogleBackupInfo mInfo;
    /**
     * Set by doRefreshView and read by onClickView; it stays false until the first status arrives,
     * so an early tap takes the Google Photos branch.
     */
    public boolean isGoogleBackupOn = false;
    public TextView mMsgView;
    public TextView mTitleView;

    public GoogleBackupSettingsBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public final void initView() {
        mContext = (AppCompatActivity) getContext();
        // Inflated with a null parent and then added, so the root's layout_ attributes from the
        // XML are not applied inside this FrameLayout.
        View settingsBanner = LayoutInflater.from(mContext).inflate(R.layout.google_backup_settings_banner, null);
        addView(settingsBanner);
        mTitleView = findViewById(R.id.google_backup_title);
        mMsgView = findViewById(R.id.google_backup_msg);
        // doRefreshView is the only place that makes the banner visible again.
        setVisibility(View.GONE);
    }

    public void setBackupStatus(GoogleBackupInfo info) {
        // A null info leaves the view, mInfo and isGoogleBackupOn unchanged, so the banner keeps
        // its previous content or stays hidden.
        if (info == null) {
            return;
        }
        mInfo = info;
        doRefreshView(info.type);
    }

    public final void doRefreshView(int type) {
        setVisibility(View.VISIBLE);
        // 4: backup on, 1: error, 5: backup off
        isGoogleBackupOn = type == 4;
        // Type 1 sets only the message, so the title keeps whatever text it last had or its layout
        // default.
        if (type == 1) {
            mMsgView.setText(R.string.backup_settings_banner_msg_error);
        } else {
            if (isGoogleBackupOn) {
                GoogleSyncTrackUtils.trackExpose("403.85.3.1.23326");
                mTitleView.setText(R.string.backup_settings_banner_title_on);
                mMsgView.setText(R.string.backup_settings_banner_msg_on);
            } else {
                GoogleSyncTrackUtils.trackExpose("403.85.3.1.23325");
                // Any type other than 1, 4 or 5 lands in the else branch and shows the not-allowed
                // title with the backup-off message.
                if (type == 5) {
                    mTitleView.setText(R.string.backup_settings_banner_title_off);
                } else {
                    mTitleView.setText(R.string.backup_settings_banner_title_not_allow);
                }
                mMsgView.setText(R.string.backup_settings_banner_msg_off);
            }
        }
        // Runs on every refresh, whichever type was shown.
        GoogleSyncStateImpl.INSTANCE.updateSyncStatus();
    }


    public void onClickView() {
        if (GoogleSyncUtils.isFastClick()) {
            return;
        } else if (isGoogleBackupOn) {
            GoogleSyncTrackUtils.trackClick("403.85.3.1.23327");
            // The caller's use_dialog extra is copied onto the settings intent, defaulting to
            // false when it is absent.
            boolean useDialog = mContext.getIntent().getBooleanExtra("use_dialog", false);
            Intent intent = new Intent(mContext, GoogleBackupSettingsActivity.class);
            intent.putExtra("use_dialog", useDialog);
            // Only a FloatingWindowActivity host that reports needForceSplit gets the extra flag
            // added to the intent.
            boolean needForceSplit = (mContext instanceof FloatingWindowActivity) && ((FloatingWindowActivity) mContext).needForceSplit();
            if (needForceSplit) {
                SplitUtils.addMiuiFlags(intent, 16);
            }
            mContext.startActivity(intent);
        } else {
            GoogleSyncTrackUtils.trackClick("403.85.3.1.23324");
            // The activity is passed wrapped in a WeakReference, so this call adds no strong
            // reference to it.
            GoogleBackupHelper.getSingleton().jumpToGooglePhotosForOutSide(new WeakReference<>(mContext), "SETTINGS");
        }
    }

}
