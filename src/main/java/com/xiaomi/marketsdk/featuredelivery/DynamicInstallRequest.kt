/*
 * Holds the module names and locales for a dynamic install request, built only through Builder.
 * The constructor copies the builder's lists, so later builder changes never reach requests that
 * were already built.
 */
package com.xiaomi.marketsdk.featuredelivery

import java.util.ArrayList
import java.util.Locale

class DynamicInstallRequest private constructor(
        builder: Builder
) {
        val moduleNames: List<String> = ArrayList<String>(builder.moduleNames)
        val languages: List<Locale> =
            ArrayList<Locale>(builder.languages)

        companion object {
                @JvmStatic
                fun newBuilder(): Builder {
                        return Builder()
                }
        }

        class Builder {
                val moduleNames: MutableList<String> = ArrayList()
                val languages: MutableList<Locale> = ArrayList()

                /**
                 * Returns the same builder for chaining; duplicate names are kept in the order
                 * they were added.
                 */
                fun addModule(moduleName: String): Builder {
                        moduleNames.add(moduleName)
                        return this
                }

                /**
                 * Each call takes a new snapshot, so one builder can produce several independent
                 * requests.
                 */
                fun build(): DynamicInstallRequest {
                        return DynamicInstallRequest(this)
                }
        }
}
