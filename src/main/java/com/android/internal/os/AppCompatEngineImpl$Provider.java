/*
 * Gives out AppCompatEngineImpl either as one shared instance or as a new instance on each call.
 */
package com.android.internal.os;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides AppCompatEngineImpl instances to MiuiStubRegistry, registered under "com.android.internal.os.AppCompatEngineStub".
 */
public final class AppCompatEngineImpl$Provider implements MiuiStubRegistry.ImplProvider<AppCompatEngineImpl> {
  /**
   * The JVM creates INSTANCE once, when this holder is first used, not when the provider class
   * loads.
   */
  public static final class SINGLETON {
      public static final AppCompatEngineImpl INSTANCE = new AppCompatEngineImpl();
  }

  @Override
  public AppCompatEngineImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public AppCompatEngineImpl provideNewInstance() {
      // Returns a new object every call.
      return new AppCompatEngineImpl();
  }
}
