/*
 * Serves ForceDarkHelperStubImpl as one lazily created shared object or as a new object per call.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ForceDarkHelperStubImpl instances to MiuiStubRegistry, registered under "android.view.ForceDarkHelperStub".
 */
public final class ForceDarkHelperStubImpl$Provider implements MiuiStubRegistry.ImplProvider<ForceDarkHelperStubImpl> {
  /**
   * The impl declares no fields, so the shared and the new objects differ only in identity.
   */
  public static final class SINGLETON {
      public static final ForceDarkHelperStubImpl INSTANCE = new ForceDarkHelperStubImpl();
  }

  @Override
  public ForceDarkHelperStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public ForceDarkHelperStubImpl provideNewInstance() {
      return new ForceDarkHelperStubImpl();
  }
}
