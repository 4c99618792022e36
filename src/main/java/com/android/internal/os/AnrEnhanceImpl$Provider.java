/*
 * Supplies AnrEnhanceImpl as one shared object or as a new object per call.
 */
package com.android.internal.os;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides AnrEnhanceImpl instances to MiuiStubRegistry, registered under "com.android.internal.os.AnrEnhanceStub".
 */
public final class AnrEnhanceImpl$Provider implements MiuiStubRegistry.ImplProvider<AnrEnhanceImpl> {
  /**
   * Built once, on first access to this holder, and then reused by provideSingleton.
   */
  public static final class SINGLETON {
      public static final AnrEnhanceImpl INSTANCE = new AnrEnhanceImpl();
  }

  @Override
  public AnrEnhanceImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public AnrEnhanceImpl provideNewInstance() {
      // A fresh object, distinct from INSTANCE.
      return new AnrEnhanceImpl();
  }
}
