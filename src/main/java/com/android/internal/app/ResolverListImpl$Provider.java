/*
 * Supplies ResolverListImpl as one shared instance or as a new one per call.
 */
package com.android.internal.app;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ResolverListImpl instances to MiuiStubRegistry, registered under "com.android.internal.app.ResolverListStub".
 */
public final class ResolverListImpl$Provider implements MiuiStubRegistry.ImplProvider<ResolverListImpl> {
  /**
   * INSTANCE is built the first time this holder is used and stays the same afterwards.
   */
  public static final class SINGLETON {
      public static final ResolverListImpl INSTANCE = new ResolverListImpl();
  }

  @Override
  public ResolverListImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public ResolverListImpl provideNewInstance() {
      // A new object each call, not INSTANCE.
      return new ResolverListImpl();
  }
}
