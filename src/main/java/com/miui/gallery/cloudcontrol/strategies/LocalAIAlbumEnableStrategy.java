/*
 * Decides whether local AI search is allowed: always on domestic builds, and by the cloud
 * enableAISearch value on international ones.
 */
package com.miui.gallery.cloudcontrol.strategies;

import com.google.gson.annotations.SerializedName;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.logger.DefaultLogger;

public class LocalAIAlbumEnableStrategy extends BaseStrategy {
    @SerializedName("enableGrayRules")
    private int mCloudGrayRate;
    @SerializedName("enableAISearch")
    private int mCloudAISearchEnable;

    /**
     * For example, an international build with enableAISearch absent (read as 0) or set to 2 gets
     * true; only the value 1 gives false.
     */
    public boolean isAllowedLocalAISearch() {
        if (!BaseBuildUtil.isInternational()) {
            return true;
        }
        //国际版本在 enableAISearch 不为 1 时才开放
        if (mCloudAISearchEnable != 1) {
            DefaultLogger.d("LocalAIAlbumEnableStrategy", "allowed AI Search.");
            return true;
        }
        DefaultLogger.w("LocalAIAlbumEnableStrategy", "Don't allowed AI Search.");
        return false;
    }
}
