/*
 * Gives out TaskSnapshotHelperImpl in two modes: the shared singleton, or a new object built on
 * each request.
 */
package android.app;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides TaskSnapshotHelperImpl instances to MiuiStubRegistry, registered under "android.app.TaskSnapshotHelperStub".
 */
public final class TaskSnapshotHelperImpl$Provider implements MiuiStubRegistry.ImplProvider<TaskSnapshotHelperImpl> {
  /**
   * The JVM runs this initializer once, on the first read of INSTANCE.
   */
  public static final class SINGLETON {
      public static final TaskSnapshotHelperImpl INSTANCE = new TaskSnapshotHelperImpl();
  }

  @Override
  public TaskSnapshotHelperImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public TaskSnapshotHelperImpl provideNewInstance() {
      return new TaskSnapshotHelperImpl();
  }
}
