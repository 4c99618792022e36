/*
 * Hands out RingtoneManagerStubImpl two ways: one shared object, or a new object on each call.
 */
package android.media;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides RingtoneManagerStubImpl instances to MiuiStubRegistry, registered under "android.media.RingtoneManagerStub".
 */
public final class RingtoneManagerStubImpl$Provider implements MiuiStubRegistry.ImplProvider<RingtoneManagerStubImpl> {
  /**
   * Holder class: Java initializes it once, on first use, so INSTANCE is built a single time and
   * only when first asked for.
   */
  public static final class SINGLETON {
      public static final RingtoneManagerStubImpl INSTANCE = new RingtoneManagerStubImpl();
  }

  @Override
  public RingtoneManagerStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public RingtoneManagerStubImpl provideNewInstance() {
      return new RingtoneManagerStubImpl();
  }
}
