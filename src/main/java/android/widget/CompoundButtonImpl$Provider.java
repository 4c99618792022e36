/*
 * Serves CompoundButtonImpl as a shared object created on first use or as a fresh object per call.
 */
package android.widget;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides CompoundButtonImpl instances to MiuiStubRegistry, registered under "android.widget.CompoundButtonStub".
 */
public final class CompoundButtonImpl$Provider implements MiuiStubRegistry.ImplProvider<CompoundButtonImpl> {
  public static final class SINGLETON {
      public static final CompoundButtonImpl INSTANCE = new CompoundButtonImpl();
  }

  /**
   * Gives the same object each call; the impl has no fields, so sharing it carries no state.
   */
  @Override
  public CompoundButtonImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public CompoundButtonImpl provideNewInstance() {
      return new CompoundButtonImpl();
  }
}
