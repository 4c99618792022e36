/*
 * Serves BackFocusKeeperStubImpl either as one shared, lazily created object or as a new object
 * per call.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides BackFocusKeeperStubImpl instances to MiuiStubRegistry, registered under "android.view.BackFocusKeeperStub".
 */
public final class BackFocusKeeperStubImpl$Provider implements MiuiStubRegistry.ImplProvider<BackFocusKeeperStubImpl> {
  public static final class SINGLETON {
      public static final BackFocusKeeperStubImpl INSTANCE = new BackFocusKeeperStubImpl();
  }

  @Override
  public BackFocusKeeperStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds an object distinct from SINGLETON.INSTANCE and from every earlier result.
   */
  @Override
  public BackFocusKeeperStubImpl provideNewInstance() {
      return new BackFocusKeeperStubImpl();
  }
}
