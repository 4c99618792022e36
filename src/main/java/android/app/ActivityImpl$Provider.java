/*
 * Returns one shared ActivityImpl, or a new one on each call, as the registry asks.
 */
package android.app;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ActivityImpl instances to MiuiStubRegistry, registered under "android.app.ActivityStub".
 */
public final class ActivityImpl$Provider implements MiuiStubRegistry.ImplProvider<ActivityImpl> {
  /**
   * Holder class whose single INSTANCE is created the first time it is read.
   */
  public static final class SINGLETON {
      public static final ActivityImpl INSTANCE = new ActivityImpl();
  }

  @Override
  public ActivityImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public ActivityImpl provideNewInstance() {
      return new ActivityImpl();
  }
}
