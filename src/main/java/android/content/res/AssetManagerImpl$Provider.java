/*
 * Hands out AssetManagerImpl two ways: one shared object, or a new object on each call.
 */
package android.content.res;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides AssetManagerImpl instances to MiuiStubRegistry, registered under "android.content.res.AssetManagerStub".
 */
public final class AssetManagerImpl$Provider implements MiuiStubRegistry.ImplProvider<AssetManagerImpl> {
  /**
   * Holder class: Java initializes it once, on first use, so INSTANCE is built a single time and
   * only when first asked for.
   */
  public static final class SINGLETON {
      public static final AssetManagerImpl INSTANCE = new AssetManagerImpl();
  }

  @Override
  public AssetManagerImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public AssetManagerImpl provideNewInstance() {
      return new AssetManagerImpl();
  }
}
