/*
 * Supplies SmartArtManagerImpl objects: provideSingleton returns one shared instance, which the
 * JVM creates when the SINGLETON holder class is first used, and provideNewInstance builds a
 * separate object with its own state on each call.
 */
package android.app;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides SmartArtManagerImpl instances to MiuiStubRegistry.
 */
public final class SmartArtManagerImpl$Provider implements MiuiStubRegistry.ImplProvider<SmartArtManagerImpl> {
  public static final class SINGLETON {
      public static final SmartArtManagerImpl INSTANCE = new SmartArtManagerImpl();
  }

  @Override
  public SmartArtManagerImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public SmartArtManagerImpl provideNewInstance() {
      return new SmartArtManagerImpl();
  }
}
