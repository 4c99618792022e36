/*
 * Supplies AccessibilityNodeInfoStubImpl objects to the stub registry. provideSingleton returns
 * one shared instance, created on first use by the nested holder class. provideNewInstance builds
 * a fresh one on each call.
 */
package android.view.accessibility;

import com.miui.base.MiuiStubRegistry;

public final class AccessibilityNodeInfoStubImpl$Provider implements MiuiStubRegistry.ImplProvider<AccessibilityNodeInfoStubImpl> {

    public static final class SINGLETON {
        public static final AccessibilityNodeInfoStubImpl INSTANCE = new AccessibilityNodeInfoStubImpl();
    }

    public AccessibilityNodeInfoStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    public AccessibilityNodeInfoStubImpl provideNewInstance() {
        return new AccessibilityNodeInfoStubImpl();
    }
}
