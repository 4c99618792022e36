/*
 * Supplies the nested ChoreographerInfoStubImpl as one lazily created shared object or as a new
 * object per call; as a static nested class it needs no TextureViewStubImpl to be built.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ChoreographerInfoStubImpl instances to MiuiStubRegistry, registered under "android.view.TextureViewStub$ChoreographerInfoStub".
 */
public final class TextureViewStubImpl$ChoreographerInfoStubImpl$Provider implements MiuiStubRegistry.ImplProvider<TextureViewStubImpl.ChoreographerInfoStubImpl> {
  public static final class SINGLETON {
      public static final TextureViewStubImpl.ChoreographerInfoStubImpl INSTANCE = new TextureViewStubImpl.ChoreographerInfoStubImpl();
  }

  @Override
  public TextureViewStubImpl.ChoreographerInfoStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * The class declares no fields, so new objects differ from the shared one only in identity.
   */
  @Override
  public TextureViewStubImpl.ChoreographerInfoStubImpl provideNewInstance() {
      return new TextureViewStubImpl.ChoreographerInfoStubImpl();
  }
}
