/*
 * Gives the registry two ways to get an AccountImpl: one shared instance, or a new object on each
 * call.
 */
package android.accounts;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides AccountImpl instances to MiuiStubRegistry, registered under "android.accounts.AccountStub".
 */
public final class AccountImpl$Provider implements MiuiStubRegistry.ImplProvider<AccountImpl> {
  /**
   * The JVM initializes this holder once, when INSTANCE is first read, so the shared object is
   * created lazily.
   */
  public static final class SINGLETON {
      public static final AccountImpl INSTANCE = new AccountImpl();
  }

  @Override
  public AccountImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public AccountImpl provideNewInstance() {
      return new AccountImpl();
  }
}
