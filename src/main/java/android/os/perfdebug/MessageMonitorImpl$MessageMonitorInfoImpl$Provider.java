/*
 * Hands out the nested MessageMonitorImpl.MessageMonitorInfoImpl two ways: one shared object, or a
 * new object on each call.
 */
package android.os.perfdebug;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides MessageMonitorInfoImpl instances to MiuiStubRegistry, registered under "android.os.perfdebug.MessageMonitor$MessageMonitorInfo".
 */
public final class MessageMonitorImpl$MessageMonitorInfoImpl$Provider implements MiuiStubRegistry.ImplProvider<MessageMonitorImpl.MessageMonitorInfoImpl> {
  /**
   * It is built here with no enclosing MessageMonitorImpl, so MessageMonitorInfoImpl must be a
   * static nested class. Java initializes this holder once, on first use.
   */
  public static final class SINGLETON {
      public static final MessageMonitorImpl.MessageMonitorInfoImpl INSTANCE = new MessageMonitorImpl.MessageMonitorInfoImpl();
  }

  @Override
  public MessageMonitorImpl.MessageMonitorInfoImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public MessageMonitorImpl.MessageMonitorInfoImpl provideNewInstance() {
      // Each call builds a separate object, never INSTANCE.
      return new MessageMonitorImpl.MessageMonitorInfoImpl();
  }
}
