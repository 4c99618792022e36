/*
 * Shows a dialog whose message states the transfer deadline from shared preferences and contains a
 * tappable link to a details screen. onAttach stores the host Activity, and onCreateDialog
 * inflates the layout and fills the message from buildStopUseSecretMsgSp. It then wires two
 * buttons: the positive one opens the transfer flow and the negative one dismisses the dialog, and
 * both record a click event.
 */
package com.miui.gallery.transfer.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.text.UrlSpan;
import com.miui.gallery.transfer.GoogleSyncTrackUtils;
import com.miui.gallery.transfer.logic.GoogleSyncRouting;
import com.miui.gallery.transfer.logic.sharedpreferences.GoogleSyncSPHelper;
import com.miui.gallery.widget.GalleryDialogFragment;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.AppCompatActivity;

/*
 * 停用私密相册dialog
 */
public class StopUseSecretDialogFragment extends GalleryDialogFragment {
    public Activity mActivity;
    public AlertDialog mDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity, or this cast throws. The link handler later casts it to
        // AppCompatActivity, so the link only works inside one.
        mActivity = (Activity) context;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder =
                new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(R.layout.transfer_stop_use_secret_dialog, null);
        TextView tv = (TextView)view.findViewById(R.id.stop_use_secret_msg);
        //设置文字的跳转
        SpannableStringBuilder sb = buildStopUseSecretMsgSp();
        // Without LinkMovementMethod the TextView does not pass taps to the span built in
        // buildStopUseSecretMsgSp, and the link would not react.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(sb);

        builder.setView(view);
        builder.setTitle(R.string.stop_use_secret_title);
        builder.setPositiveButton(R.string.stop_use_secret_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands the host's launching Intent on to the transfer flow.
                        GoogleSyncRouting.jumpToGoogleTransferFlow(mActivity,mActivity.getIntent());
                        GoogleSyncTrackUtils.trackClick("403.86.15.1.25097");
                    }
                }
        );
        builder.setNegativeButton(R.string.stop_use_secret_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GoogleSyncTrackUtils.trackClick("403.86.15.1.25098");
                dialog.dismiss();
            }
        });
        // Kept in mDialog as well as returned to the framework.
        mDialog = builder.create();
        return mDialog;
    }

    /**
     * Reads the saved deadline each time the message is built.
     */
    public final String getTransferDeadline(){
        return GoogleSyncSPHelper.getTransferDeadline();
    }

    public final SpannableStringBuilder buildStopUseSecretMsgSp(){
        // The link text is substituted into the message and then fetched again below to find where
        // it ended up.
        String text = getString(R.string.stop_use_secret_msg,getTransferDeadline(),getString(R.string.migrate_gp_msg_link));
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        String link = getString(R.string.migrate_gp_msg_link);
        UrlSpan.UrlSpanOnClickListener listener = new UrlSpan.UrlSpanOnClickListener(){
            @Override
            public void onClick() {
                GoogleSyncRouting.jumpToViewDetails((AppCompatActivity) mActivity,mActivity.getIntent());
            }
        };
        // The span covers only the first occurrence of the link text: if it starts at index 40 and
        // is 10 characters long, the span runs from 40 to 50. The message must contain the link,
        // or indexOf gives -1 and setSpan receives an invalid range.
        int st = text.indexOf(link);
        ssb.setSpan(new UrlSpan(listener),st,
                st+link.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }
}
