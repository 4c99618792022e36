/*
 * Registers a JavaScript bridge named "MiuiGalleryFeedbackJSBridge" for a feedback web page, added
 * to whatever interfaces the parent client supplies. The bridge methods that return device data or
 * record tracking first test mCurrentUrl with HostManager.isInternalUrl and return null or false
 * for any other page. The two navigation methods open the bug report screen with a string-resource
 * label and a numeric type, without that URL test. Pull-to-refresh is turned off for this page.
 */
package com.miui.gallery.hybrid.hybridclient;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.miui.gallery.R;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.cloud.HostManager;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.MiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.security.id.IdentifierManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedbackHybridClient extends GalleryHybridClient {

    public class FeedbackJSBridge {
        @JavascriptInterface
        public String getDeviceId() {
            // mCurrentUrl is read on each call, so the check follows the page loaded at that
            // moment rather than the one first opened.
            if (!HostManager.isInternalUrl(mCurrentUrl)) {
                return null;
            }
            return IdentifierManager.getOAID(mContext);
        }

        @JavascriptInterface
        public boolean isNightMode() {
            if (!HostManager.isInternalUrl(mCurrentUrl)) {
                return false;
            }
            return MiscUtil.isNightMode(mContext);
        }

        @JavascriptInterface
        public boolean trackFeedback(String jsonStr) {
            if (!HostManager.isInternalUrl(mCurrentUrl)) {
                return false;
            }

            // Null and "" are both rejected with a warning before any parsing.
            if (TextUtils.isEmpty(jsonStr)) {
                DefaultLogger.w("FeedbackHybridClient", "track resultString is null.");
                return false;
            }

            HashMap<String, Object> data = null;
            // Malformed JSON is caught and leaves data null, which falls through to the false
            // return below; Gson gives number values in this Object map as Double.
            try {
                data = new Gson().fromJson(jsonStr, new TypeToken<HashMap<String, Object>>() {
                }.getType());
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            // Only a non-empty object holding a "tip" key is tracked, e.g. {"tip":"x"} passes,
            // while {} or {"a":1} return false.
            if (data == null || data.isEmpty() || !data.containsKey("tip")) {
                DefaultLogger.w("FeedbackHybridClient", "track resultMap is null.");
                return false;
            }

            TrackController.trackClick(data);
            return true;
        }

        @JavascriptInterface
        public void gotoFeedbackProblem() {
            // The type passed here is 1, and 2 for suggestions below, so the same bug report entry
            // point opens in two modes.
            IntentUtil.gotoBugreport(mContext, mContext.getString(R.string.feedback_problem), 1);
        }

        @JavascriptInterface
        public void gotoFeedbackSuggest() {
            IntentUtil.gotoBugreport(mContext, mContext.getString(R.string.feedback_suggest), 2);
        }
    }

    public FeedbackHybridClient(Context context, String url) {
        super(context, url);
    }

    public List<HybridClient.JsInterfacePair> getJavascriptInterfaces() {
        List<HybridClient.JsInterfacePair> jsInterfaces = super.getJavascriptInterfaces();
        // The parent may return null, in which case a one-slot list is made to hold just this
        // bridge.
        if (jsInterfaces == null) {
            jsInterfaces = new ArrayList<>(1);
        }
        jsInterfaces.add(new HybridClient.JsInterfacePair("MiuiGalleryFeedbackJSBridge", new FeedbackJSBridge()));
        return jsInterfaces;
    }

    public boolean isSupportPullToRefresh() {
        return false;
    }
}
