/*
 * Hands out MutableTypefaceBuilderStubImpl two ways: one shared object, or a new object on each
 * call.
 */
package android.graphics;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides MutableTypefaceBuilderStubImpl instances to MiuiStubRegistry, registered under "android.graphics.MutableTypefaceBuilderStub".
 */
public final class MutableTypefaceBuilderStubImpl$Provider implements MiuiStubRegistry.ImplProvider<MutableTypefaceBuilderStubImpl> {
  /**
   * INSTANCE is built when this holder is first initialized, which Java does once, even if several
   * threads reach it together.
   */
  public static final class SINGLETON {
      public static final MutableTypefaceBuilderStubImpl INSTANCE = new MutableTypefaceBuilderStubImpl();
  }

  /**
   * Reading SINGLETON.INSTANCE here is what triggers that one-time build.
   */
  @Override
  public MutableTypefaceBuilderStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public MutableTypefaceBuilderStubImpl provideNewInstance() {
      return new MutableTypefaceBuilderStubImpl();
  }
}
