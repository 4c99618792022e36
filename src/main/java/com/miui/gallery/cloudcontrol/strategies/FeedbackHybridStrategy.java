/*
 * Decides whether the hybrid feedback entry is enabled, using cloud flags, the device platform
 * type and, on international builds, the system language. isEnable combines the master flag with
 * isDisablePlatform and isSupportLanguage.
 */
package com.miui.gallery.cloudcontrol.strategies;

import com.google.gson.annotations.SerializedName;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.MiscUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FeedbackHybridStrategy extends BaseStrategy {

    @SerializedName("enable")
    private boolean mEnable;
    @SerializedName("disable_platforms")
    private List<Platform> mDisablePlatforms = new ArrayList<>();

    @SerializedName("global_enable")
    private boolean mGlobalEnable;

    @SerializedName("global_languages")
    private List<String> mGlobalLanguageList;

    public boolean isEnable() {
        if (!mEnable) {
            return false;
        }
        return !isDisablePlatform(MiscUtil.getPlatformType()) && isSupportLanguage(Locale.getDefault().getLanguage());
    }

    /**
     * The first entry whose platform_type equals the given type decides the answer by returning
     * its disable flag. A matching entry with disable false therefore ends the search, and no
     * match means not disabled.
     */
    public final boolean isDisablePlatform(String platform) {
        for (Platform disablePlatform : mDisablePlatforms) {
            if (disablePlatform.getPlatform().equals(platform)) {
                return disablePlatform.isDisable();
            }
        }
        return false;
    }

    /**
     * Domestic builds accept every language. International builds first need global_enable; then
     * an absent or empty list accepts all languages, and otherwise the language must be listed, so
     * the list ["en"] rejects "fr".
     */
    public final boolean isSupportLanguage(String language) {
        if (!BaseBuildUtil.isInternational()) {
            return true;
        }
        if (mGlobalEnable && !BaseMiscUtil.isValid(mGlobalLanguageList)){
            return true;
        }
        return mGlobalEnable && mGlobalLanguageList.contains(language);
    }

    public static class Platform {
        @SerializedName("platform_type")
        private String mPlatform;
        @SerializedName("disable")
        private boolean mDisable;

        private Platform() {
        }

        public String getPlatform() {
            return mPlatform;
        }

        public boolean isDisable() {
            return mDisable;
        }
    }
}
