/*
 * Hands the registry ActivityThreadDebugImpl either as one object shared by all callers or as a
 * new object per call.
 */
package android.app;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ActivityThreadDebugImpl instances to MiuiStubRegistry, registered under "android.app.ActivityThreadDebugStub".
 */
public final class ActivityThreadDebugImpl$Provider implements MiuiStubRegistry.ImplProvider<ActivityThreadDebugImpl> {
  /**
   * The JVM runs this initializer once, when INSTANCE is first read, so creation waits until then.
   */
  public static final class SINGLETON {
      public static final ActivityThreadDebugImpl INSTANCE = new ActivityThreadDebugImpl();
  }

  @Override
  public ActivityThreadDebugImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public ActivityThreadDebugImpl provideNewInstance() {
      return new ActivityThreadDebugImpl();
  }
}
