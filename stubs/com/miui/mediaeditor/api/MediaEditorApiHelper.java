/*
 * Stand-in for the media editor app's API helper (com.miui.mediaeditor.api), which no registry serves:
 * getFunctionIcon reads the icon that a media editor function names by its URI (the media editor app
 * serves it; it is not on this machine, so no URI of its resolves and the icon is null).
 */
package com.miui.mediaeditor.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;

public class MediaEditorApiHelper {
    private static final String TAG = "MediaEditorApiHelper";

    public static Bitmap getFunctionIcon(Context context, Uri iconUri) {
        if (context == null || iconUri == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(iconUri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.w(TAG, "getFunctionIcon " + iconUri + ": " + e);
            return null;
        }
    }
}
