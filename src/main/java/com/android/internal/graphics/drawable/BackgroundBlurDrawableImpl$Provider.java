/*
 * Offers BackgroundBlurDrawableImpl as a lazily created shared instance or as a new object on each
 * call.
 */
package com.android.internal.graphics.drawable;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides BackgroundBlurDrawableImpl instances to MiuiStubRegistry, registered under "com.android.internal.graphics.drawable.BackgroundBlurDrawableStub".
 */
public final class BackgroundBlurDrawableImpl$Provider implements MiuiStubRegistry.ImplProvider<BackgroundBlurDrawableImpl> {
  /**
   * Holder class: INSTANCE is made once, when SINGLETON is first accessed, and every later
   * provideSingleton call returns it.
   */
  public static final class SINGLETON {
      public static final BackgroundBlurDrawableImpl INSTANCE = new BackgroundBlurDrawableImpl();
  }

  @Override
  public BackgroundBlurDrawableImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public BackgroundBlurDrawableImpl provideNewInstance() {
      // Each call builds its own object.
      return new BackgroundBlurDrawableImpl();
  }
}
