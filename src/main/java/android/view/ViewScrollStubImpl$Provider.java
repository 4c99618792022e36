/*
 * Serves ViewScrollStubImpl as one shared object built on first use or as a fresh object per call.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ViewScrollStubImpl instances to MiuiStubRegistry, registered under "android.view.ViewScrollStub".
 */
public final class ViewScrollStubImpl$Provider implements MiuiStubRegistry.ImplProvider<ViewScrollStubImpl> {
  public static final class SINGLETON {
      public static final ViewScrollStubImpl INSTANCE = new ViewScrollStubImpl();
  }

  @Override
  public ViewScrollStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * The impl has no fields, so this differs from the shared object only in identity.
   */
  @Override
  public ViewScrollStubImpl provideNewInstance() {
      return new ViewScrollStubImpl();
  }
}
