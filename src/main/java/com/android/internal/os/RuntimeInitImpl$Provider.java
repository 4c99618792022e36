/*
 * Hands out RuntimeInitImpl objects two ways: provideSingleton returns one shared object, while
 * provideNewInstance builds a separate one each call.
 */
package com.android.internal.os;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides RuntimeInitImpl instances to MiuiStubRegistry, registered under "com.android.internal.os.RuntimeInitStub".
 */
public final class RuntimeInitImpl$Provider implements MiuiStubRegistry.ImplProvider<RuntimeInitImpl> {
  /**
   * JVM class initialization creates INSTANCE once, on first access.
   */
  public static final class SINGLETON {
      public static final RuntimeInitImpl INSTANCE = new RuntimeInitImpl();
  }

  @Override
  public RuntimeInitImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public RuntimeInitImpl provideNewInstance() {
      return new RuntimeInitImpl();
  }
}
