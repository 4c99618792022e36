/*
 * Fills the registry's map with providers for eleven stub interfaces from the perfdebug, perf, os
 * and jank packages, each keyed by the interface's fully qualified name. A nested interface is
 * keyed with a dollar sign, as in the MessageMonitorInfo entry, rather than with the dotted source
 * form. Putting a key that is already present replaces the earlier provider, so order matters only
 * when keys repeat, and none repeat here.
 */
package com.android.internal.jank;

import android.os.BinderProxyExtStubImpl$Provider;
import android.os.perfdebug.InputEventMonitorImpl$Provider;
import android.os.perfdebug.MessageMonitorImpl$MessageMonitorInfoImpl$Provider;
import android.os.perfdebug.MessageMonitorImpl$Provider;
import android.os.perfdebug.PerfDebugMonitorImpl$Provider;
import android.os.perfdebug.ViewMonitorImpl$Provider;
import android.os.perfdebug.ViewRootMonitorImpl$Provider;
import android.perf.PerfMTKStubImpl$Provider;
import android.perf.PerfStubImpl$Provider;
import android.perf.PerfXRStubImpl$Provider;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class JankMonitorImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
    @Override // com.miui.base.MiuiStubRegistry.ImplProviderManifest
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
        outProviders.put("android.os.perfdebug.InputEventMonitor", new InputEventMonitorImpl$Provider());
        outProviders.put("android.os.perfdebug.PerfDebugMonitor", new PerfDebugMonitorImpl$Provider());
        outProviders.put("android.perf.PerfStub", new PerfStubImpl$Provider());
        outProviders.put("android.os.perfdebug.MessageMonitor", new MessageMonitorImpl$Provider());
        outProviders.put("android.os.perfdebug.ViewRootMonitor", new ViewRootMonitorImpl$Provider());
        outProviders.put("android.os.BinderProxyExtStub", new BinderProxyExtStubImpl$Provider());
        // Both the key and the provider class use dollar-separated nested names, which keeps this
        // entry distinct from the plain MessageMonitor key above.
        outProviders.put("android.os.perfdebug.MessageMonitor$MessageMonitorInfo", new MessageMonitorImpl$MessageMonitorInfoImpl$Provider());
        outProviders.put("android.perf.PerfMTKStub", new PerfMTKStubImpl$Provider());
        outProviders.put("android.perf.PerfXRStub", new PerfXRStubImpl$Provider());
        outProviders.put("com.android.internal.jank.JankMonitorStub", new JankMonitorImpl$Provider());
        outProviders.put("android.os.perfdebug.ViewMonitor", new ViewMonitorImpl$Provider());
    }
}
