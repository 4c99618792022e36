/*
 * Supplies WindowManagerGlobalStubImpl either as one shared object, created the first time it is
 * needed, or as a new object per call.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides WindowManagerGlobalStubImpl instances to MiuiStubRegistry, registered under "android.view.WindowManagerGlobalStub".
 */
public final class WindowManagerGlobalStubImpl$Provider implements MiuiStubRegistry.ImplProvider<WindowManagerGlobalStubImpl> {
  public static final class SINGLETON {
      public static final WindowManagerGlobalStubImpl INSTANCE = new WindowManagerGlobalStubImpl();
  }

  @Override
  public WindowManagerGlobalStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * The result is distinct from SINGLETON.INSTANCE and from earlier results.
   */
  @Override
  public WindowManagerGlobalStubImpl provideNewInstance() {
      return new WindowManagerGlobalStubImpl();
  }
}
