/*
 * Supplies HandwritingInitiatorStubImpl either as a single shared object, created on first use, or
 * as a new object on every call.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides HandwritingInitiatorStubImpl instances to MiuiStubRegistry, registered under "android.view.HandwritingInitiatorStub".
 */
public final class HandwritingInitiatorStubImpl$Provider implements MiuiStubRegistry.ImplProvider<HandwritingInitiatorStubImpl> {
  /**
   * The JVM initializes this holder once, when INSTANCE is first read, so no explicit lock is
   * needed.
   */
  public static final class SINGLETON {
      public static final HandwritingInitiatorStubImpl INSTANCE = new HandwritingInitiatorStubImpl();
  }

  @Override
  public HandwritingInitiatorStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public HandwritingInitiatorStubImpl provideNewInstance() {
      return new HandwritingInitiatorStubImpl();
  }
}
