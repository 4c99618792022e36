/*
 * Returns MiuiNBIManagerImpl objects: the same holder instance from provideSingleton, and a fresh
 * one from each provideNewInstance call.
 */
package com.android.internal.policy;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides MiuiNBIManagerImpl instances to MiuiStubRegistry, registered under "com.miui.nbi.MiuiNBIManagerStub".
 */
public final class MiuiNBIManagerImpl$Provider implements MiuiStubRegistry.ImplProvider<MiuiNBIManagerImpl> {
  /**
   * INSTANCE is created lazily on first read and never replaced afterwards.
   */
  public static final class SINGLETON {
      public static final MiuiNBIManagerImpl INSTANCE = new MiuiNBIManagerImpl();
  }

  @Override
  public MiuiNBIManagerImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public MiuiNBIManagerImpl provideNewInstance() {
      return new MiuiNBIManagerImpl();
  }
}
