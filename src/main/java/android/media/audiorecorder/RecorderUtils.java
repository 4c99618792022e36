/*
 * Detects the chip platform from the ro.boot.hardware system property and keeps the recording
 * parameters in static fields, so every instance shares one platform, format and init flag.
 * isVoiceEnhanceSupport reads mPlatform, so the result of getPlatAudioRecorder must be stored
 * there before any support check. Status codes use -1 for failure and 1 for success.
 */
package android.media.audiorecorder;

import android.media.audiorecorder.presenter.RecorderPlatManager;
import android.os.SystemProperties;
import android.util.Log;

import java.util.Set;

public class RecorderUtils {

    private static final String TAG = "RecorderUtils";
    public static final int FALSE = -1;
    public static final int TRUE = 1;
    public static final int NONE = 0;

    public static final int Qcom = 1;
    public static final int MTK = 2;
    public static final int XRING = 3;

    // 人声增强功能配置
    public static int mVoiceEnhance;

    // 平台信息：该变量用于表征不同的平台信息（参照：Qcom & MTK & XRING）
    public static int mPlatform = NONE;

    public static int mSampleRate;

    public static int mChannelConfig;

    public static int mAudioFormat;

    /**
     * Set true once sea audio starts successfully; init and release set it back to false.
     */
    public static boolean mInitmodelStatus = false;

    /**
     * Per instance, unlike the static fields; stays null until init picks a manager.
     */
    public RecorderPlatManager mPlatManager;

    /**
     * Matched exactly, so a hardware name missing from this set falls through to NONE.
     */
    private static final Set<String> MTK_DEVICES = Set.of("mt6989", "mt6991",
            "mt6899", "mt6897", "mt6985", "mt8799"); // 天玑平台机型

    public static String getProductDevice() {
        return SystemProperties.get("ro.boot.hardware", "");
    }

    public static int getPlatAudioRecorder() {
        String product = getProductDevice();
        if ("qcom".equals(product)) {
            // 高通平台机型
            return Qcom;
        } else if (MTK_DEVICES.contains(product)) {
            // 联发科平台机型
            return MTK;
        } else if ("O1_asic".equals(product)) {
            // XRING平台机型
            return XRING;
        }  else {
            // NONE makes isVoiceEnhanceSupport return false.
            return NONE;
        }
    }

    // Method to check if voice enhancement features are supported
    public boolean isVoiceEnhanceSupport() {
        // Support platforms: Qcom or MTK or XRING
        if (mPlatform == Qcom || mPlatform == MTK || mPlatform == XRING) {
            Log.d(TAG, "isVoiceEnhanceSupport is true, platform is " + mPlatform);
            return true;
        }
        Log.e(TAG, "isVoiceEnhanceSupport is false");
        return false;
    }
}
