/*
 * Supplies IntentForwarderActivityStubImpl either as one lazily built shared instance or as a
 * separate new object per call.
 */
package com.android.internal.app;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides IntentForwarderActivityStubImpl instances to MiuiStubRegistry, registered under "com.android.internal.app.IntentForwarderActivityStub".
 */
public final class IntentForwarderActivityStubImpl$Provider implements MiuiStubRegistry.ImplProvider<IntentForwarderActivityStubImpl> {
  /**
   * Holder idiom: INSTANCE exists only after SINGLETON is first touched, and class initialization
   * runs once, so one object is shared.
   */
  public static final class SINGLETON {
      public static final IntentForwarderActivityStubImpl INSTANCE = new IntentForwarderActivityStubImpl();
  }

  @Override
  public IntentForwarderActivityStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public IntentForwarderActivityStubImpl provideNewInstance() {
      // Each call yields a distinct object, apart from the shared one.
      return new IntentForwarderActivityStubImpl();
  }
}
