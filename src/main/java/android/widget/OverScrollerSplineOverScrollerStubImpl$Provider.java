/*
 * Hands out OverScrollerSplineOverScrollerStubImpl objects in two modes: provideSingleton returns
 * the same object on every call, while provideNewInstance builds a separate one each time.
 */
package android.widget;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides OverScrollerSplineOverScrollerStubImpl instances to MiuiStubRegistry, registered under "android.widget.OverScrollerSplineOverScrollerStub".
 */
public final class OverScrollerSplineOverScrollerStubImpl$Provider implements MiuiStubRegistry.ImplProvider<OverScrollerSplineOverScrollerStubImpl> {
  /**
   * Java initializes this holder, and so INSTANCE, on first access, which is the first
   * provideSingleton call; class initialization runs only once.
   */
  public static final class SINGLETON {
      public static final OverScrollerSplineOverScrollerStubImpl INSTANCE = new OverScrollerSplineOverScrollerStubImpl();
  }

  @Override
  public OverScrollerSplineOverScrollerStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public OverScrollerSplineOverScrollerStubImpl provideNewInstance() {
      return new OverScrollerSplineOverScrollerStubImpl();
  }
}
