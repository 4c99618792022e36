/*
 * Hands MiuiStubRegistry either one shared MiuiForceVkHelperStubImpl or a new one per call. The
 * shared one sits in the nested SINGLETON class, which the JVM initializes once, on first access
 * such as the first provideSingleton call.
 */
package com.xiaomi.vkmode;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides MiuiForceVkHelperStubImpl instances to MiuiStubRegistry, registered under "com.xiaomi.vkmode.MiuiForceVkHelperStub".
 */
public final class MiuiForceVkHelperStubImpl$Provider implements MiuiStubRegistry.ImplProvider<MiuiForceVkHelperStubImpl> {
  public static final class SINGLETON {
      public static final MiuiForceVkHelperStubImpl INSTANCE = new MiuiForceVkHelperStubImpl();
  }

  @Override
  public MiuiForceVkHelperStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public MiuiForceVkHelperStubImpl provideNewInstance() {
      return new MiuiForceVkHelperStubImpl();
  }
}
