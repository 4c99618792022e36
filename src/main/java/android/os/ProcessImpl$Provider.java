/*
 * Hands out ProcessImpl two ways: one shared object, or a new object on each call.
 */
package android.os;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ProcessImpl instances to MiuiStubRegistry, registered under "android.os.ProcessStub".
 */
public final class ProcessImpl$Provider implements MiuiStubRegistry.ImplProvider<ProcessImpl> {
  /**
   * INSTANCE is built when this holder is first initialized, which Java does only once.
   */
  public static final class SINGLETON {
      public static final ProcessImpl INSTANCE = new ProcessImpl();
  }

  @Override
  public ProcessImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public ProcessImpl provideNewInstance() {
      return new ProcessImpl();
  }
}
