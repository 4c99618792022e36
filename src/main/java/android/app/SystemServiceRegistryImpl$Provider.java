/*
 * Hands the registry SystemServiceRegistryImpl as one object shared by all callers, or as a new
 * object on each call.
 */
package android.app;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides SystemServiceRegistryImpl instances to MiuiStubRegistry, registered under "android.app.SystemServiceRegistryStub".
 */
public final class SystemServiceRegistryImpl$Provider implements MiuiStubRegistry.ImplProvider<SystemServiceRegistryImpl> {
  /**
   * Holder class: INSTANCE is built once, only when it is first read.
   */
  public static final class SINGLETON {
      public static final SystemServiceRegistryImpl INSTANCE = new SystemServiceRegistryImpl();
  }

  @Override
  public SystemServiceRegistryImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public SystemServiceRegistryImpl provideNewInstance() {
      return new SystemServiceRegistryImpl();
  }
}
