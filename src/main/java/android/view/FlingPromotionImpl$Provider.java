/*
 * Supplies FlingPromotionImpl as a single shared object, created lazily, or as a new object on
 * each call.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides FlingPromotionImpl instances to MiuiStubRegistry, registered under "android.view.FlingPromotionStub".
 */
public final class FlingPromotionImpl$Provider implements MiuiStubRegistry.ImplProvider<FlingPromotionImpl> {
  /**
   * The JVM runs this class's initialization once, on first read of INSTANCE.
   */
  public static final class SINGLETON {
      public static final FlingPromotionImpl INSTANCE = new FlingPromotionImpl();
  }

  @Override
  public FlingPromotionImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public FlingPromotionImpl provideNewInstance() {
      return new FlingPromotionImpl();
  }
}
