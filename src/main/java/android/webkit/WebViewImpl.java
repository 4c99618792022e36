/*
 * Chooses the WebViewClient a WebView uses. The auto-UI optimization setting is checked on every
 * call: when it is on, the given client is wrapped in a delegate from
 * WebViewClientDelegate.newInstance; otherwise the client is returned as is.
 */
package android.webkit;

import miui.thirdappadaptation.autoui.MIUIAutoUIManagerStub;
import miui.thirdappadaptation.autoui.WebViewClientDelegate;

public class WebViewImpl implements WebViewStub {

	public WebViewImpl() {
	}

	public WebViewClient getWebViewClient(WebViewClient client) {
		boolean optimizeWebViewEnable = MIUIAutoUIManagerStub.getInstance().isOptimizeWebViewEnable();
		if (optimizeWebViewEnable) {
			WebViewClientDelegate delegate = WebViewClientDelegate.newInstance();
			delegate.setWebViewClient(client);
			return delegate;
		} else {
			return client;
		}
	}
}
