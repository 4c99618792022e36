/*
 * Supplies the outer TransitionInfoStubImpl, while its nested MiuiChangeImpl has a provider of its
 * own; provideSingleton returns one held object and provideNewInstance a new one.
 */
package android.window;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides TransitionInfoStubImpl instances to MiuiStubRegistry, registered under "android.window.TransitionInfoStub".
 */
public final class TransitionInfoStubImpl$Provider implements MiuiStubRegistry.ImplProvider<TransitionInfoStubImpl> {
  /**
   * Initialized once, on the first provideSingleton call.
   */
  public static final class SINGLETON {
      public static final TransitionInfoStubImpl INSTANCE = new TransitionInfoStubImpl();
  }

  @Override
  public TransitionInfoStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public TransitionInfoStubImpl provideNewInstance() {
      return new TransitionInfoStubImpl();
  }
}
