/*
 * Serves FloatingWindowInternalImpl in two modes: one shared object created on first use, or a
 * separate new object for every caller that asks.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides FloatingWindowInternalImpl instances to MiuiStubRegistry, registered under "android.view.FloatingWindowInternalStub".
 */
public final class FloatingWindowInternalImpl$Provider implements MiuiStubRegistry.ImplProvider<FloatingWindowInternalImpl> {
  public static final class SINGLETON {
      public static final FloatingWindowInternalImpl INSTANCE = new FloatingWindowInternalImpl();
  }

  @Override
  public FloatingWindowInternalImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * The result is distinct from SINGLETON.INSTANCE and from earlier results.
   */
  @Override
  public FloatingWindowInternalImpl provideNewInstance() {
      return new FloatingWindowInternalImpl();
  }
}
