/*
 * Hands out CombinedVibrationStubImpl two ways: one shared object, or a new object on each call.
 */
package android.os;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides CombinedVibrationStubImpl instances to MiuiStubRegistry, registered under "android.os.CombinedVibrationStub".
 */
public final class CombinedVibrationStubImpl$Provider implements MiuiStubRegistry.ImplProvider<CombinedVibrationStubImpl> {
  /**
   * INSTANCE is built when this holder is first initialized, which Java does once, even if several
   * threads reach it together.
   */
  public static final class SINGLETON {
      public static final CombinedVibrationStubImpl INSTANCE = new CombinedVibrationStubImpl();
  }

  /**
   * Reading SINGLETON.INSTANCE here triggers that one-time build.
   */
  @Override
  public CombinedVibrationStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public CombinedVibrationStubImpl provideNewInstance() {
      return new CombinedVibrationStubImpl();
  }
}
