/*
 * provideSingleton returns the one instance held in the nested SINGLETON class, which the JVM
 * builds on first access of that class. provideNewInstance builds a fresh MiEventImpl on each
 * call.
 */
package com.miui.misight;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides MiEventImpl instances to MiuiStubRegistry, registered under "com.miui.misight.MiEventStub".
 */
public final class MiEventImpl$Provider implements MiuiStubRegistry.ImplProvider<MiEventImpl> {
  public static final class SINGLETON {
      public static final MiEventImpl INSTANCE = new MiEventImpl();
  }

  @Override
  public MiEventImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public MiEventImpl provideNewInstance() {
      return new MiEventImpl();
  }
}
