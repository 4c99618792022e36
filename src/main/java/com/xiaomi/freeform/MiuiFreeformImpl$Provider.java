/*
 * Supplies MiuiFreeformImpl objects: one shared instance from a nested holder, or a fresh one per
 * provideNewInstance call.
 */
package com.xiaomi.freeform;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides MiuiFreeformImpl instances to MiuiStubRegistry, registered under "com.xiaomi.freeform.MiuiFreeformStub".
 */
public final class MiuiFreeformImpl$Provider implements MiuiStubRegistry.ImplProvider<MiuiFreeformImpl> {
  /**
   * The JVM builds INSTANCE lazily, on first use of this holder.
   */
  public static final class SINGLETON {
      public static final MiuiFreeformImpl INSTANCE = new MiuiFreeformImpl();
  }

  @Override
  public MiuiFreeformImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public MiuiFreeformImpl provideNewInstance() {
      return new MiuiFreeformImpl();
  }
}
