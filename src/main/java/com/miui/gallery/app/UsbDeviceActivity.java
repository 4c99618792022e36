/*
 * Forwards each launch of this activity to Gallery and then closes itself, so it never stays on
 * screen.
 */
package com.miui.gallery.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public final class UsbDeviceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, Gallery.class);
        // CLEAR_TOP removes any activities above an existing Gallery in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("UsbDeviceActivity", "unable to start Gallery activity", e);
        }
        // Runs even when the launch fails, so nothing is left open.
        finish();
    }
}
