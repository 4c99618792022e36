/*
 * Hands out PackageManagerImpl either as the one shared instance or as a new object on each call.
 */
package android.content.pm;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides PackageManagerImpl instances to MiuiStubRegistry, registered under "android.content.pm.PackageManagerStub".
 */
public final class PackageManagerImpl$Provider implements MiuiStubRegistry.ImplProvider<PackageManagerImpl> {
  /**
   * Holder class: the shared object is created once, on the first read of INSTANCE.
   */
  public static final class SINGLETON {
      public static final PackageManagerImpl INSTANCE = new PackageManagerImpl();
  }

  @Override
  public PackageManagerImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public PackageManagerImpl provideNewInstance() {
      return new PackageManagerImpl();
  }
}
