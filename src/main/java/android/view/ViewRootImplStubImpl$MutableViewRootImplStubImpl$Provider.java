/*
 * Supplies ViewRootImplStubImpl.MutableViewRootImplStubImpl either as one shared object created on
 * first use or as a new object per call, built with no ViewRootImplStubImpl instance.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides MutableViewRootImplStubImpl instances to MiuiStubRegistry, registered under "android.view.ViewRootImplStub$MutableViewRootImplStub".
 */
public final class ViewRootImplStubImpl$MutableViewRootImplStubImpl$Provider implements MiuiStubRegistry.ImplProvider<ViewRootImplStubImpl.MutableViewRootImplStubImpl> {
  public static final class SINGLETON {
      public static final ViewRootImplStubImpl.MutableViewRootImplStubImpl INSTANCE = new ViewRootImplStubImpl.MutableViewRootImplStubImpl();
  }

  @Override
  public ViewRootImplStubImpl.MutableViewRootImplStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each result is distinct from SINGLETON.INSTANCE and from earlier results.
   */
  @Override
  public ViewRootImplStubImpl.MutableViewRootImplStubImpl provideNewInstance() {
      return new ViewRootImplStubImpl.MutableViewRootImplStubImpl();
  }
}
