/*
 * Supplies ResMonitorImpl to MiuiStubRegistry in two ways: provideSingleton gives one shared
 * instance, provideNewInstance a new one on each call.
 */
package miui.stability;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ResMonitorImpl instances to MiuiStubRegistry, registered under "miui.stability.ResMonitorStub".
 */
public final class ResMonitorImpl$Provider implements MiuiStubRegistry.ImplProvider<ResMonitorImpl> {
  /**
   * The JVM builds INSTANCE when this holder is first used, so the shared instance is made lazily
   * and once.
   */
  public static final class SINGLETON {
      public static final ResMonitorImpl INSTANCE = new ResMonitorImpl();
  }

  @Override
  public ResMonitorImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public ResMonitorImpl provideNewInstance() {
      return new ResMonitorImpl();
  }
}
