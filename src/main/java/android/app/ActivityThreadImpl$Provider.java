/*
 * Gives out ActivityThreadImpl as one shared instance or as a new object on each request.
 */
package android.app;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ActivityThreadImpl instances to MiuiStubRegistry, registered under "android.app.ActivityThreadStub".
 */
public final class ActivityThreadImpl$Provider implements MiuiStubRegistry.ImplProvider<ActivityThreadImpl> {
  /**
   * Lazy holder: INSTANCE is built once, the first time this class is touched.
   */
  public static final class SINGLETON {
      public static final ActivityThreadImpl INSTANCE = new ActivityThreadImpl();
  }

  @Override
  public ActivityThreadImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public ActivityThreadImpl provideNewInstance() {
      return new ActivityThreadImpl();
  }
}
