/*
 * Provides ProcessCpuTrackerImpl as a single lazily built shared object or as a new object per
 * call.
 */
package com.android.internal.os;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ProcessCpuTrackerImpl instances to MiuiStubRegistry, registered under "com.android.internal.os.ProcessCpuTrackerStub".
 */
public final class ProcessCpuTrackerImpl$Provider implements MiuiStubRegistry.ImplProvider<ProcessCpuTrackerImpl> {
  /**
   * Class initialization of this holder runs once, at first use, so all provideSingleton calls
   * share INSTANCE.
   */
  public static final class SINGLETON {
      public static final ProcessCpuTrackerImpl INSTANCE = new ProcessCpuTrackerImpl();
  }

  @Override
  public ProcessCpuTrackerImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public ProcessCpuTrackerImpl provideNewInstance() {
      // Each call makes a separate object.
      return new ProcessCpuTrackerImpl();
  }
}
