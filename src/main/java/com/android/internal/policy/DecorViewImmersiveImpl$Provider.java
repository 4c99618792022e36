/*
 * Hands out DecorViewImmersiveImpl objects either shared or fresh: provideSingleton reuses one
 * instance held in the nested class, and provideNewInstance constructs another each time.
 */
package com.android.internal.policy;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides DecorViewImmersiveImpl instances to MiuiStubRegistry, registered under "com.android.internal.policy.DecorViewImmersiveStub".
 */
public final class DecorViewImmersiveImpl$Provider implements MiuiStubRegistry.ImplProvider<DecorViewImmersiveImpl> {
  /**
   * Holder idiom: INSTANCE is built on first access, once, by class initialization.
   */
  public static final class SINGLETON {
      public static final DecorViewImmersiveImpl INSTANCE = new DecorViewImmersiveImpl();
  }

  @Override
  public DecorViewImmersiveImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public DecorViewImmersiveImpl provideNewInstance() {
      return new DecorViewImmersiveImpl();
  }
}
