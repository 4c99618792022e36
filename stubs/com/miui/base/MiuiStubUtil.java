package com.miui.base;

/**
 * Stand-in for the host framework's stub helper (vendor framework): returns the shared impl that
 * MiuiStubRegistry holds for a stub type.
 */
public final class MiuiStubUtil {
    private MiuiStubUtil() {
    }

    public static <T> T getImpl(Class<T> stubClass) {
        return MiuiStubRegistry.get(stubClass);
    }
}
