package com.miui.gallery.hybrid.hybridclient;

import android.content.Context;

/**
 * A gallery web page's client. It keeps the address that the page shows now (mCurrentUrl), which the page's
 * bridges check before they answer.
 */
public class GalleryHybridClient extends HybridClient {
    public String mCurrentUrl;

    public GalleryHybridClient(Context context, String url) {
        super(context, url);
        mCurrentUrl = url;
    }

    /** The WebView started loading url (the first page, a link or a redirect). */
    public void onPageStarted(String url) {
        mCurrentUrl = url;
    }
}
