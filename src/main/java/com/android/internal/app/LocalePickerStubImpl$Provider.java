/*
 * Offers LocalePickerStubImpl as a shared singleton or as a new object on each call.
 */
package com.android.internal.app;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides LocalePickerStubImpl instances to MiuiStubRegistry, registered under "com.android.internal.app.LocalePickerStub".
 */
public final class LocalePickerStubImpl$Provider implements MiuiStubRegistry.ImplProvider<LocalePickerStubImpl> {
  /**
   * Initialized once by the JVM at first use, which makes INSTANCE lazy and shared.
   */
  public static final class SINGLETON {
      public static final LocalePickerStubImpl INSTANCE = new LocalePickerStubImpl();
  }

  @Override
  public LocalePickerStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public LocalePickerStubImpl provideNewInstance() {
      // Always a new object, separate from INSTANCE.
      return new LocalePickerStubImpl();
  }
}
