/*
 * Hands out AccessibilityShortcutStubImpl either as one shared instance or as a new object on each
 * call.
 */
package com.android.internal.accessibility;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides AccessibilityShortcutStubImpl instances to MiuiStubRegistry, registered under "com.android.internal.accessibility.AccessibilityShortcutStub".
 */
public final class AccessibilityShortcutStubImpl$Provider implements MiuiStubRegistry.ImplProvider<AccessibilityShortcutStubImpl> {
  /**
   * Holder class: the JVM builds INSTANCE once, at the first use of SINGLETON, such as the first
   * provideSingleton call.
   */
  public static final class SINGLETON {
      public static final AccessibilityShortcutStubImpl INSTANCE = new AccessibilityShortcutStubImpl();
  }

  @Override
  public AccessibilityShortcutStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public AccessibilityShortcutStubImpl provideNewInstance() {
      // Unlike provideSingleton, each call returns a distinct object.
      return new AccessibilityShortcutStubImpl();
  }
}
