/*
 * Returns to MiuiStubRegistry one shared MiuiDragDropStubImpl or a new one per call; the shared
 * one is made when the JVM first initializes the nested SINGLETON class.
 */
package miui.freedrag;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides MiuiDragDropStubImpl instances to MiuiStubRegistry, registered under "miui.freedrag.MiuiDragDropStub".
 */
public final class MiuiDragDropStubImpl$Provider implements MiuiStubRegistry.ImplProvider<MiuiDragDropStubImpl> {
  public static final class SINGLETON {
      public static final MiuiDragDropStubImpl INSTANCE = new MiuiDragDropStubImpl();
  }

  @Override
  public MiuiDragDropStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public MiuiDragDropStubImpl provideNewInstance() {
      return new MiuiDragDropStubImpl();
  }
}
