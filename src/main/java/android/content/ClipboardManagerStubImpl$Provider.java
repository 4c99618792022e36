/*
 * Returns ClipboardManagerStubImpl as one object shared by all callers, or as a separate object on
 * each request.
 */
package android.content;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ClipboardManagerStubImpl instances to MiuiStubRegistry, registered under "android.content.ClipboardManagerStub".
 */
public final class ClipboardManagerStubImpl$Provider implements MiuiStubRegistry.ImplProvider<ClipboardManagerStubImpl> {
  /**
   * The JVM runs this initializer once, when INSTANCE is first read, so creation is lazy.
   */
  public static final class SINGLETON {
      public static final ClipboardManagerStubImpl INSTANCE = new ClipboardManagerStubImpl();
  }

  @Override
  public ClipboardManagerStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public ClipboardManagerStubImpl provideNewInstance() {
      return new ClipboardManagerStubImpl();
  }
}
