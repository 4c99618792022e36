package com.xiaomi.micloudsdk.request.utils;

import android.content.Context;

import com.miui.gallery.GalleryApp;
import com.xiaomi.micloudsdk.data.ExtendedAuthToken;
import com.xiaomi.micloudsdk.exception.CloudServerException;

import java.io.IOException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * Stand-in for the vendor cloud SDK's request helper: the app's context, and the encrypted POST to the
 * vendor's cloud, which no server here answers (it fails as a dropped connection does).
 */
public class Request {
    public static Context getContext() {
        return GalleryApp.sGetAndroidContext();
    }

    public static String securePost(String url, Map<String, String> headers, Map<String, String> params,
            Map<String, String> attachedFields, ExtendedAuthToken token)
            throws IllegalBlockSizeException, BadPaddingException, CloudServerException, IOException {
        throw new IOException("no vendor cloud service: " + url);
    }
}
