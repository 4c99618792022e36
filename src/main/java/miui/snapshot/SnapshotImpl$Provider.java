/*
 * Returns one shared SnapshotImpl or a new one per call to MiuiStubRegistry; the shared one is
 * built when the nested SINGLETON class first initializes.
 */
package miui.snapshot;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides SnapshotImpl instances to MiuiStubRegistry, registered under "android.memory.MiuiSnapshotStub".
 */
public final class SnapshotImpl$Provider implements MiuiStubRegistry.ImplProvider<SnapshotImpl> {
  public static final class SINGLETON {
      public static final SnapshotImpl INSTANCE = new SnapshotImpl();
  }

  @Override
  public SnapshotImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public SnapshotImpl provideNewInstance() {
      return new SnapshotImpl();
  }
}
