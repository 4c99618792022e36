/*
 * Declares no methods; DynamicInstallManager.unregisterListener takes an instance of this type.
 */
package com.xiaomi.marketsdk.featuredelivery;

public interface DynamicInstallStateUpdatedListener {
}
