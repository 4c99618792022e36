/*
 * Gives out PackageParserImpl in two modes: the shared singleton, or a new object per request.
 */
package android.content.pm;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides PackageParserImpl instances to MiuiStubRegistry, registered under "android.content.pm.PackageParserStub".
 */
public final class PackageParserImpl$Provider implements MiuiStubRegistry.ImplProvider<PackageParserImpl> {
  /**
   * The JVM builds INSTANCE once, the first time it is read.
   */
  public static final class SINGLETON {
      public static final PackageParserImpl INSTANCE = new PackageParserImpl();
  }

  @Override
  public PackageParserImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public PackageParserImpl provideNewInstance() {
      return new PackageParserImpl();
  }
}
