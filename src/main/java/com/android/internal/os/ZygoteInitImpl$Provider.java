/*
 * Returns ZygoteInitImpl objects: the shared one from the nested holder, or a newly constructed
 * one from provideNewInstance.
 */
package com.android.internal.os;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ZygoteInitImpl instances to MiuiStubRegistry, registered under "com.android.internal.os.ZygoteInitStub".
 */
public final class ZygoteInitImpl$Provider implements MiuiStubRegistry.ImplProvider<ZygoteInitImpl> {
  /**
   * INSTANCE is built on the first read and then reused by every provideSingleton call.
   */
  public static final class SINGLETON {
      public static final ZygoteInitImpl INSTANCE = new ZygoteInitImpl();
  }

  @Override
  public ZygoteInitImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public ZygoteInitImpl provideNewInstance() {
      return new ZygoteInitImpl();
  }
}
