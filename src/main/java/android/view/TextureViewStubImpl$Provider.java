/*
 * Serves TextureViewStubImpl as a shared object built on first use or as a new object per call.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides TextureViewStubImpl instances to MiuiStubRegistry, registered under "android.view.TextureViewStub".
 */
public final class TextureViewStubImpl$Provider implements MiuiStubRegistry.ImplProvider<TextureViewStubImpl> {
  /**
   * The JVM initializes this holder once, on first read of INSTANCE.
   */
  public static final class SINGLETON {
      public static final TextureViewStubImpl INSTANCE = new TextureViewStubImpl();
  }

  @Override
  public TextureViewStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public TextureViewStubImpl provideNewInstance() {
      return new TextureViewStubImpl();
  }
}
