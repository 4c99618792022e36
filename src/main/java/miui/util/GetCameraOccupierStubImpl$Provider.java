/*
 * Hands GetCameraOccupierStubImpl to MiuiStubRegistry. provideSingleton always returns the
 * holder's single instance, and provideNewInstance constructs an unshared one on every call.
 */
package miui.util;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides GetCameraOccupierStubImpl instances to MiuiStubRegistry, registered under "miui.utils.GetCameraOccupierStub".
 */
public final class GetCameraOccupierStubImpl$Provider implements MiuiStubRegistry.ImplProvider<GetCameraOccupierStubImpl> {
  /**
   * The holder's class initialization makes INSTANCE once, the first time provideSingleton reads
   * it.
   */
  public static final class SINGLETON {
      public static final GetCameraOccupierStubImpl INSTANCE = new GetCameraOccupierStubImpl();
  }

  @Override
  public GetCameraOccupierStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public GetCameraOccupierStubImpl provideNewInstance() {
      return new GetCameraOccupierStubImpl();
  }
}
