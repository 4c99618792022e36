/*
 * Serves DisplayStubImpl either as a shared object built on first use or as a fresh object per
 * call.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides DisplayStubImpl instances to MiuiStubRegistry, registered under "android.view.DisplayStub".
 */
public final class DisplayStubImpl$Provider implements MiuiStubRegistry.ImplProvider<DisplayStubImpl> {
  public static final class SINGLETON {
      public static final DisplayStubImpl INSTANCE = new DisplayStubImpl();
  }

  @Override
  public DisplayStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Builds a new object each time, never the shared one.
   */
  @Override
  public DisplayStubImpl provideNewInstance() {
      return new DisplayStubImpl();
  }
}
