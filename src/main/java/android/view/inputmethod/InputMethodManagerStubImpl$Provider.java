/*
 * Supplies InputMethodManagerStubImpl in two modes: a single shared object created lazily, or a
 * new object for each call.
 */
package android.view.inputmethod;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides InputMethodManagerStubImpl instances to MiuiStubRegistry, registered under "android.view.inputmethod.InputMethodManagerStub".
 */
public final class InputMethodManagerStubImpl$Provider implements MiuiStubRegistry.ImplProvider<InputMethodManagerStubImpl> {
  public static final class SINGLETON {
      public static final InputMethodManagerStubImpl INSTANCE = new InputMethodManagerStubImpl();
  }

  @Override
  public InputMethodManagerStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each result is distinct from SINGLETON.INSTANCE and from earlier results.
   */
  @Override
  public InputMethodManagerStubImpl provideNewInstance() {
      return new InputMethodManagerStubImpl();
  }
}
