/*
 * Offers ZygoteProcessImpl in two forms: provideSingleton gives one shared instance, and
 * provideNewInstance gives an unshared one each call.
 */
package com.android.internal.os;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ZygoteProcessImpl instances to MiuiStubRegistry, registered under "com.android.internal.os.ZygoteProcessStub".
 */
public final class ZygoteProcessImpl$Provider implements MiuiStubRegistry.ImplProvider<ZygoteProcessImpl> {
  /**
   * The JVM initializes this holder lazily and once, so the shared instance exists only after
   * first use.
   */
  public static final class SINGLETON {
      public static final ZygoteProcessImpl INSTANCE = new ZygoteProcessImpl();
  }

  @Override
  public ZygoteProcessImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public ZygoteProcessImpl provideNewInstance() {
      return new ZygoteProcessImpl();
  }
}
