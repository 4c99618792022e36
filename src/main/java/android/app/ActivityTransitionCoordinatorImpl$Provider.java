/*
 * Supplies ActivityTransitionCoordinatorImpl in two modes: the shared singleton, or a new object
 * built on each call.
 */
package android.app;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ActivityTransitionCoordinatorImpl instances to MiuiStubRegistry, registered under "android.app.ActivityTransitionCoordinatorStub".
 */
public final class ActivityTransitionCoordinatorImpl$Provider implements MiuiStubRegistry.ImplProvider<ActivityTransitionCoordinatorImpl> {
  /**
   * The JVM initializes this nested class once, on the first read of INSTANCE, so the shared
   * object is created only then.
   */
  public static final class SINGLETON {
      public static final ActivityTransitionCoordinatorImpl INSTANCE = new ActivityTransitionCoordinatorImpl();
  }

  @Override
  public ActivityTransitionCoordinatorImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public ActivityTransitionCoordinatorImpl provideNewInstance() {
      // Never returns the shared object.
      return new ActivityTransitionCoordinatorImpl();
  }
}
