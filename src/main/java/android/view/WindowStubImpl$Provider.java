/*
 * Serves WindowStubImpl as one lazily created shared object or as a new object per call.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides WindowStubImpl instances to MiuiStubRegistry, registered under "android.view.WindowStub".
 */
public final class WindowStubImpl$Provider implements MiuiStubRegistry.ImplProvider<WindowStubImpl> {
  /**
   * The impl declares no fields, so the two modes differ only in identity.
   */
  public static final class SINGLETON {
      public static final WindowStubImpl INSTANCE = new WindowStubImpl();
  }

  @Override
  public WindowStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public WindowStubImpl provideNewInstance() {
      return new WindowStubImpl();
  }
}
