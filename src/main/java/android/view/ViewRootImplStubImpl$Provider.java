/*
 * Serves ViewRootImplStubImpl as a lazily created shared object or as a new object per call.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ViewRootImplStubImpl instances to MiuiStubRegistry, registered under "android.view.ViewRootImplStub".
 */
public final class ViewRootImplStubImpl$Provider implements MiuiStubRegistry.ImplProvider<ViewRootImplStubImpl> {
  /**
   * The JVM initializes this holder once, when INSTANCE is first read.
   */
  public static final class SINGLETON {
      public static final ViewRootImplStubImpl INSTANCE = new ViewRootImplStubImpl();
  }

  @Override
  public ViewRootImplStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public ViewRootImplStubImpl provideNewInstance() {
      return new ViewRootImplStubImpl();
  }
}
