/*
 * Provides DynamicInstallManager instances through a static create call, which returns a new
 * DynamicInstallManagerImpl for the given Context each time.
 */
package com.xiaomi.marketsdk.featuredelivery

import android.content.Context
import e.DynamicInstallManagerImpl

class DynamicInstallManagerFactory {
        companion object {
                @JvmStatic
                fun create(
                    context: Context
                ): DynamicInstallManager {
                        return DynamicInstallManagerImpl(
                            context
                        )
                }
        }
}
