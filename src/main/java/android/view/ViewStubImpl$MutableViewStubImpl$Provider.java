/*
 * Supplies ViewStubImpl.MutableViewStubImpl as a single shared object, made on first use, or as a
 * new object each call, with no ViewStubImpl instance needed.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides MutableViewStubImpl instances to MiuiStubRegistry, registered under "android.view.IViewStub$MutableIViewStub".
 */
public final class ViewStubImpl$MutableViewStubImpl$Provider implements MiuiStubRegistry.ImplProvider<ViewStubImpl.MutableViewStubImpl> {
  /**
   * The JVM initializes this holder once, on first read of INSTANCE.
   */
  public static final class SINGLETON {
      public static final ViewStubImpl.MutableViewStubImpl INSTANCE = new ViewStubImpl.MutableViewStubImpl();
  }

  @Override
  public ViewStubImpl.MutableViewStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public ViewStubImpl.MutableViewStubImpl provideNewInstance() {
      return new ViewStubImpl.MutableViewStubImpl();
  }
}
