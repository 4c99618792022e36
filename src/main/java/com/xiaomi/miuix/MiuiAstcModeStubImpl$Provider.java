/*
 * Supplies MiuiAstcModeStubImpl objects: provideSingleton always returns the one holder instance,
 * provideNewInstance a new object each call.
 */
package com.xiaomi.miuix;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides MiuiAstcModeStubImpl instances to MiuiStubRegistry, registered under "com.xiaomi.miuix.MiuiAstcModeHelperStub".
 */
public final class MiuiAstcModeStubImpl$Provider implements MiuiStubRegistry.ImplProvider<MiuiAstcModeStubImpl> {
  /**
   * The JVM creates INSTANCE once, lazily, when this holder class is first initialized.
   */
  public static final class SINGLETON {
      public static final MiuiAstcModeStubImpl INSTANCE = new MiuiAstcModeStubImpl();
  }

  @Override
  public MiuiAstcModeStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public MiuiAstcModeStubImpl provideNewInstance() {
      return new MiuiAstcModeStubImpl();
  }
}
