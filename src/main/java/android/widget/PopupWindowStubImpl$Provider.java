/*
 * provideSingleton returns one PopupWindowStubImpl shared across calls; provideNewInstance
 * constructs another for each caller.
 */
package android.widget;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides PopupWindowStubImpl instances to MiuiStubRegistry, registered under "android.widget.PopupWindowStub".
 */
public final class PopupWindowStubImpl$Provider implements MiuiStubRegistry.ImplProvider<PopupWindowStubImpl> {
  /**
   * The holder delays building the shared object until provideSingleton first reads INSTANCE;
   * class initialization runs once, so it is built once.
   */
  public static final class SINGLETON {
      public static final PopupWindowStubImpl INSTANCE = new PopupWindowStubImpl();
  }

  @Override
  public PopupWindowStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public PopupWindowStubImpl provideNewInstance() {
      return new PopupWindowStubImpl();
  }
}
