/*
 * Hands out VibrationEffectStubImpl two ways: one shared object, or a new object on each call.
 */
package android.os;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides VibrationEffectStubImpl instances to MiuiStubRegistry, registered under "android.os.VibrationEffectStub".
 */
public final class VibrationEffectStubImpl$Provider implements MiuiStubRegistry.ImplProvider<VibrationEffectStubImpl> {
  /**
   * Holder class: Java initializes it once, on first use, so INSTANCE is built a single time and
   * only when first asked for.
   */
  public static final class SINGLETON {
      public static final VibrationEffectStubImpl INSTANCE = new VibrationEffectStubImpl();
  }

  @Override
  public VibrationEffectStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public VibrationEffectStubImpl provideNewInstance() {
      return new VibrationEffectStubImpl();
  }
}
