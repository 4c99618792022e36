/*
 * Gives the registry two ways to get a FlingAnimationStubImpl: provideSingleton returns one shared
 * object, and provideNewInstance returns a new, unshared one on each call.
 */
package android.widget;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides FlingAnimationStubImpl instances to MiuiStubRegistry, registered under "android.widget.FlingAnimationStub".
 */
public final class FlingAnimationStubImpl$Provider implements MiuiStubRegistry.ImplProvider<FlingAnimationStubImpl> {
  /**
   * This holder class is initialized on the first provideSingleton call, not when the provider
   * loads, so that is when INSTANCE is built.
   */
  public static final class SINGLETON {
      public static final FlingAnimationStubImpl INSTANCE = new FlingAnimationStubImpl();
  }

  @Override
  public FlingAnimationStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public FlingAnimationStubImpl provideNewInstance() {
      return new FlingAnimationStubImpl();
  }
}
