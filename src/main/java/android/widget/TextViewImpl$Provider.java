/*
 * Gives two routes to a TextViewImpl: the shared holder instance or a newly constructed one.
 */
package android.widget;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides TextViewImpl instances to MiuiStubRegistry, registered under "android.widget.TextViewStub".
 */
public final class TextViewImpl$Provider implements MiuiStubRegistry.ImplProvider<TextViewImpl> {
  public static final class SINGLETON {
      /**
       * Built once, when SINGLETON is initialized by the first provideSingleton call.
       */
      public static final TextViewImpl INSTANCE = new TextViewImpl();
  }

  @Override
  public TextViewImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public TextViewImpl provideNewInstance() {
      return new TextViewImpl();
  }
}
