/*
 * Wraps two static PetClusterManager conversions that turn a Bundle into a list of pet features or
 * stock update info. Any exception is logged as a warning with its message and replaced by an
 * empty list. Callers therefore can't tell a failed conversion from a genuinely empty result.
 */
package com.miui.gallery.search.utils

import android.os.Bundle
import com.miui.gallery.util.logger.DefaultLogger
import com.xiaomi.aicr.pet.PetClusterManager
import com.xiaomi.aicr.pet.PetFeature
import com.xiaomi.aicr.pet.PetStockUpdateInfo

class PetClusterManagerWrapper {
    companion object {
        fun processDataToFeatures(bundle: Bundle): List<PetFeature> {
            return try {
                PetClusterManager.processDataToFeatures(bundle)
            } catch (e: Exception) {
                DefaultLogger.w("PetClusterManagerWrapper", "processDataToFeatures exception ${e.message}")
                emptyList()
            }
        }

        fun processStockDataToFeatures(bundle: Bundle): List<PetStockUpdateInfo> {
            return try {
                PetClusterManager.processStockDataToFeatures(bundle)
            } catch (e: Exception) {
                DefaultLogger.w("PetClusterManagerWrapper", "processStockDataToFeatures exception ${e.message}")
                emptyList()
            }
        }
    }
}
