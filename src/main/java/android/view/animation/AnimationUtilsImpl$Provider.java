/*
 * Serves AnimationUtilsImpl as one shared object built on first use or as a fresh object per call.
 */
package android.view.animation;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides AnimationUtilsImpl instances to MiuiStubRegistry, registered under "android.view.animation.AnimationUtilsStub".
 */
public final class AnimationUtilsImpl$Provider implements MiuiStubRegistry.ImplProvider<AnimationUtilsImpl> {
  /**
   * The JVM initializes this holder once, when INSTANCE is first read.
   */
  public static final class SINGLETON {
      public static final AnimationUtilsImpl INSTANCE = new AnimationUtilsImpl();
  }

  @Override
  public AnimationUtilsImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public AnimationUtilsImpl provideNewInstance() {
      return new AnimationUtilsImpl();
  }
}
