/*
 * Serves MiSightHelperImpl to the registry as a lazily built shared object or as a fresh object
 * per call.
 */
package android.window;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides MiSightHelperImpl instances to MiuiStubRegistry, registered under "android.window.MiSightHelperStub".
 */
public final class MiSightHelperImpl$Provider implements MiuiStubRegistry.ImplProvider<MiSightHelperImpl> {
  public static final class SINGLETON {
      public static final MiSightHelperImpl INSTANCE = new MiSightHelperImpl();
  }

  @Override
  public MiSightHelperImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public MiSightHelperImpl provideNewInstance() {
      // Each call returns a new object, and nothing here keeps a reference to it.
      return new MiSightHelperImpl();
  }
}
