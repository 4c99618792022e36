/*
 * Hands out BoundsCompat either as the one shared instance or as a new object on each call.
 */
package android.app.servertransaction;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides BoundsCompat instances to MiuiStubRegistry, registered under "android.app.servertransaction.BoundsCompatStub".
 */
public final class BoundsCompat$Provider implements MiuiStubRegistry.ImplProvider<BoundsCompat> {
  /**
   * The shared object is built lazily, once, on the first read of INSTANCE.
   */
  public static final class SINGLETON {
      public static final BoundsCompat INSTANCE = new BoundsCompat();
  }

  @Override
  public BoundsCompat provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public BoundsCompat provideNewInstance() {
      return new BoundsCompat();
  }
}
