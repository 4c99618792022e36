/*
 * Hands out SystemSensorManagerImpl objects to the stub registry, either as one shared instance or
 * as a fresh object on each provideNewInstance call.
 */
package android.hardware;

import com.miui.base.MiuiStubRegistry;

public final class SystemSensorManagerImpl$Provider implements MiuiStubRegistry.ImplProvider<SystemSensorManagerImpl> {
  @Override
  public SystemSensorManagerImpl provideSingleton() {
    return SINGLETON.INSTANCE;
  }

  @Override
  public SystemSensorManagerImpl provideNewInstance() {
    return new SystemSensorManagerImpl();
  }

  /**
   * Holder class: Java initializes it on first access to INSTANCE, so the shared instance is
   * created lazily and only once.
   */
  public static final class SINGLETON {
    public static final SystemSensorManagerImpl INSTANCE = new SystemSensorManagerImpl();
  }
}
