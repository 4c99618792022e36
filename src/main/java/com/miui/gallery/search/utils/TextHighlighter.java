/*
 * Colors case-insensitive keyword matches in a string, and gives search recommendation cards a
 * frosted blur material with a shadow. highlightText works alone: it searches the whole text
 * literally for each map key and gives every hit its own color span. enableHyperMaterial checks
 * the feature flag and OS version, builds matching light and dark material tokens and picks one by
 * night mode. It then passes that token to applyMaterial and adds a shadow from the three
 * dimensions read once at class load.
 */
package com.miui.gallery.search.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.miui.gallery.R;
import com.miui.gallery.util.DimensionUtils;
import com.miui.gallery.util.MiscUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import miuix.cardview.HyperCardView;
import miuix.core.util.HyperMaterialUtils;
import miuix.core.util.MaterialConfig;
import miuix.core.util.MaterialDayNightConfig;
import miuix.core.util.MiShadowUtils;
import miuix.core.util.MiuiBlurUtils;
import miuix.core.util.RomUtils;
import miuix.theme.token.ColorBlendToken;
import miuix.theme.token.MaterialDayNightToken;
import miuix.theme.token.MaterialToken;

public class TextHighlighter {
    /**
     * Shadow geometry is read once from dimension resources when the class loads, and every
     * enableHyperMaterial call shares it.
     */
    public static final float mShadowOffSetX;
    public static final float mShadowOffSetY;
    public static final float mShadowRadius;

    static {
        mShadowOffSetX =
                DimensionUtils.getDimension(R.dimen.search_recommendation_card_view_shadow_offset_x);
        mShadowOffSetY =
                DimensionUtils.getDimension(R.dimen.search_recommendation_card_view_shadow_offset_y);
        mShadowRadius =
                DimensionUtils.getDimension(R.dimen.search_recommendation_card_view_shadow_radius);
    }

    /**
     * 对文本中的关键词进行颜色高亮处理
     */
    public static SpannableString highlightText(
            String text, LinkedHashMap<String, Integer> colorMap) {
        // 创建 SpannableString 用于设置文本样式
        SpannableString spannable = new SpannableString(text);

        // 遍历每个关键词及其对应的颜色
        for (Map.Entry<String, Integer> entry : colorMap.entrySet()) {
            String keyword = entry.getKey();
            // Unboxing means a null color value in the map throws here, and a null keyword throws
            // at the isEmpty check below.
            int color = entry.getValue();

            // Without this check the quoted empty pattern would match a zero-length hit at every
            // index.
            if (keyword.isEmpty()) {
                continue; // 跳过空字符串
            }

            // 编译正则表达式，忽略大小写
            Pattern pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
            // Pattern.quote makes regex characters in the keyword literal, so "a.b" matches only
            // that text, and CASE_INSENSITIVE alone folds only ASCII letters. The matcher reads
            // the spannable itself, and adding spans never changes its characters.
            Matcher matcher = pattern.matcher(spannable);

            // 遍历所有匹配项并设置颜色
            while (matcher.find()) {
                // Example: the text "Beach beach" with keyword "beach" gives hits 0–5 and 6–11,
                // and each is colored separately. When hits from different entries overlap, both
                // spans stay, and map iteration order decides which one was added last.
                int start = matcher.start();
                int end = matcher.end();

                // 设置前景色span（文字颜色）
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of a hit uncolored.
                spannable.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannable;
    }

    public static void enableHyperMaterial(HyperCardView cardView, Context context) {
        // Leaves the card untouched when the material feature is off or the HyperOS version is
        // below 2.
        if (!HyperMaterialUtils.isFeatureEnable(context) || RomUtils.getHyperOsVersion() < 2) {
            return;
        }

        cardView.isApplyBlur();

        final float density = cardView.getResources().getDisplayMetrics().density;
        // The light and dark tokens differ only in mode name and color blend, and both use the
        // same builder and blur numbers.
        MaterialToken lightToken =
                new MaterialToken.Builder(
                                30,
                                "frosted-pured-regular",
                                "light")
                                .setColorBlend(ColorBlendToken.Pured_Regular_Light)
                                .setBlur(
                                        1,
                                        0,
                                        0,
                                        40
                                )
                                .build();
        MaterialToken darkToken =
                new MaterialToken.Builder(
                                30,
                                "frosted-pured-regular",
                                "dark")
                                .setColorBlend(ColorBlendToken.Pured_Regular_Dark)
                                .setBlur(
                                        1,
                                        0,
                                        0,
                                        40)
                                .build();
        final MaterialDayNightToken dayNightToken =
                new MaterialDayNightToken(lightToken, darkToken);
        // A null day-night config skips both the material and the shadow.
        MaterialDayNightConfig config = MaterialDayNightConfig.create(dayNightToken);
        if (config == null) {
            return;
        }
        MaterialConfig token = null;
        // Night mode picks darkConfig and otherwise defaultConfig; the shadow is applied only when
        // the chosen config is non-null.
        if (MiscUtil.isNightMode(context)) {
            token = config.darkConfig;
        } else {
            token = config.defaultConfig;
        }
        if (token != null) {
            applyMaterial(cardView, token, density);
            MiShadowUtils.setMiShadow(cardView,
                    context.getColor(R.color.search_recommendation_card_view_shadow_color),
                    mShadowOffSetX,
                    mShadowOffSetY, mShadowRadius);
        }
    }

    /**
     * A HyperCardView takes the config directly, while other views get a transparent background
     * and the generic material call; both paths then set the blur modes. density is used only in
     * the blur-radius branch.
     */
    public static void applyMaterial(View view, MaterialConfig config, float density) {
        if (view instanceof HyperCardView) {
            ((HyperCardView) view).setMaterial(config);
        } else {
            // The view must have a background, because a null one throws here.
            view.getBackground().setAlpha(0);
            HyperMaterialUtils.applyViewMaterial(view, config);
        }
        MiuiBlurUtils.setBackgroundBlurMode(view, 1);
        MiuiBlurUtils.setViewBlurMode(view, 1);
        // A blur radius of -1 in the config turns off the mix effect. When the config also carries
        // a token, it sets a radius of 70 scaled by density and rounded: density 2.75 gives 192.5
        // + 0.5, truncated to 193.
        if (config.getBlurConfig() != null && config.getBlurConfig().blurRadius == -1) {
            MiuiBlurUtils.setMixEffectEnabled(view, false);
            if (config.token != null) {
                MiuiBlurUtils.setBackgroundBlurRadius(
                        view, (int) (70F * density + 0.5));
            }
        }
    }
}
