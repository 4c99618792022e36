/*
 * Serves HandWritingStubImpl as one shared object made on first use or as a fresh object per call.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides HandWritingStubImpl instances to MiuiStubRegistry, registered under "android.view.HandWritingStub".
 */
public final class HandWritingStubImpl$Provider implements MiuiStubRegistry.ImplProvider<HandWritingStubImpl> {
  public static final class SINGLETON {
      public static final HandWritingStubImpl INSTANCE = new HandWritingStubImpl();
  }

  @Override
  public HandWritingStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * The impl holds no fields, so a fresh object differs from the shared one only in identity.
   */
  @Override
  public HandWritingStubImpl provideNewInstance() {
      return new HandWritingStubImpl();
  }
}
