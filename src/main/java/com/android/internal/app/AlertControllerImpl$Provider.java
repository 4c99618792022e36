/*
 * Supplies AlertControllerImpl as a single shared object or as a new one per request.
 */
package com.android.internal.app;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides AlertControllerImpl instances to MiuiStubRegistry, registered under "com.android.internal.app.AlertControllerStub".
 */
public final class AlertControllerImpl$Provider implements MiuiStubRegistry.ImplProvider<AlertControllerImpl> {
  /**
   * INSTANCE is created once, when this nested class is first initialized, not when the provider
   * loads.
   */
  public static final class SINGLETON {
      public static final AlertControllerImpl INSTANCE = new AlertControllerImpl();
  }

  @Override
  public AlertControllerImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public AlertControllerImpl provideNewInstance() {
      // A fresh object each call, never the shared INSTANCE.
      return new AlertControllerImpl();
  }
}
