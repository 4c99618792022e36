/*
 * provideSingleton returns the one instance held in the nested SINGLETON class, built by the JVM
 * when that class is first accessed. provideNewInstance creates a separate XSpaceManagerImpl on
 * every call.
 */
package com.miui.xspace;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides XSpaceManagerImpl instances to MiuiStubRegistry, registered under "com.miui.xspace.XSpaceManagerStub".
 */
public final class XSpaceManagerImpl$Provider implements MiuiStubRegistry.ImplProvider<XSpaceManagerImpl> {
  public static final class SINGLETON {
      public static final XSpaceManagerImpl INSTANCE = new XSpaceManagerImpl();
  }

  @Override
  public XSpaceManagerImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public XSpaceManagerImpl provideNewInstance() {
      return new XSpaceManagerImpl();
  }
}
