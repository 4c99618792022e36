/*
 * Supplies the nested TransitionInfoStubImpl.MiuiChangeImpl, not TransitionInfoStubImpl itself:
 * one shared object from the SINGLETON holder, or a new object on every provideNewInstance call.
 */
package android.window;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides MiuiChangeImpl instances to MiuiStubRegistry, registered under "android.window.TransitionInfoStub$MiuiChange".
 */
public final class TransitionInfoStubImpl$MiuiChangeImpl$Provider implements MiuiStubRegistry.ImplProvider<TransitionInfoStubImpl.MiuiChangeImpl> {
  /**
   * INSTANCE is constructed on first access, from provideSingleton.
   */
  public static final class SINGLETON {
      public static final TransitionInfoStubImpl.MiuiChangeImpl INSTANCE = new TransitionInfoStubImpl.MiuiChangeImpl();
  }

  @Override
  public TransitionInfoStubImpl.MiuiChangeImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public TransitionInfoStubImpl.MiuiChangeImpl provideNewInstance() {
      return new TransitionInfoStubImpl.MiuiChangeImpl();
  }
}
