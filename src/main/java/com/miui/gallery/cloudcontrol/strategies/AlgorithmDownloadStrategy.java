/*
 * Decides, per algorithm, whether this device may download it, using a per-device gray bucket and
 * cloud rules, and exposes cloud thresholds that fall back to built-in defaults. sGrayRatio
 * derives a bucket from the device's OAID or Android ID. isAllowed compares that bucket with the
 * grayRate of the rule keyed by the algorithm id. Gson fills the rules map and the config from the
 * JSON shape shown below.
 */
package com.miui.gallery.cloudcontrol.strategies;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.LazyValue;
import com.miui.gallery.util.MiscUtil;
import com.miui.gallery.util.StaticContext;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.security.id.IdentifierManager;

import java.math.BigInteger;
import java.util.Map;
import java.util.Random;

/**
 * <pre>
 *  {
 *        "algorithmConfig": {
 *          "scene_tag_common_threshold": 0.3, //物品场景打标
 *          "scene_tag_pet_threshold": 0.5, //宠物场景打标
 *          "ocr_threshould": 0.45, //ocr提取算法
 *          "ai_preprocess_auto": 0.02, //自动精选阈值
 *          "ai_preprocess_manual": 0.02, //手动精选阈值
 *          "ai_clip_min_score": 0.364 // clip搜索检索词命中阈值
 *        },
 *        "algorithmGrayRules": {
 *          "256code": { //算法的id
 *              "grayRate": 3000, //0-10000区间
 *              "onlyCN": true,//国区的算法，国际不需要
 *          }
 *        }
 *      }
 * </pre>
 */
public class AlgorithmDownloadStrategy extends BaseStrategy {
    /**
     * Gives a per-device bucket in the range 1 to 9999, which isAllowed compares against rule
     * grayRate values in the range 0 to 10000.
     */
    public static final LazyValue<Void, Integer> sGrayRatio = new LazyValue<Void, Integer>() {
        @Override
        public Integer onInit(Void v) {
            String id = IdentifierManager.getOAID(StaticContext.sGetAndroidContext());
            if (TextUtils.isEmpty(id)) {
                id = MiscUtil.getAndroidId(StaticContext.sGetAndroidContext());
            }

            // This random value is kept when there is no id, or when the id does not parse as
            // hexadecimal, because the parse exception is swallowed.
            int identifier = new Random().nextInt(10000);
            if (!TextUtils.isEmpty(id)) {
                try {
                    identifier = Math.abs(new BigInteger(id, 16).intValue());
                } catch (Exception e) {
                }
            }
            // Math.max lifts a remainder of 0, and any negative value, to 1, so the bucket is
            // never 0. For example, identifier 25000 gives 5000, and identifier 30000 gives 0,
            // which becomes 1.
            return Math.max(1, identifier % 10000);
        }
    };

    @SerializedName("algorithmConfig")
    private AlgorithmConfig mAlgorithmConfig;

    @SerializedName("algorithmGrayRules")
    private Map<Long, AlgorithmGrayRule> mAlgorithmGrayRules;

    /**
     * When the cloud JSON has no config, a default AlgorithmConfig is created and kept, so callers
     * always get the field defaults below.
     */
    public AlgorithmConfig getAlgorithmConfig() {
        if (mAlgorithmConfig == null) {
            mAlgorithmConfig = new AlgorithmConfig();
        }
        return mAlgorithmConfig;
    }

    /**
     * Returns true only when rules exist, the algorithm id has a rule, the rule is not limited to
     * domestic builds while this is an international build, and the device bucket is at most
     * grayRate. For example, grayRate 3000 admits buckets 1 to 3000, and grayRate 0 admits none
     * because buckets start at 1.
     */
    public boolean isAllowed(long algorithmId) {
        if (!BaseMiscUtil.isValid(mAlgorithmGrayRules)) {
            DefaultLogger.w("AlgorithmDownloadStrategy", "rules is null. " + algorithmId);
            return false;
        }

        AlgorithmGrayRule rule = mAlgorithmGrayRules.get(algorithmId);
        if (rule != null) {
            if (rule.isOnlyCN && BaseBuildUtil.isInternational()) {
                DefaultLogger.w("AlgorithmDownloadStrategy", "The algorithm is not supported international, " + algorithmId);
                return false;
            }
            DefaultLogger.d("AlgorithmDownloadStrategy", " sGrayRatio:" + sGrayRatio + ", mGrayRate:" + rule.mGrayRate);
            if (sGrayRatio.get(null) <= rule.mGrayRate) {
                DefaultLogger.d("AlgorithmDownloadStrategy", "is allowed. " + algorithmId);
                return true;
            }
        }
        DefaultLogger.w("AlgorithmDownloadStrategy", "Don't matched rule, " + algorithmId);
        return false;
    }

    public static class AlgorithmGrayRule {
        @SerializedName("grayRate")
        private int mGrayRate;
        @SerializedName("onlyCN")
        private boolean isOnlyCN;

        private AlgorithmGrayRule() {
        }

        @Override
        public String toString() {
            return "AlgorithmGrayRule{" +
                    "mGrayRate=" + mGrayRate +
                    ", isOnlyCN=" + isOnlyCN +
                    '}';
        }
    }

    /**
     * Holds the thresholds the algorithms use. A key missing from the JSON keeps the initializer
     * value given here.
     */
    public static class AlgorithmConfig {
        @SerializedName("scene_tag_common_threshold")
        public float sceneTagCommonThreshould = 0.3f;
        @SerializedName("scene_tag_pet_threshold")
        public float sceneTagPetThreshould = 0.5f;
        @SerializedName("ocr_threshould")
        public float ocrThreshould = 0.45f;
        @SerializedName("ai_preprocess_auto")
        public float aiPreProcessAuto = 0.02f;
        @SerializedName("ai_preprocess_manual")
        public float aiPreProcessManual = 0.02f;
        @SerializedName("ai_clip_min_score")
        public float aiClipMinScore = 0.364f;
        @SerializedName("ai_clip_min_score_global")
        public float aiClipMinScoreGlobal = 0.22f;
    }
}
