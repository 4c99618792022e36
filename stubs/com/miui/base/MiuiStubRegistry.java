package com.miui.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the host framework's stub registry (part of the vendor's modified framework, which can't be had).
 * The host hands it the manifests that FrameworkManifestCollector lists; each manifest registers
 * "stub type name" -> provider, and the registry hands out the impl registered for a stub type.
 */
public final class MiuiStubRegistry {

    /** Hands out the impl of one stub: the shared instance or a new one. */
    public interface ImplProvider<T> {
        T provideSingleton();

        T provideNewInstance();
    }

    /** Registers the providers of one package under their stub type names. */
    public interface ImplProviderManifest {
        void collectImplProviders(Map<String, ImplProvider<?>> outProviders);
    }

    private static final Map<String, ImplProvider<?>> sProviders = new HashMap<>();

    private MiuiStubRegistry() {
    }

    /** Lets each manifest register its providers, as the host does at start. */
    public static void init(List<? extends ImplProviderManifest> manifests) {
        Map<String, ImplProvider<?>> providers = new HashMap<>();
        for (ImplProviderManifest manifest : manifests) {
            manifest.collectImplProviders(providers);
        }
        synchronized (sProviders) {
            sProviders.putAll(providers);
        }
    }

    /** The stub type names registered so far. */
    public static Set<String> registeredStubs() {
        synchronized (sProviders) {
            return Collections.unmodifiableSet(new java.util.TreeSet<>(sProviders.keySet()));
        }
    }

    private static ImplProvider<?> provider(Class<?> stubClass) {
        synchronized (sProviders) {
            return sProviders.get(stubClass.getName());
        }
    }

    /** The shared impl registered for the stub type, or null when none is. */
    public static <T> T get(Class<T> stubClass) {
        ImplProvider<?> provider = provider(stubClass);
        return provider == null ? null : stubClass.cast(provider.provideSingleton());
    }

    /** A new impl of the stub type, or null when none is registered. */
    public static <T> T newInstance(Class<T> stubClass) {
        ImplProvider<?> provider = provider(stubClass);
        return provider == null ? null : stubClass.cast(provider.provideNewInstance());
    }
}
