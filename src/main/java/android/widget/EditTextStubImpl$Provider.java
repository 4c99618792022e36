/*
 * Serves EditTextStubImpl as one shared object made lazily or as a new object per call.
 */
package android.widget;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides EditTextStubImpl instances to MiuiStubRegistry, registered under "android.widget.EditTextStub".
 */
public final class EditTextStubImpl$Provider implements MiuiStubRegistry.ImplProvider<EditTextStubImpl> {
  /**
   * The JVM initializes this holder once, on first read of INSTANCE.
   */
  public static final class SINGLETON {
      public static final EditTextStubImpl INSTANCE = new EditTextStubImpl();
  }

  @Override
  public EditTextStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public EditTextStubImpl provideNewInstance() {
      return new EditTextStubImpl();
  }
}
