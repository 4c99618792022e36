/*
 * Provides DecorViewStubImpl as one shared instance through provideSingleton, or as a new instance
 * per call through provideNewInstance.
 */
package com.android.internal.policy;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides DecorViewStubImpl instances to MiuiStubRegistry, registered under "com.android.internal.policy.DecorViewStub".
 */
public final class DecorViewStubImpl$Provider implements MiuiStubRegistry.ImplProvider<DecorViewStubImpl> {
  /**
   * The holder initializes on first use of INSTANCE, and the JVM does this only once.
   */
  public static final class SINGLETON {
      public static final DecorViewStubImpl INSTANCE = new DecorViewStubImpl();
  }

  @Override
  public DecorViewStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public DecorViewStubImpl provideNewInstance() {
      return new DecorViewStubImpl();
  }
}
