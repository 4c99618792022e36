/*
 * Registers the JavaScript interfaces of a FeedbackHybridClient on a WebView the way a page would
 * see them. It then checks that the bridge accepts JSON feedback records with a tip and refuses
 * the rest, and that after the page starts on an outside host it gives no device id and refuses
 * records. It also checks LoginHybridClient.getActualPath: with an activity and no signed-in
 * account nothing is reported, and with a null activity the callback gets null once.
 */
package com.miui.gallery.hybrid;

import android.app.Activity;
import android.webkit.WebView;

import com.miui.gallery.hybrid.hybridclient.FeedbackHybridClient;
import com.miui.gallery.hybrid.hybridclient.HybridClient;
import com.miui.gallery.hybrid.hybridclient.LoginHybridClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HybridClientTest {

    @Test
    public void feedbackPageBridgeAnswersOnlyTheGalleryHosts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedbackHybridClient client = new FeedbackHybridClient(activity, "https://www.mi.com/feedback");
        WebView webView = new WebView(activity);
        // Each pair is added under its own name, so the shadow can later hand back the bridge by
        // the name a page would use.
        for (HybridClient.JsInterfacePair pair : client.getJavascriptInterfaces()) {
            webView.addJavascriptInterface(pair.mInterface, pair.mName);
        }
        FeedbackHybridClient.FeedbackJSBridge bridge = (FeedbackHybridClient.FeedbackJSBridge)
                Shadows.shadowOf(webView).getJavascriptInterface("MiuiGalleryFeedbackJSBridge");
        assertFalse(client.isSupportPullToRefresh());

        // A record is accepted only when it parses as JSON and carries a tip; the next two calls
        // fail on each of these.
        assertTrue(bridge.trackFeedback("{\"tip\":\"403.1.1.1.1\",\"count\":2}"));
        assertFalse("a record needs its tip", bridge.trackFeedback("{\"count\":2}"));
        assertFalse(bridge.trackFeedback("not json"));

        // A link that leaves the gallery's hosts: the bridge gives nothing away.
        client.onPageStarted("https://elsewhere.example/page");
        assertNull(bridge.getDeviceId());
        assertFalse(bridge.trackFeedback("{\"tip\":\"403.1.1.1.1\"}"));
    }

    @Test
    public void loginPageGetsNoTokenWithoutAnAccount() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> paths = new ArrayList<>();
        new LoginHybridClient(activity, "https://account.mi.com/login").getActualPath(paths::add);
        assertTrue("signed out, the page is not opened", paths.isEmpty());

        // The same list is reused, so a size of 1 shows this second call added exactly one entry,
        // and that entry is null.
        new LoginHybridClient(null, "https://account.mi.com/login").getActualPath(paths::add);
        assertEquals(1, paths.size());
        assertNull(paths.get(0));
    }
}
