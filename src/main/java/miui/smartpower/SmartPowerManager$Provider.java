/*
 * Gives MiuiStubRegistry a shared SmartPowerManager or a new one per call; the shared one is built
 * once, on first initialization of the nested SINGLETON class.
 */
package miui.smartpower;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides SmartPowerManager instances to MiuiStubRegistry, registered under "miui.smartpower.SmartPowerManagerStub".
 */
public final class SmartPowerManager$Provider implements MiuiStubRegistry.ImplProvider<SmartPowerManager> {
  public static final class SINGLETON {
      public static final SmartPowerManager INSTANCE = new SmartPowerManager();
  }

  @Override
  public SmartPowerManager provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public SmartPowerManager provideNewInstance() {
      return new SmartPowerManager();
  }
}
