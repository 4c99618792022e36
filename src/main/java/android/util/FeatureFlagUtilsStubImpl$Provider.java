/*
 * Serves FeatureFlagUtilsStubImpl either as one shared object, created on first use, or as a new
 * object on every call.
 */
package android.util;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides FeatureFlagUtilsStubImpl instances to MiuiStubRegistry, registered under "android.util.FeatureFlagUtilsStub".
 */
public final class FeatureFlagUtilsStubImpl$Provider implements MiuiStubRegistry.ImplProvider<FeatureFlagUtilsStubImpl> {
  /**
   * The JVM initializes this holder once, on first read of INSTANCE, so concurrent first calls get
   * one object.
   */
  public static final class SINGLETON {
      public static final FeatureFlagUtilsStubImpl INSTANCE = new FeatureFlagUtilsStubImpl();
  }

  @Override
  public FeatureFlagUtilsStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public FeatureFlagUtilsStubImpl provideNewInstance() {
      return new FeatureFlagUtilsStubImpl();
  }
}
