/*
 * Supplies LockScreenLogStubImpl in two ways: the one object kept in the nested SINGLETON holder,
 * or a fresh instance from each provideNewInstance call.
 */
package android.widget;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides LockScreenLogStubImpl instances to MiuiStubRegistry, registered under "android.widget.LockScreenLogStub".
 */
public final class LockScreenLogStubImpl$Provider implements MiuiStubRegistry.ImplProvider<LockScreenLogStubImpl> {
  /**
   * INSTANCE is created only when this holder is first touched, inside provideSingleton.
   */
  public static final class SINGLETON {
      public static final LockScreenLogStubImpl INSTANCE = new LockScreenLogStubImpl();
  }

  @Override
  public LockScreenLogStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public LockScreenLogStubImpl provideNewInstance() {
      return new LockScreenLogStubImpl();
  }
}
