package com.miui.gallery.hybrid.hybridclient;

import android.content.Context;

/** The base of the clients whose pages the signed-in device opens (LoginHybridClient). */
public class DeviceIdHybridClient extends GalleryHybridClient {
    public DeviceIdHybridClient(Context context, String url) {
        super(context, url);
    }
}
