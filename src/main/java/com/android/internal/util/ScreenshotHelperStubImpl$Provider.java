/*
 * Gives out ScreenshotHelperStubImpl either as one shared instance kept in a holder class, or as a
 * separate new instance from each provideNewInstance call.
 */
package com.android.internal.util;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ScreenshotHelperStubImpl instances to MiuiStubRegistry, registered under "com.android.internal.util.ScreenshotHelperStub".
 */
public final class ScreenshotHelperStubImpl$Provider implements MiuiStubRegistry.ImplProvider<ScreenshotHelperStubImpl> {
  /**
   * Built on the first access to INSTANCE; JVM class initialization runs this once.
   */
  public static final class SINGLETON {
      public static final ScreenshotHelperStubImpl INSTANCE = new ScreenshotHelperStubImpl();
  }

  @Override
  public ScreenshotHelperStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public ScreenshotHelperStubImpl provideNewInstance() {
      return new ScreenshotHelperStubImpl();
  }
}
