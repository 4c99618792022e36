/*
 * Serves DisplayCutoutStubImpl as one lazily created shared object or as a new object per call.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides DisplayCutoutStubImpl instances to MiuiStubRegistry, registered under "android.view.DisplayCutoutStub".
 */
public final class DisplayCutoutStubImpl$Provider implements MiuiStubRegistry.ImplProvider<DisplayCutoutStubImpl> {
  public static final class SINGLETON {
      public static final DisplayCutoutStubImpl INSTANCE = new DisplayCutoutStubImpl();
  }

  /**
   * Gives the same object on every call, created by the holder class on first use.
   */
  @Override
  public DisplayCutoutStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public DisplayCutoutStubImpl provideNewInstance() {
      return new DisplayCutoutStubImpl();
  }
}
