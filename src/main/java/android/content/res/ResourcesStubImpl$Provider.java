/*
 * Hands out ResourcesStubImpl two ways: one shared object, or a new object on each call.
 */
package android.content.res;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ResourcesStubImpl instances to MiuiStubRegistry, registered under "android.content.res.ResourcesStub".
 */
public final class ResourcesStubImpl$Provider implements MiuiStubRegistry.ImplProvider<ResourcesStubImpl> {
  /**
   * INSTANCE is built when this holder is first initialized, which Java does once, on the first
   * read of INSTANCE.
   */
  public static final class SINGLETON {
      public static final ResourcesStubImpl INSTANCE = new ResourcesStubImpl();
  }

  @Override
  public ResourcesStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public ResourcesStubImpl provideNewInstance() {
      return new ResourcesStubImpl();
  }
}
