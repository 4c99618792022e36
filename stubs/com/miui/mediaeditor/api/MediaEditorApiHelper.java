/*
 * Stand-in for the media editor app's client API (com.miui.mediaeditor.api), which no registry serves. Only
 * getFunctionIcon is here: the icon of an editor function, which the editor app hands out as a content URI;
 * it is decoded from that URI, and null when the URI is missing or unreadable (the editor app is not
 * installed here, so the creation section has no such icons).
 */
package com.miui.mediaeditor.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

public class MediaEditorApiHelper {
    private MediaEditorApiHelper() {
    }

    public static Bitmap getFunctionIcon(Context context, Uri iconUri) {
        if (context == null || iconUri == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(iconUri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
