/*
 * Hands out BinderProxyExtStubImpl two ways: one shared object, or a new object on each call.
 */
package android.os;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides BinderProxyExtStubImpl instances to MiuiStubRegistry, registered under "android.os.BinderProxyExtStub".
 */
public final class BinderProxyExtStubImpl$Provider implements MiuiStubRegistry.ImplProvider<BinderProxyExtStubImpl> {
  /**
   * INSTANCE is built when this holder is first initialized, which Java does once, even if several
   * threads reach it together.
   */
  public static final class SINGLETON {
      public static final BinderProxyExtStubImpl INSTANCE = new BinderProxyExtStubImpl();
  }

  @Override
  public BinderProxyExtStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public BinderProxyExtStubImpl provideNewInstance() {
      return new BinderProxyExtStubImpl();
  }
}
