/*
 * Hands out VibratorStubImpl two ways: one shared object, or a new object on each call.
 */
package android.os;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides VibratorStubImpl instances to MiuiStubRegistry, registered under "android.os.VibratorStub".
 */
public final class VibratorStubImpl$Provider implements MiuiStubRegistry.ImplProvider<VibratorStubImpl> {
  /**
   * INSTANCE is built when this holder is first initialized, which Java does once, on the first
   * read of INSTANCE.
   */
  public static final class SINGLETON {
      public static final VibratorStubImpl INSTANCE = new VibratorStubImpl();
  }

  @Override
  public VibratorStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public VibratorStubImpl provideNewInstance() {
      return new VibratorStubImpl();
  }
}
