/*
 * Supplies KeyboardShortcutInfoStubImpl in two modes: one shared object created lazily, or a new
 * object for each call.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides KeyboardShortcutInfoStubImpl instances to MiuiStubRegistry, registered under "android.view.KeyboardShortcutInfoStub".
 */
public final class KeyboardShortcutInfoStubImpl$Provider implements MiuiStubRegistry.ImplProvider<KeyboardShortcutInfoStubImpl> {
  public static final class SINGLETON {
      public static final KeyboardShortcutInfoStubImpl INSTANCE = new KeyboardShortcutInfoStubImpl();
  }

  @Override
  public KeyboardShortcutInfoStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * The impl declares no fields, so new objects differ from the shared one only in identity.
   */
  @Override
  public KeyboardShortcutInfoStubImpl provideNewInstance() {
      return new KeyboardShortcutInfoStubImpl();
  }
}
