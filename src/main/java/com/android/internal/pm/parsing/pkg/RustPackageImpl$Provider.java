/*
 * Supplies RustPackageImpl objects: provideSingleton returns the single holder-held instance, and
 * provideNewInstance a distinct one on every call.
 */
package com.android.internal.pm.parsing.pkg;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides RustPackageImpl instances to MiuiStubRegistry, registered under "com.android.internal.pm.parsing.pkg.RustPackageStub".
 */
public final class RustPackageImpl$Provider implements MiuiStubRegistry.ImplProvider<RustPackageImpl> {
  /**
   * Created lazily when INSTANCE is first read; JVM class initialization runs it only once.
   */
  public static final class SINGLETON {
      public static final RustPackageImpl INSTANCE = new RustPackageImpl();
  }

  @Override
  public RustPackageImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public RustPackageImpl provideNewInstance() {
      return new RustPackageImpl();
  }
}
