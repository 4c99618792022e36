/*
 * Serves HapticFeedbackUtilStubImpl as a lazily built shared object or as a fresh one per call.
 */
package android.util;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides HapticFeedbackUtilStubImpl instances to MiuiStubRegistry, registered under "android.util.HapticFeedbackUtilStub".
 */
public final class HapticFeedbackUtilStubImpl$Provider implements MiuiStubRegistry.ImplProvider<HapticFeedbackUtilStubImpl> {
  public static final class SINGLETON {
      public static final HapticFeedbackUtilStubImpl INSTANCE = new HapticFeedbackUtilStubImpl();
  }

  /**
   * Returns the same object on each call; the impl declares no fields, so sharing it carries no
   * state.
   */
  @Override
  public HapticFeedbackUtilStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public HapticFeedbackUtilStubImpl provideNewInstance() {
      return new HapticFeedbackUtilStubImpl();
  }
}
