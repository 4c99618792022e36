/*
 * Serves InputEventManagerImpl as one lazily built shared object or as a new object per call.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides InputEventManagerImpl instances to MiuiStubRegistry, registered under "android.view.InputEventManagerStub".
 */
public final class InputEventManagerImpl$Provider implements MiuiStubRegistry.ImplProvider<InputEventManagerImpl> {
  public static final class SINGLETON {
      public static final InputEventManagerImpl INSTANCE = new InputEventManagerImpl();
  }

  /**
   * Returns the same object on each call, built when SINGLETON is first initialized.
   */
  @Override
  public InputEventManagerImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public InputEventManagerImpl provideNewInstance() {
      return new InputEventManagerImpl();
  }
}
