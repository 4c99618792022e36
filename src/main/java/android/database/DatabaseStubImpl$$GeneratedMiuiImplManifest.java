/*
 * Registers a provider under the DatabaseStub interface name, so the stub registry can find
 * DatabaseStubImpl through the collected map.
 */
package android.database;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class DatabaseStubImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> out) {
        out.put("android.database.DatabaseStub", new DatabaseStubImpl$Provider());
    }
}
