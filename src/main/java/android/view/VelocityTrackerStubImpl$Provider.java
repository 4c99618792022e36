/*
 * Supplies VelocityTrackerStubImpl as a single shared object, created lazily, or as a fresh object
 * on each call.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides VelocityTrackerStubImpl instances to MiuiStubRegistry, registered under "android.view.VelocityTrackerStub".
 */
public final class VelocityTrackerStubImpl$Provider implements MiuiStubRegistry.ImplProvider<VelocityTrackerStubImpl> {
  public static final class SINGLETON {
      public static final VelocityTrackerStubImpl INSTANCE = new VelocityTrackerStubImpl();
  }

  @Override
  public VelocityTrackerStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * The impl has no fields, so this differs from the shared object only in identity.
   */
  @Override
  public VelocityTrackerStubImpl provideNewInstance() {
      return new VelocityTrackerStubImpl();
  }
}
