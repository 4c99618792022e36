/*
 * Supplies VsyncRateControllerStubImpl in two modes: one shared object built on first use, or a
 * new object on every call.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides VsyncRateControllerStubImpl instances to MiuiStubRegistry, registered under "android.view.VsyncRateControllerStub".
 */
public final class VsyncRateControllerStubImpl$Provider implements MiuiStubRegistry.ImplProvider<VsyncRateControllerStubImpl> {
  /**
   * The JVM initializes this holder once, on first read of INSTANCE, so creation needs no lock.
   */
  public static final class SINGLETON {
      public static final VsyncRateControllerStubImpl INSTANCE = new VsyncRateControllerStubImpl();
  }

  @Override
  public VsyncRateControllerStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public VsyncRateControllerStubImpl provideNewInstance() {
      return new VsyncRateControllerStubImpl();
  }
}
