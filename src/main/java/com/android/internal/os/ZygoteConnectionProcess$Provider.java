/*
 * Gives the registry a ZygoteConnectionProcess either as one shared object or as a fresh object
 * per call, so callers choose between shared and separate state.
 */
package com.android.internal.os;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ZygoteConnectionProcess instances to MiuiStubRegistry, registered under "com.android.internal.os.ZygoteConnectionProcessStub".
 */
public final class ZygoteConnectionProcess$Provider implements MiuiStubRegistry.ImplProvider<ZygoteConnectionProcess> {
  /**
   * Initialized on first access to INSTANCE; JVM class initialization runs this only once.
   */
  public static final class SINGLETON {
      public static final ZygoteConnectionProcess INSTANCE = new ZygoteConnectionProcess();
  }

  @Override
  public ZygoteConnectionProcess provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public ZygoteConnectionProcess provideNewInstance() {
      return new ZygoteConnectionProcess();
  }
}
