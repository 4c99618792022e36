package com.xiaomi.passport.ui.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.xiaomi.passport.jsb.ParcelablePassportJsbMethod;
import com.xiaomi.passport.jsb.PassportJsbMethodException;
import com.xiaomi.passport.jsb.PassportJsbMethodResult;
import com.xiaomi.passport.jsb.PassportJsbWebViewPageConfig;
import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the account SDK's web page activity (a sign-in service, not rebuilt): a web view that opens the
 * setup's URL and lets the page call the setup's bridge methods by name (window.passportJsb.invoke(name, json)).
 */
public class PassportJsbWebViewActivity extends Activity {
    private static final String EXTRA_CONFIG = "passport_jsb_page_config";

    public static Intent makeIntent(Context context, PassportJsbWebViewPageConfig config) {
        Intent intent = new Intent(context, PassportJsbWebViewActivity.class);
        intent.putExtra(EXTRA_CONFIG, config);
        return intent;
    }

    private PassportJsbWebView mWebView;
    private PassportJsbWebViewPageConfig mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfig = getIntent().getParcelableExtra(EXTRA_CONFIG);
        if (mConfig == null || mConfig.url == null) {
            finish();
            return;
        }
        mWebView = new PassportJsbWebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(this, "passportJsb");
        setContentView(mWebView);
        mWebView.loadUrl(mConfig.url);
    }

    /** The page's call of a bridge method: its answer, or null when no method has that name or it failed. */
    @JavascriptInterface
    public String invoke(String name, String args) {
        if (mConfig.urlInteractionStrategy == null || mConfig.urlInteractionStrategy.methods == null) {
            return null;
        }
        for (ParcelablePassportJsbMethod method : mConfig.urlInteractionStrategy.methods) {
            if (method != null && method.getName().equals(name)) {
                try {
                    PassportJsbMethodResult result = method.invoke(mWebView,
                            args == null ? new JSONObject() : new JSONObject(args));
                    return result == null ? null : result.getResult();
                } catch (PassportJsbMethodException | JSONException e) {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
