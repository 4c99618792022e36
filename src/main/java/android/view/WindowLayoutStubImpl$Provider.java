/*
 * Serves WindowLayoutStubImpl as a shared object made on first use or as a new object per call.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides WindowLayoutStubImpl instances to MiuiStubRegistry, registered under "android.view.WindowLayoutStub".
 */
public final class WindowLayoutStubImpl$Provider implements MiuiStubRegistry.ImplProvider<WindowLayoutStubImpl> {
  public static final class SINGLETON {
      public static final WindowLayoutStubImpl INSTANCE = new WindowLayoutStubImpl();
  }

  /**
   * Every call returns one object, created when the holder is first initialized.
   */
  @Override
  public WindowLayoutStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public WindowLayoutStubImpl provideNewInstance() {
      return new WindowLayoutStubImpl();
  }
}
