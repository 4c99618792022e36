/*
 * Registers providers for three stub interfaces into a map supplied by the stub registry, each
 * keyed by its fully qualified interface name; an existing entry with the same key is replaced.
 */
package android.accounts;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class ChooseTypeAndAccountActivityImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {

    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
        outProviders.put("android.accounts.AccountStub", new AccountImpl$Provider());
        outProviders.put("android.accounts.AccountManagerStub", new AccountManagerImpl$Provider());
        outProviders.put("android.accounts.ChooseTypeAndAccountActivityStub", new ChooseTypeAndAccountActivityImpl$Provider());
    }
}
