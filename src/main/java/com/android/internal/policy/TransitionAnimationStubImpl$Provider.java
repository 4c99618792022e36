/*
 * Supplies TransitionAnimationStubImpl in two ways: provideSingleton always returns the one
 * holder-held object, and provideNewInstance returns a newly constructed object on every call.
 */
package com.android.internal.policy;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides TransitionAnimationStubImpl instances to MiuiStubRegistry, registered under "com.android.internal.policy.TransitionAnimationStub".
 */
public final class TransitionAnimationStubImpl$Provider implements MiuiStubRegistry.ImplProvider<TransitionAnimationStubImpl> {
  /**
   * The nested holder loads only when INSTANCE is first read, so the shared object is created
   * lazily and once.
   */
  public static final class SINGLETON {
      public static final TransitionAnimationStubImpl INSTANCE = new TransitionAnimationStubImpl();
  }

  @Override
  public TransitionAnimationStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public TransitionAnimationStubImpl provideNewInstance() {
      return new TransitionAnimationStubImpl();
  }
}
