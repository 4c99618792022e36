/*
 * Fills the registry's lookup map with one provider per stub interface, keyed by the interface's
 * fully qualified name, so a lookup by stub name yields the provider that builds its
 * implementation. The fourteen entries are plain puts, so a key already in the map is replaced.
 */
package android.widget;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class ToastStubImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
        outProviders.put("android.widget.PopupWindowStub", new PopupWindowStubImpl$Provider());
        outProviders.put("android.widget.OverScrollerSplineOverScrollerStub", new OverScrollerSplineOverScrollerStubImpl$Provider());
        outProviders.put("android.widget.AbsListViewStub", new AbsListViewStubImpl$Provider());
        outProviders.put("android.widget.LockScreenLogStub", new LockScreenLogStubImpl$Provider());
        outProviders.put("android.widget.EditorStub", new EditorStubImpl$Provider());
        outProviders.put("android.widget.TextViewOnReceiveContentListenerStub", new TextViewOnReceiveContentListenerStubImpl$Provider());
        outProviders.put("android.widget.ClipboardAlertDialogStub", new ClipboardAlertDialogStubImpl$Provider());
        outProviders.put("android.widget.FlingAnimationStub", new FlingAnimationStubImpl$Provider());
        // Lookups match on the key string, not on the provider's class name; here, in the next
        // line, and for CompoundButtonStub and AbsSeekBarStub, the provider class name lacks the
        // Stub part of its key.
        outProviders.put("android.widget.MeetingPowerPolicyStub", new MeetingPowerPolicyImpl$Provider());
        outProviders.put("android.widget.TextViewStub", new TextViewImpl$Provider());
        outProviders.put("android.widget.ToastStub", new ToastStubImpl$Provider());
        outProviders.put("android.widget.EditTextStub", new EditTextStubImpl$Provider());
        outProviders.put("android.widget.CompoundButtonStub", new CompoundButtonImpl$Provider());
        outProviders.put("android.widget.AbsSeekBarStub", new AbsSeekBarImpl$Provider());
    }
}
