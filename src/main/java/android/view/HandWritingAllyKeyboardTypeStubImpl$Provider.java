/*
 * Supplies HandWritingAllyKeyboardTypeStubImpl through two factory methods, one returning a single
 * shared object and the other a new object each time.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides HandWritingAllyKeyboardTypeStubImpl instances to MiuiStubRegistry, registered under "android.view.HandWritingAllyKeyboardTypeStub".
 */
public final class HandWritingAllyKeyboardTypeStubImpl$Provider implements MiuiStubRegistry.ImplProvider<HandWritingAllyKeyboardTypeStubImpl> {
  /**
   * The JVM initializes this holder once, on first read of INSTANCE, so the shared object is built
   * lazily.
   */
  public static final class SINGLETON {
      public static final HandWritingAllyKeyboardTypeStubImpl INSTANCE = new HandWritingAllyKeyboardTypeStubImpl();
  }

  @Override
  public HandWritingAllyKeyboardTypeStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public HandWritingAllyKeyboardTypeStubImpl provideNewInstance() {
      return new HandWritingAllyKeyboardTypeStubImpl();
  }
}
