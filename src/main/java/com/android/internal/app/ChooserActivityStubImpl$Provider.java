/*
 * Gives out ChooserActivityStubImpl objects in two ways: one shared instance, or a new instance on
 * each call.
 */
package com.android.internal.app;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ChooserActivityStubImpl instances to MiuiStubRegistry, registered under "com.android.internal.app.ChooserActivityStub".
 */
public final class ChooserActivityStubImpl$Provider implements MiuiStubRegistry.ImplProvider<ChooserActivityStubImpl> {
  /**
   * The JVM initializes this holder once, on first access, so every provideSingleton call gets the
   * same INSTANCE.
   */
  public static final class SINGLETON {
      public static final ChooserActivityStubImpl INSTANCE = new ChooserActivityStubImpl();
  }

  @Override
  public ChooserActivityStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public ChooserActivityStubImpl provideNewInstance() {
      // Builds a new object each time.
      return new ChooserActivityStubImpl();
  }
}
