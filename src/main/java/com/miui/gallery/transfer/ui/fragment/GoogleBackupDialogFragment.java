/*
 * Shows the Google Photos backup prompt in one of four modes held in mDialogType. The dialog is
 * built once in onCreateDialog, and changeDialogType rewrites its title, message and buttons in
 * place when GoogleBackupHelper reports a new status to backupStatusCallback. Status is requested
 * on construction and on each resume, where the fragment also registers as a change listener;
 * onPause unregisters it, and while isOriginal is set registration and callbacks are skipped.
 * doShow rewires the positive button so clicks reach onClick, which opens the store intent or
 * Google Photos by mode.
 */
package com.miui.gallery.transfer.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.transfer.GoogleSyncRouting;
import com.miui.gallery.transfer.GoogleSyncTrackUtils;
import com.miui.gallery.transfer.logic.backup.GoogleBackupHelper;
import com.miui.gallery.transfer.logic.backup.GoogleBackupInfo;
import com.miui.gallery.transfer.logic.sharedpreferences.GoogleSyncSPHelper;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.widget.GalleryDialogFragment;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.AppCompatActivity;

/**
 * <pre>
 * {@link #mDialogType}
 *      1，Guide @see {@link R.string#back_up_gp_msg}
 *      2，NoAPP @see {@link R.string#get_GP_app_msg}
 *      3，NoActive @see {@link R.string#update_GP_app_msg}
 *      4，NeedGuide @see {@link R.string#continue_back_up_gp_msg}
 * </pre>
 */
public class GoogleBackupDialogFragment extends GalleryDialogFragment implements GoogleBackupHelper.BackupStatusCallBack,
        DialogInterface.OnClickListener {
    private static final String TAG = "GoogleBackupDialogFragment";

    /**
     * Current mode, 1 to 4 as in the class comment; starts as 1 and is changed only by
     * backupStatusCallback through backupToDialog.
     */
    public int mDialogType = 1;
    public Activity mActivity;
    /**
     * One-shot flag read by disposeDoNotShowAgain, which clears it after the first dialog is
     * built.
     */
    public boolean isSpecifyDialog = false;
    public AlertDialog mDialog;
    public ImageView mGoogleIcon;
    public Button mPBtn;
    public GoogleBackupInfo mBackupInfo;
    public Configuration mConfiguration;
    /**
     * Follows onAttach/onDetach so backupStatusCallback ignores statuses that arrive while the
     * fragment has no host.
     */
    public boolean isAttached = false;
    /**
     * When true the fragment neither registers for status changes nor reacts to them; a positive
     * click in mode 1 or 4 may clear it.
     */
    public boolean isOriginal = false;

    /**
     * A status delivered during construction is ignored by backupStatusCallback, since mDialog is
     * still null and the fragment is not attached yet.
     */
    public GoogleBackupDialogFragment(){
        GoogleBackupHelper.getSingleton().getBackupStatus(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isOriginal) {
            GoogleBackupHelper.getSingleton().registerChangeListener(this);
            GoogleBackupHelper.getSingleton().getBackupStatus(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        GoogleBackupHelper.getSingleton().unregisterChangeListener(this);
    }

    /**
     * Modes outside 1 to 4 keep the default backup title; an empty string hides the view instead
     * of showing a blank line.
     */
    public final void refreshTitle(TextView transferTitle) {
        if (null == transferTitle) {
            return;
        }
        String title = getString(R.string.back_up_gp_title);
        switch (mDialogType) {
            case 1:
                title = getString(R.string.back_up_gp_title);
                break;
            case 2:
                title = getString(R.string.get_GP_app_title);
                break;
            case 3:
                title = getString(R.string.update_GP_app_title);
                break;
            case 4:
                title = getString(R.string.continue_back_up_gp_title);
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(title)) {
            transferTitle.setVisibility(View.GONE);
        } else {
            transferTitle.setVisibility(View.VISIBLE);
            transferTitle.setText(title);
        }
    }

    public final void refreshMsg(TextView transferMsg) {
        if (null == transferMsg) {
            return;
        }
        String msg = getString(R.string.back_up_gp_msg);
        switch (mDialogType) {
            case 1:
                msg = getBackupTypeMsg();
                break;
            case 2:
                msg = getString(R.string.get_GP_app_msg);
                break;
            case 3:
                msg = getString(R.string.update_GP_app_msg);
                break;
            case 4:
                msg = getString(R.string.continue_back_up_gp_msg);
                break;
            default:
                break;
        }

        if (TextUtils.isEmpty(msg)) {
            transferMsg.setVisibility(View.GONE);
        } else {
            transferMsg.setVisibility(View.VISIBLE);
            transferMsg.setText(msg);
        }
    }

    /**
     * Turns each occurrence of the permission_prompt_point string in the backup message into a
     * line break followed by an asterisk, so the points render as separate bullet lines.
     */
    public String getBackupTypeMsg() {
        return getString(R.string.back_up_gp_msg).replace(
                getString(R.string.permission_prompt_point),
                "\n*");
    }

    /**
     * Text for the neutral button slot: modes 2 to 4 return an empty string, which makes
     * onCreateDialog leave the button out and changeDialogType hide it.
     */
    public String getNegativeButtonString() {
        switch (mDialogType) {
            case 2:
            case 3:
            case 4:
                return "";
            default:
                return getString(R.string.back_up_gp_btn_no);
        }

    }

    public String getPositiveButtonString() {
        switch (mDialogType) {
            case 1:
                return getString(R.string.back_up_gp_btn_setup);
            case 2:
                return getString(R.string.get_GP_app_btn_install);
            case 3:
                return getString(R.string.update_GP_app_btn_update);
            case 4:
                return getString(R.string.continue_back_up_gp_btn_setup);
            default:
                return getString(R.string.back_up_gp_btn_setup);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mActivity = getActivity();
        mConfiguration = getResources().getConfiguration();
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        View layout = mActivity.getLayoutInflater().inflate(R.layout.google_backup_basic_dialog, null);
        mGoogleIcon = layout.findViewById(R.id.google_icon);
        builder.setView(layout);

        String negativeText = getNegativeButtonString();
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNeutralButton(negativeText, this);
        }
        String positiveText = getPositiveButtonString();
        // Left without a listener here; doShow installs the real click handler once the button
        // view exists.
        builder.setPositiveButton(positiveText, null);
        disposeDoNotShowAgain(builder);
        // Cancel is turned off on the builder; touch-outside cancel is then set per mode, mode 1
        // being the only mode that stays open on an outside tap.
        builder.setCancelable(false);
        mDialog = builder.create();

        TextView transferTitle = layout.findViewById(R.id.transfer_title);
        refreshTitle(transferTitle);

        TextView transferMsg = layout.findViewById(R.id.transfer_msg);
        refreshMsg(transferMsg);

        mDialog.setOnShowListener(dialog -> doShow());

        mDialog.setOnCancelListener(dialog -> {
        });
        if (mDialogType == 1) {
            mDialog.setCanceledOnTouchOutside(false);
        } else {
            mDialog.setCanceledOnTouchOutside(true);
        }
        // The fragment itself is the dismiss listener so onDismiss can send the mode's dismissal
        // event.
        mDialog.setOnDismissListener(this);
        processExposeTrack();

        return mDialog;
    }

    /**
     * Adds the negative "don't ask again" button only for a flagged mode-1 dialog whose show count
     * is above 5; a count of 6 adds it, 5 does not. Tapping it stores 100 as the show count.
     */
    public final void disposeDoNotShowAgain(AlertDialog.Builder builder) {
        if (isSpecifyDialog) {
            if (mDialogType == 1 &&
                    GoogleSyncSPHelper.getBackupDialogShowCount() > 5) {
                builder.setNegativeButton(R.string.back_up_gp_btn_no_again,
                        (dialog, which) -> GoogleSyncSPHelper.saveBackupDialogShowCount(100));
            }
            isSpecifyDialog = false;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mDialogType == 2) {
            GoogleSyncTrackUtils.trackClick("403.85.6.1.23309");
        } else if (mDialogType == 3) {
            GoogleSyncTrackUtils.trackClick("403.85.7.1.23312");
        } else if (mDialogType == 4) {
            GoogleSyncTrackUtils.trackClick("403.85.8.1.23315");
        }
    }

    /**
     * Runs from the show listener, when the positive button exists. Replacing the button view's
     * own click listener sends taps straight to onClick with BUTTON_POSITIVE instead of through
     * the builder's handler, which was left null. The button is looked up once and cached in
     * mPBtn.
     */
    public void doShow() {
        Log.d(TAG, "doShow -> ");
        if (null == mPBtn) {
            mPBtn = mDialog.getButton(Dialog.BUTTON_POSITIVE);
        }
        if (null != mPBtn) {
            mPBtn.setVisibility(View.VISIBLE);
            mPBtn.setText(getPositiveButtonString());
            mPBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoogleBackupDialogFragment.this.onClick(mDialog, Dialog.BUTTON_POSITIVE);
                }
            });
        }
        updateGoogleIcon();
    }

    @Override
    public void backupStatusCallback(GoogleBackupInfo info) {
        DefaultLogger.d(TAG, "backupStatusCallback -> " + info);
        if (null == info || null == mDialog || isOriginal || !isAttached) {
            return;
        }
        try {
            if (info.type == 4) {
                dismiss();
            }
            mBackupInfo = info;
            int type = backupToDialog(info.type);
            if (type == mDialogType) {
                return;
            }
            mDialogType = type;
            changeDialogType();
        } catch (Exception e) {
            DefaultLogger.e(TAG, e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAttached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttached = false;
    }

    /**
     * Requires mDialog to exist. The negative do-not-show-again button is hidden unless the mode
     * is 1 and the show count is above 5; this method never makes it visible again. Ends with an
     * exposure event for the new mode.
     */
    public final void changeDialogType() {
        TextView transferTitle = mDialog.findViewById(R.id.transfer_title);
        refreshTitle(transferTitle);

        TextView transferMsg = mDialog.findViewById(R.id.transfer_msg);
        refreshMsg(transferMsg);

        String negativeText = getNegativeButtonString();
        Button nBtn = mDialog.getButton(Dialog.BUTTON_NEUTRAL);
        if (null != nBtn) {
            if (!TextUtils.isEmpty(negativeText)) {
                nBtn.setVisibility(View.VISIBLE);
                nBtn.setText(getNegativeButtonString());
            } else {
                nBtn.setVisibility(View.GONE);
            }
        }

        Button pBtn = mDialog.getButton(Dialog.BUTTON_POSITIVE);
        if (null != pBtn) {
            pBtn.setVisibility(View.VISIBLE);
            pBtn.setText(getPositiveButtonString());
        }
        if (mDialogType == 1) {
            mDialog.setCanceledOnTouchOutside(false);
        } else {
            mDialog.setCanceledOnTouchOutside(true);
        }
        View btnDoNotShowAgain = mDialog.getButton(Dialog.BUTTON_NEGATIVE);
        if (btnDoNotShowAgain != null) {
            if (mDialogType != 1 ||
                    GoogleSyncSPHelper.getBackupDialogShowCount() <= 5) {
                btnDoNotShowAgain.setVisibility(View.GONE);
            }
        }
        processExposeTrack();
    }

    /**
     * Hides the icon when the screen is wider than tall, e.g. 800x400 dp, and shows it otherwise,
     * including while no configuration is known.
     */
    public void updateGoogleIcon() {
        if (null == mGoogleIcon) {
            return;
        }
        Configuration configuration = mConfiguration;
        if (configuration != null && configuration.screenWidthDp > configuration.screenHeightDp) {
            mGoogleIcon.setVisibility(View.GONE);
        } else {
             mGoogleIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a backup status to a dialog mode: 6 gives 2 and 7 gives 3; 2 or 5 gives 4 when the
     * dialog currently shows mode 2 or 3 and 1 otherwise; every other status gives 1. For example,
     * status 5 arriving while mode 2 is shown yields 4.
     */
    public final int backupToDialog(int type) {
        switch (type) {
            case 2:
            case 5:
                return mDialogType == 2 ||
                        mDialogType == 3 ? 4 : 1;
            case 6:
                return 2;
            case 7:
                return 3;
            default:
                return 1;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // Modes 2 and 3 launch the intent carried by the last status, only while the activity
            // is still alive; a missing target activity is logged. Modes 1 and 4 fall through to
            // the Google Photos jump below; any other mode does nothing.
            case Dialog.BUTTON_POSITIVE:
                if (mDialogType == 2) {
                    GoogleSyncTrackUtils.trackClick("403.85.6.1.23308");
                    try {
                        Intent intent = (Intent) mBackupInfo.intent;
                        if (intent != null && mActivity != null && !mActivity.isDestroyed()) {
                            DefaultLogger.d(TAG, "PositiveButton -> startActivity");
                            mActivity.startActivity(intent);
                        }
                    } catch (ActivityNotFoundException e) {
                        DefaultLogger.e(TAG, e);
                    }
                    break;
                } else if (mDialogType == 3) {
                    GoogleSyncTrackUtils.trackClick("403.85.7.1.23311");
                    try {
                        Intent intent = (Intent) mBackupInfo.intent;
                        if (intent != null && mActivity != null && !mActivity.isDestroyed()) {
                            DefaultLogger.d(TAG, "PositiveButton -> startActivity");
                            mActivity.startActivity(intent);
                        }
                    } catch (ActivityNotFoundException e) {
                        DefaultLogger.e(TAG, e);
                    }
                    break;
                } else if (mDialogType != 1 && mDialogType != 4) {
                    break;
                }
                if (mDialogType == 1) {
                    GoogleSyncTrackUtils.trackClick("403.85.5.1.23304");
                } else {
                    GoogleSyncTrackUtils.trackClick("403.85.8.1.23314");
                }
                // In original mode the status is read synchronously from getBackupStatus's return
                // value: if it maps to mode 2 or 3 the dialog closes, otherwise the fragment
                // leaves original mode and starts listening for changes. The jump to Google Photos
                // happens in both cases.
                if (isOriginal) {
                    GoogleBackupInfo info = GoogleBackupHelper.getSingleton().getBackupStatus(this);
                    int type = backupToDialog(info.type);
                    if (type == 3 || type == 2) {
                        dismiss();
                    } else {
                        isOriginal = false;
                        GoogleBackupHelper.getSingleton().registerChangeListener(this);
                    }
                }
                // Requires the host activity to be an AppCompatActivity.
                GoogleSyncRouting.jumpToGooglePhotos((AppCompatActivity) mActivity, "SETTINGS");
                break;

            case Dialog.BUTTON_NEUTRAL:
                // Only mode 1 closes the dialog from the neutral button; in the other modes that
                // button is absent or hidden.
                if (mDialogType == 1) {
                    dialog.dismiss();
                    GoogleSyncTrackUtils.trackClick("403.85.5.1.23305");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Runs when the dialog is built and on every mode change, so each mode shown gets one exposure
     * event per transition.
     */
    public final void processExposeTrack() {
        switch (mDialogType) {
            case 1:
                GoogleSyncTrackUtils.trackExpose("403.85.5.1.23303");
                break;
            case 2:
                GoogleSyncTrackUtils.trackExpose("403.85.6.1.23306");
                break;
            case 3:
                GoogleSyncTrackUtils.trackExpose("403.85.7.1.23310");
                break;
            case 4:
                GoogleSyncTrackUtils.trackExpose("403.85.8.1.23313");
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the latest configuration so updateGoogleIcon follows rotation while the dialog is
        // open.
        mConfiguration = newConfig;
        updateGoogleIcon();
    }
}
