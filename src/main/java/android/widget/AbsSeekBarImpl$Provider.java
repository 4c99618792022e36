/*
 * Serves AbsSeekBarImpl as one lazily built shared object or as a new object per call.
 */
package android.widget;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides AbsSeekBarImpl instances to MiuiStubRegistry, registered under "android.widget.AbsSeekBarStub".
 */
public final class AbsSeekBarImpl$Provider implements MiuiStubRegistry.ImplProvider<AbsSeekBarImpl> {
  /**
   * The JVM initializes this holder once, on first read of INSTANCE.
   */
  public static final class SINGLETON {
      public static final AbsSeekBarImpl INSTANCE = new AbsSeekBarImpl();
  }

  @Override
  public AbsSeekBarImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public AbsSeekBarImpl provideNewInstance() {
      return new AbsSeekBarImpl();
  }
}
