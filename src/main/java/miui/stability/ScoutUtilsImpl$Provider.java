/*
 * Gives MiuiStubRegistry ScoutUtilsImpl objects: the shared one from the nested holder, or a fresh
 * one per provideNewInstance call.
 */
package miui.stability;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ScoutUtilsImpl instances to MiuiStubRegistry, registered under "miui.mqsas.ScoutUtilsStub".
 */
public final class ScoutUtilsImpl$Provider implements MiuiStubRegistry.ImplProvider<ScoutUtilsImpl> {
  /**
   * INSTANCE is created when this holder class is first initialized, on the first provideSingleton
   * call.
   */
  public static final class SINGLETON {
      public static final ScoutUtilsImpl INSTANCE = new ScoutUtilsImpl();
  }

  @Override
  public ScoutUtilsImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public ScoutUtilsImpl provideNewInstance() {
      return new ScoutUtilsImpl();
  }
}
