/*
 * Hands out BinderProxyLogStubImpl two ways: one shared object, or a new object on each call.
 */
package android.os;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides BinderProxyLogStubImpl instances to MiuiStubRegistry, registered under "android.os.BinderProxyLogStub".
 */
public final class BinderProxyLogStubImpl$Provider implements MiuiStubRegistry.ImplProvider<BinderProxyLogStubImpl> {
  /**
   * Holder class: Java initializes it once, on first use, so INSTANCE is built a single time and
   * only when first asked for.
   */
  public static final class SINGLETON {
      public static final BinderProxyLogStubImpl INSTANCE = new BinderProxyLogStubImpl();
  }

  @Override
  public BinderProxyLogStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public BinderProxyLogStubImpl provideNewInstance() {
      return new BinderProxyLogStubImpl();
  }
}
