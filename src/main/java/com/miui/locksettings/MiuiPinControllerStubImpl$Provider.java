/*
 * Gives the stub registry either one shared MiuiPinControllerStubImpl or a new one for each
 * request.
 */
package com.miui.locksettings;

import com.miui.base.MiuiStubRegistry;

public final class MiuiPinControllerStubImpl$Provider implements MiuiStubRegistry.ImplProvider<MiuiPinControllerStubImpl> {
  @Override
  public MiuiPinControllerStubImpl provideSingleton() {
    return SINGLETON.INSTANCE;
  }

  @Override
  public MiuiPinControllerStubImpl provideNewInstance() {
    return new MiuiPinControllerStubImpl();
  }

  /**
   * The JVM initializes this holder on first access, so INSTANCE is created lazily and only once.
   */
  public static final class SINGLETON {
    public static final MiuiPinControllerStubImpl INSTANCE = new MiuiPinControllerStubImpl();
  }
}
