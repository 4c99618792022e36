/*
 * Serves AbsListViewStubImpl as a shared object made on first use or as a new object per call.
 */
package android.widget;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides AbsListViewStubImpl instances to MiuiStubRegistry, registered under "android.widget.AbsListViewStub".
 */
public final class AbsListViewStubImpl$Provider implements MiuiStubRegistry.ImplProvider<AbsListViewStubImpl> {
  public static final class SINGLETON {
      public static final AbsListViewStubImpl INSTANCE = new AbsListViewStubImpl();
  }

  @Override
  public AbsListViewStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * The impl has no fields, so this differs from the shared object only in identity.
   */
  @Override
  public AbsListViewStubImpl provideNewInstance() {
      return new AbsListViewStubImpl();
  }
}
