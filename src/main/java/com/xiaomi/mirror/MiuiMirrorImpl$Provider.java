/*
 * Supplies MiuiMirrorImpl objects: a shared instance kept in a nested holder, or a fresh one per
 * provideNewInstance call.
 */
package com.xiaomi.mirror;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides MiuiMirrorImpl instances to MiuiStubRegistry, registered under "com.xiaomi.mirror.MiuiMirrorStub".
 */
public final class MiuiMirrorImpl$Provider implements MiuiStubRegistry.ImplProvider<MiuiMirrorImpl> {
  /**
   * INSTANCE is created lazily, when this holder class is first used.
   */
  public static final class SINGLETON {
      public static final MiuiMirrorImpl INSTANCE = new MiuiMirrorImpl();
  }

  @Override
  public MiuiMirrorImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public MiuiMirrorImpl provideNewInstance() {
      return new MiuiMirrorImpl();
  }
}
