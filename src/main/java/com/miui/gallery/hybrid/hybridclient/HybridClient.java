package com.miui.gallery.hybrid.hybridclient;

import android.content.Context;

import java.util.List;

/**
 * A web page's client: the page's address, the script bridges that the page may call, and the address that the
 * page actually opens (a client may resolve it first, e.g. through a sign-in token).
 */
public abstract class HybridClient {
    public Context mContext;
    public String mUrl;

    public HybridClient(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    public interface ActualPathCallback {
        void onGetActualPath(String path);
    }

    /** A script bridge and the global name under which the page reaches it. */
    public static class JsInterfacePair {
        public final String mName;
        public final Object mInterface;

        public JsInterfacePair(String name, Object jsInterface) {
            mName = name;
            mInterface = jsInterface;
        }
    }

    /** The bridges to add to the page's WebView; none here. */
    public List<JsInterfacePair> getJavascriptInterfaces() {
        return null;
    }

    /** The address to load: the page's own unless a client resolves it otherwise. */
    public void getActualPath(ActualPathCallback actualPathCallback) {
        if (actualPathCallback != null) {
            actualPathCallback.onGetActualPath(mUrl);
        }
    }

    public boolean isSupportPullToRefresh() {
        return true;
    }
}
