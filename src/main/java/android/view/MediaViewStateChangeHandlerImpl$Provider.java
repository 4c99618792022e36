/*
 * Serves MediaViewStateChangeHandlerImpl either as a single shared object, built the first time it
 * is asked for, or as a new object on every call.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides MediaViewStateChangeHandlerImpl instances to MiuiStubRegistry, registered under "android.view.MediaViewStateChangeHandlerStub".
 */
public final class MediaViewStateChangeHandlerImpl$Provider implements MiuiStubRegistry.ImplProvider<MediaViewStateChangeHandlerImpl> {
  public static final class SINGLETON {
      public static final MediaViewStateChangeHandlerImpl INSTANCE = new MediaViewStateChangeHandlerImpl();
  }

  @Override
  public MediaViewStateChangeHandlerImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * The result is never the shared SINGLETON.INSTANCE.
   */
  @Override
  public MediaViewStateChangeHandlerImpl provideNewInstance() {
      return new MediaViewStateChangeHandlerImpl();
  }
}
