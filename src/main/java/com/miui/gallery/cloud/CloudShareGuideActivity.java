/*
 * Hosts a one-time guide dialog over a transparent layout; the activity exists only for the dialog
 * and finishes when it is dismissed with the button or cancelled.
 */
package com.miui.gallery.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.gallery.R;

public class CloudShareGuideActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, so the root's own layout params are discarded and the dialog
        // sizes the view.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.cloud_share_guide, null);
        TextView descTextView = (TextView) layout.findViewById(R.id.image_desc);
        descTextView.setText(R.string.cloud_share_guide_desc);

        ViewGroup imageTips = (ViewGroup) layout.findViewById(R.id.image);
        // Inserts the menu illustration into the image container of the guide layout.
        imageTips.addView(inflater.inflate(R.layout.cloud_share_guide_image_menu, null));

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(layout)
                .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both dismiss paths finish the activity so the transparent window does
                        // not stay open.
                        CloudShareGuideActivity.this.finish();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        CloudShareGuideActivity.this.finish();
                    }
                });
        builder.show();
    }
}
