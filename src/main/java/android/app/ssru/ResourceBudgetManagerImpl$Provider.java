/*
 * Gives the registry ResourceBudgetManagerImpl in two modes: one object shared by all callers, or
 * a new object built on each request.
 */
package android.app.ssru;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ResourceBudgetManagerImpl instances to MiuiStubRegistry, registered under "android.app.ssru.ResourceBudgetManagerStub".
 */
public final class ResourceBudgetManagerImpl$Provider implements MiuiStubRegistry.ImplProvider<ResourceBudgetManagerImpl> {
  /**
   * Holder class: the JVM creates INSTANCE once, the first time it is read.
   */
  public static final class SINGLETON {
      public static final ResourceBudgetManagerImpl INSTANCE = new ResourceBudgetManagerImpl();
  }

  @Override
  public ResourceBudgetManagerImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public ResourceBudgetManagerImpl provideNewInstance() {
      return new ResourceBudgetManagerImpl();
  }
}
