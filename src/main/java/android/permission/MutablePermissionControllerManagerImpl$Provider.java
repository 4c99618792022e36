/*
 * Hands out MutablePermissionControllerManagerImpl two ways: one shared object, or a new object on
 * each call.
 */
package android.permission;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides MutablePermissionControllerManagerImpl instances to MiuiStubRegistry, registered under "android.permission.MutablePermissionControllerManagerStub".
 */
public final class MutablePermissionControllerManagerImpl$Provider implements MiuiStubRegistry.ImplProvider<MutablePermissionControllerManagerImpl> {
  /**
   * Holder class: Java initializes it once, on first use, so INSTANCE is built a single time, even
   * if several threads reach it together.
   */
  public static final class SINGLETON {
      public static final MutablePermissionControllerManagerImpl INSTANCE = new MutablePermissionControllerManagerImpl();
  }

  /**
   * Reading SINGLETON.INSTANCE here is what triggers that one-time build; until then no shared
   * object exists.
   */
  @Override
  public MutablePermissionControllerManagerImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public MutablePermissionControllerManagerImpl provideNewInstance() {
      return new MutablePermissionControllerManagerImpl();
  }
}
