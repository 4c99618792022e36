/*
 * Serves EditorStubImpl as one shared object built on first use or as a new object per call.
 */
package android.widget;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides EditorStubImpl instances to MiuiStubRegistry, registered under "android.widget.EditorStub".
 */
public final class EditorStubImpl$Provider implements MiuiStubRegistry.ImplProvider<EditorStubImpl> {
  public static final class SINGLETON {
      public static final EditorStubImpl INSTANCE = new EditorStubImpl();
  }

  @Override
  public EditorStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * The impl declares no fields, so this differs from the shared one only in identity.
   */
  @Override
  public EditorStubImpl provideNewInstance() {
      return new EditorStubImpl();
  }
}
