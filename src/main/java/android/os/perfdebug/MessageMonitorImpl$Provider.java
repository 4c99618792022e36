/*
 * Hands out MessageMonitorImpl two ways: one shared object, or a new object on each call.
 */
package android.os.perfdebug;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides MessageMonitorImpl instances to MiuiStubRegistry, registered under "android.os.perfdebug.MessageMonitor".
 */
public final class MessageMonitorImpl$Provider implements MiuiStubRegistry.ImplProvider<MessageMonitorImpl> {
  /**
   * INSTANCE is built when this holder is first initialized, which Java does once, on the first
   * read of INSTANCE.
   */
  public static final class SINGLETON {
      public static final MessageMonitorImpl INSTANCE = new MessageMonitorImpl();
  }

  @Override
  public MessageMonitorImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public MessageMonitorImpl provideNewInstance() {
      return new MessageMonitorImpl();
  }
}
