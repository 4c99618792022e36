/*
 * Supplies WebViewImpl to the stub registry: either one shared instance, built when the nested
 * SINGLETON holder class is first initialized, or a fresh instance on each request.
 */
package android.webkit;

import com.miui.base.MiuiStubRegistry;

public final class WebViewImpl$Provider implements MiuiStubRegistry.ImplProvider<WebViewImpl> {
   @Override
   public WebViewImpl provideSingleton() {
      return SINGLETON.INSTANCE;
   }

   @Override
   public WebViewImpl provideNewInstance() {
      return new WebViewImpl();
   }

   public static final class SINGLETON {
      public static final WebViewImpl INSTANCE = new WebViewImpl();
   }
}
