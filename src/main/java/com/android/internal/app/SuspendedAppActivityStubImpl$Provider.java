/*
 * Hands out SuspendedAppActivityStubImpl, either the one shared instance or a new object per call.
 */
package com.android.internal.app;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides SuspendedAppActivityStubImpl instances to MiuiStubRegistry, registered under "com.android.internal.app.SuspendedAppActivityStub".
 */
public final class SuspendedAppActivityStubImpl$Provider implements MiuiStubRegistry.ImplProvider<SuspendedAppActivityStubImpl> {
  /**
   * The JVM initializes this nested class once, at its first use, so INSTANCE is created lazily
   * and shared.
   */
  public static final class SINGLETON {
      public static final SuspendedAppActivityStubImpl INSTANCE = new SuspendedAppActivityStubImpl();
  }

  @Override
  public SuspendedAppActivityStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public SuspendedAppActivityStubImpl provideNewInstance() {
      // Returns a distinct object each time it is called.
      return new SuspendedAppActivityStubImpl();
  }
}
