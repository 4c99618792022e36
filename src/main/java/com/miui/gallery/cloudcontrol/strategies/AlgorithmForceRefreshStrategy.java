/*
 * Decides whether a stored algorithm must be refreshed on this device, using cloud rules keyed by
 * algorithm id and a local done flag in GalleryPreferences. The done flag is only read here, never
 * set.
 */
package com.miui.gallery.cloudcontrol.strategies;

import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.List;
import java.util.Map;

/**
 * <pre>
 *     {
 *       "algorithmRefreshRules": {
 *         "256" : {
 *           "device" : ["cactus", "omega", "nuwa"] //机型 ，映射 Build.DEVICE， 当前设备需要重新刷新算法
 *         },
 *         "768": { //算法id
 *           "device": [] 为空表示全部设备都需要刷新
 *         }
 *       }
 *     }
 * </pre>
 */
public class AlgorithmForceRefreshStrategy extends BaseStrategy {
    private static final String TAG = "AlgorithmForceRefresh";
    @SerializedName("algorithmRefreshRules")
    private Map<Long, AlgorithmRefreshRule> mAlgorithmRefreshRules;

    /**
     * Runs its checks in order, and the first one that fails returns false: rules are present, a
     * rule exists for this id, and the refresh is not already marked done. After that, an empty or
     * missing device list means every device refreshes; otherwise Build.DEVICE must appear in the
     * list, so "nuwa" matches ["cactus", "omega", "nuwa"] exactly.
     */
    public boolean isNeedForceRefresh(long algorithmId) {
        if (!BaseMiscUtil.isValid(mAlgorithmRefreshRules)) {
            DefaultLogger.d(TAG, "rules is null. " + algorithmId);
            return false;
        }

        AlgorithmRefreshRule rule = mAlgorithmRefreshRules.get(algorithmId);
        if (rule == null) {
            DefaultLogger.d(TAG, "algorithmId not need refresh " + algorithmId);
            return false;
        }
        // The preference is keyed by the id narrowed to int.
        if (GalleryPreferences.Assistant.isAlgorithmForceRefreshDone((int) algorithmId)){
            DefaultLogger.d(TAG, "algorithmId %d not need refresh for already refresh done", algorithmId);
            return false;
        }
        if (!BaseMiscUtil.isValid(rule.mRefreshDeviceList)) {
            DefaultLogger.d(TAG, "all devices need refresh algorithmId " + algorithmId);
            return true;
        }
        boolean isInRefreshList = rule.mRefreshDeviceList.contains(Build.DEVICE);
        DefaultLogger.d(TAG, "%s need refresh algorithmId %d", Build.DEVICE, algorithmId);
        return isInRefreshList;
    }

    public static class AlgorithmRefreshRule {
        @SerializedName("device")
        private List<String> mRefreshDeviceList;

        private AlgorithmRefreshRule() {
        }
    }
}
