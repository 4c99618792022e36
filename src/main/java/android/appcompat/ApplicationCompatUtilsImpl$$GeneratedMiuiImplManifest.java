/*
 * Maps the ApplicationCompatUtilsStub name to an ApplicationCompatUtilsImpl provider in the
 * registry map it is given.
 */
package android.appcompat;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class ApplicationCompatUtilsImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> registry) {
        registry.put("android.appcompat.ApplicationCompatUtilsStub", new ApplicationCompatUtilsImpl$Provider());
    }
}
