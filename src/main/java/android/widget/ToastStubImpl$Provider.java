/*
 * provideSingleton hands back the one ToastStubImpl held by SINGLETON; provideNewInstance makes a
 * new one per call.
 */
package android.widget;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ToastStubImpl instances to MiuiStubRegistry, registered under "android.widget.ToastStub".
 */
public final class ToastStubImpl$Provider implements MiuiStubRegistry.ImplProvider<ToastStubImpl> {
  /**
   * Its static field is initialized on the first provideSingleton call, not when the provider
   * loads.
   */
  public static final class SINGLETON {
      public static final ToastStubImpl INSTANCE = new ToastStubImpl();
  }

  @Override
  public ToastStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public ToastStubImpl provideNewInstance() {
      return new ToastStubImpl();
  }
}
