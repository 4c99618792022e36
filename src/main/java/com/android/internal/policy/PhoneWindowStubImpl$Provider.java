/*
 * Serves PhoneWindowStubImpl either as one instance shared by all provideSingleton callers, or as
 * a new unshared instance from each provideNewInstance call.
 */
package com.android.internal.policy;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides PhoneWindowStubImpl instances to MiuiStubRegistry, registered under "com.android.internal.policy.PhoneWindowStub".
 */
public final class PhoneWindowStubImpl$Provider implements MiuiStubRegistry.ImplProvider<PhoneWindowStubImpl> {
  /**
   * Class initialization builds INSTANCE once, the first time it is accessed.
   */
  public static final class SINGLETON {
      public static final PhoneWindowStubImpl INSTANCE = new PhoneWindowStubImpl();
  }

  @Override
  public PhoneWindowStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public PhoneWindowStubImpl provideNewInstance() {
      return new PhoneWindowStubImpl();
  }
}
