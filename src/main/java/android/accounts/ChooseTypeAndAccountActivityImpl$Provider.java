/*
 * Supplies ChooseTypeAndAccountActivityImpl in two modes: the shared singleton, or a separate
 * object built on each call.
 */
package android.accounts;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ChooseTypeAndAccountActivityImpl instances to MiuiStubRegistry, registered under "android.accounts.ChooseTypeAndAccountActivityStub".
 */
public final class ChooseTypeAndAccountActivityImpl$Provider implements MiuiStubRegistry.ImplProvider<ChooseTypeAndAccountActivityImpl> {
  /**
   * The JVM initializes this nested class once, on the first read of INSTANCE, so nothing is built
   * before it is needed.
   */
  public static final class SINGLETON {
      public static final ChooseTypeAndAccountActivityImpl INSTANCE = new ChooseTypeAndAccountActivityImpl();
  }

  @Override
  public ChooseTypeAndAccountActivityImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public ChooseTypeAndAccountActivityImpl provideNewInstance() {
      // Never returns the shared object.
      return new ChooseTypeAndAccountActivityImpl();
  }
}
