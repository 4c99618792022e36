/*
 * Shows the start-transfer prompt, with a custom title and a body whose message holds the transfer
 * deadline and a tappable link to a details screen. The positive button logs a click, opens the
 * web flow and schedules a status reminder two minutes out. The negative button logs a click,
 * notifies the request helper on the work thread and dismisses. Once shown, both button labels are
 * set to 15sp, and on destroy the activity's requested orientation goes back to unspecified. The
 * dialog is stored in mDialog so the base class can dismiss it on resume when no user is logged
 * in.
 */
package com.miui.gallery.transfer.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.text.UrlSpan;
import com.miui.gallery.transfer.GoogleSyncRouting;
import com.miui.gallery.transfer.GoogleSyncTrackUtils;
import com.miui.gallery.transfer.logic.sharedpreferences.GoogleSyncSPHelper;
import com.miui.gallery.transfer.logic.transfer.TransferUtils;
import com.miui.gallery.transfer.logic.transfer.request.TransferRequestHelper;
import com.miui.gallery.util.concurrent.ThreadManager;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.AppCompatActivity;

public class TransferDialogFragment extends TransferBaseFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        // One inflated layout supplies both parts: the content view goes to setView and the title
        // view to setCustomTitle.
        View titleLayout = LayoutInflater.from(mActivity).inflate(R.layout.transfer_start_dialog, null);
        View contentView = titleLayout.findViewById(R.id.content);
        final TextView textView = contentView.findViewById(R.id.transfer_msg);
        SpannableStringBuilder spannableStringBuilder = buildMigrateMsgSp();
        // LinkMovementMethod lets the UrlSpan in the text receive taps; without it the link would
        // show but do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableStringBuilder);


        builder.setView(contentView);
        builder.setCustomTitle(titleLayout.findViewById(R.id.transfer_title));

        builder.setPositiveButton(R.string.migrate_gp_btn_migrate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GoogleSyncTrackUtils.trackClick("403.86.1.1.23278");
                GoogleSyncRouting.jumpToWebFlow(mActivity, mActivity.getIntent(), 3);

                // 2 * 60 * 1000L is 120000 ms, two minutes, and the L keeps the arithmetic in
                // long.
                TransferUtils.addStatusUpdateReminder(mActivity, 2 * 60 * 1000L);
            }
        });

        builder.setNegativeButton(R.string.migrate_gp_btn_no,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GoogleSyncTrackUtils.trackClick("403.86.1.1.23279");
                // The cancel notification is posted to the work handler to keep it off the main
                // thread. The dialog closes right away without waiting for it.
                ThreadManager.getWorkHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        TransferRequestHelper.onTransferDialogCanceled();
                    }
                });

                dialog.dismiss();
            }
        });

        // 对话框显示后将按钮文字字号设为15sp
        builder.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Runs once the dialog is showing, and refreshDialog null-checks each button in
                // case getButton returns none.
                refreshDialog((AlertDialog) dialog);
            }
        });

        mDialog = builder.create();
        return mDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; mActivity is still set because only onAttach assigns it.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public final String getTransferDeadline() {
        return GoogleSyncSPHelper.getTransferDeadline();
    }

    public final SpannableStringBuilder buildMigrateMsgSp() {
        // The link text is substituted into the message format and then fetched again below to
        // locate it in the finished string.
        String msg = getString(R.string.migrate_gp_msg, getTransferDeadline(), getString(R.string.migrate_gp_msg_link));
        SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
        String subStr = getString(R.string.migrate_gp_msg_link);
        UrlSpan.UrlSpanOnClickListener listener = new UrlSpan.UrlSpanOnClickListener() {
            @Override
            public void onClick() {
                GoogleSyncRouting.jumpToViewDetails((AppCompatActivity) mActivity, mActivity.getIntent());
            }
        };
        // Only the first occurrence of the link text gets the span. For example, a link of length
        // 6 found at index 25 is spanned over 25..31.
        int start = msg.indexOf(subStr);
        ssb.setSpan(new UrlSpan(listener), start, start + subStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    public final void refreshDialog(AlertDialog dialog) {
        // Each button is null-checked separately, so a dialog missing one button still has the
        // other resized.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
    }
}
