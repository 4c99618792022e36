/*
 * Hands out SettingsImpl two ways: one shared object, or a new object on each call.
 */
package android.provider;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides SettingsImpl instances to MiuiStubRegistry, registered under "android.provider.SettingsStub".
 */
public final class SettingsImpl$Provider implements MiuiStubRegistry.ImplProvider<SettingsImpl> {
  /**
   * INSTANCE is built when this holder is first initialized, which Java does only once.
   */
  public static final class SINGLETON {
      public static final SettingsImpl INSTANCE = new SettingsImpl();
  }

  @Override
  public SettingsImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public SettingsImpl provideNewInstance() {
      return new SettingsImpl();
  }
}
