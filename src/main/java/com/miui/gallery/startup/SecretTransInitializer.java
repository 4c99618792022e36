/*
 * Starts the secret transfer process: it logs the start, then initializes StorageSolutionProvider
 * with the given context.
 */
package com.miui.gallery.startup;

import android.content.Context;
import android.util.Log;

import com.miui.gallery.storage.StorageSolutionProvider;

public class SecretTransInitializer {
    private static final String TAG = "MiuiGallery2_SecretTransInitializer";

    public void initialize(Context context) {
        Log.i(TAG, "secret transfer process start");
        StorageSolutionProvider.init(context);
    }
}
