/*
 * Hands out AccountManagerImpl either as one object shared by every caller or as a new object per
 * request.
 */
package android.accounts;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides AccountManagerImpl instances to MiuiStubRegistry, registered under "android.accounts.AccountManagerStub".
 */
public final class AccountManagerImpl$Provider implements MiuiStubRegistry.ImplProvider<AccountManagerImpl> {
  /**
   * Lazy holder: the shared instance is built only when INSTANCE is first read, and only once.
   */
  public static final class SINGLETON {
      public static final AccountManagerImpl INSTANCE = new AccountManagerImpl();
  }

  @Override
  public AccountManagerImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public AccountManagerImpl provideNewInstance() {
      return new AccountManagerImpl();
  }
}
