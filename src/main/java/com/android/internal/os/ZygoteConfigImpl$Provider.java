/*
 * Supplies ZygoteConfigImpl objects two ways: provideSingleton always yields the same instance,
 * and provideNewInstance a new one on every call.
 */
package com.android.internal.os;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ZygoteConfigImpl instances to MiuiStubRegistry, registered under "com.android.internal.os.ZygoteConfigStub".
 */
public final class ZygoteConfigImpl$Provider implements MiuiStubRegistry.ImplProvider<ZygoteConfigImpl> {
  /**
   * Holder class: its static field is created when first read, not when the provider loads.
   */
  public static final class SINGLETON {
      public static final ZygoteConfigImpl INSTANCE = new ZygoteConfigImpl();
  }

  @Override
  public ZygoteConfigImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public ZygoteConfigImpl provideNewInstance() {
      return new ZygoteConfigImpl();
  }
}
