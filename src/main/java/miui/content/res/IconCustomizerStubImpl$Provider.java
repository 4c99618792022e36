/*
 * Gives MiuiStubRegistry a shared IconCustomizerStubImpl or a fresh one per call. The shared
 * instance lives in the nested SINGLETON holder, built once when the JVM first initializes that
 * class.
 */
package miui.content.res;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides IconCustomizerStubImpl instances to MiuiStubRegistry, registered under "miui.content.res.IconCustomizerStub".
 */
public final class IconCustomizerStubImpl$Provider implements MiuiStubRegistry.ImplProvider<IconCustomizerStubImpl> {
  public static final class SINGLETON {
      public static final IconCustomizerStubImpl INSTANCE = new IconCustomizerStubImpl();
  }

  @Override
  public IconCustomizerStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public IconCustomizerStubImpl provideNewInstance() {
      return new IconCustomizerStubImpl();
  }
}
