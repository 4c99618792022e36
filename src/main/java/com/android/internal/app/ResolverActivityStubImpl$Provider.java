/*
 * Gives ResolverActivityStubImpl to callers as one shared object or as a new object each time.
 */
package com.android.internal.app;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ResolverActivityStubImpl instances to MiuiStubRegistry, registered under "com.android.internal.app.ResolverActivityStub".
 */
public final class ResolverActivityStubImpl$Provider implements MiuiStubRegistry.ImplProvider<ResolverActivityStubImpl> {
  /**
   * Class initialization runs once, on first access to this holder, so INSTANCE is built lazily
   * and then reused.
   */
  public static final class SINGLETON {
      public static final ResolverActivityStubImpl INSTANCE = new ResolverActivityStubImpl();
  }

  @Override
  public ResolverActivityStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public ResolverActivityStubImpl provideNewInstance() {
      // A separate object per call.
      return new ResolverActivityStubImpl();
  }
}
