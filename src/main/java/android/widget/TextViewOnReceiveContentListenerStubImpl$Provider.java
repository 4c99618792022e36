/*
 * Returns TextViewOnReceiveContentListenerStubImpl either as a single shared object, created
 * lazily through the nested SINGLETON holder, or as a new object on each provideNewInstance call.
 */
package android.widget;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides TextViewOnReceiveContentListenerStubImpl instances to MiuiStubRegistry, registered under "android.widget.TextViewOnReceiveContentListenerStub".
 */
public final class TextViewOnReceiveContentListenerStubImpl$Provider implements MiuiStubRegistry.ImplProvider<TextViewOnReceiveContentListenerStubImpl> {
  public static final class SINGLETON {
      public static final TextViewOnReceiveContentListenerStubImpl INSTANCE = new TextViewOnReceiveContentListenerStubImpl();
  }

  @Override
  public TextViewOnReceiveContentListenerStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public TextViewOnReceiveContentListenerStubImpl provideNewInstance() {
      // This result is not cached: each call yields a distinct object, separate from
      // SINGLETON.INSTANCE.
      return new TextViewOnReceiveContentListenerStubImpl();
  }
}
