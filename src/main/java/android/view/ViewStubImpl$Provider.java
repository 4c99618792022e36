/*
 * Serves ViewStubImpl as one shared object created lazily or as a new object per call.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ViewStubImpl instances to MiuiStubRegistry, registered under "android.view.IViewStub".
 */
public final class ViewStubImpl$Provider implements MiuiStubRegistry.ImplProvider<ViewStubImpl> {
  public static final class SINGLETON {
      public static final ViewStubImpl INSTANCE = new ViewStubImpl();
  }

  @Override
  public ViewStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds an object distinct from the shared one.
   */
  @Override
  public ViewStubImpl provideNewInstance() {
      return new ViewStubImpl();
  }
}
