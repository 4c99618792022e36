/*
 * Serves ViewForceDarkStateImpl as one shared object made on first use or as a new object per
 * call.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ViewForceDarkStateImpl instances to MiuiStubRegistry, registered under "android.view.ViewForceDarkStateStub".
 */
public final class ViewForceDarkStateImpl$Provider implements MiuiStubRegistry.ImplProvider<ViewForceDarkStateImpl> {
  public static final class SINGLETON {
      public static final ViewForceDarkStateImpl INSTANCE = new ViewForceDarkStateImpl();
  }

  /**
   * Gives the same object on every call; the holder builds it once.
   */
  @Override
  public ViewForceDarkStateImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public ViewForceDarkStateImpl provideNewInstance() {
      return new ViewForceDarkStateImpl();
  }
}
