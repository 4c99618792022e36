/*
 * Supplies ChoreographerInjectorStubImpl in two modes: a shared object made on first use, or a new
 * object for each request.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ChoreographerInjectorStubImpl instances to MiuiStubRegistry, registered under "android.view.animation.ChoreographerInjectorStub".
 */
public final class ChoreographerInjectorStubImpl$Provider implements MiuiStubRegistry.ImplProvider<ChoreographerInjectorStubImpl> {
  /**
   * Its static field is set once, when INSTANCE is first read, so creation is lazy without
   * explicit locking.
   */
  public static final class SINGLETON {
      public static final ChoreographerInjectorStubImpl INSTANCE = new ChoreographerInjectorStubImpl();
  }

  @Override
  public ChoreographerInjectorStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public ChoreographerInjectorStubImpl provideNewInstance() {
      return new ChoreographerInjectorStubImpl();
  }
}
