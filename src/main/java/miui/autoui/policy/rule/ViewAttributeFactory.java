/*
 * Turns a policy type string into a ViewAttribute. getAttribute picks the matching class by
 * comparing the string with each PolicyEnum type, and getAttributeAndSetPolicy then lets that
 * object parse the policy text and ranges.
 */
package miui.autoui.policy.rule;

import miui.thirdappadaptation.autoui.AutoUILogUtil;

/**
 *  根据策略类型用工厂模式创建对应的对象 e.g.BaseViewAttribute、ScaleViewAttribute.....
 */
public class ViewAttributeFactory {
    public static final String TAG = "ViewAttributeRule";

    // 创建指定类型的规则，并解析策略
    public static ViewAttribute getAttributeAndSetPolicy(String policyType, String policy, int[] ranges) {
        // getAttribute never returns null, so parsePolicy can be called without a check; an
        // unknown type is parsed by a plain BaseViewAttribute.
        ViewAttribute viewAttribute = getAttribute(policyType);
        viewAttribute.parsePolicy(policyType, policy, ranges);
        return viewAttribute;
    }

    /**
     * 工厂模式
     * @param policyType 策略实现类型
     * @return 当前对应策略
     */
    public static ViewAttribute getAttribute(String policyType) {
        // 默认创建 BaseViewAttribute
        ViewAttribute viewAttribute = new BaseViewAttribute();
        // equals is called on the enum's string, so a null policyType matches nothing and falls
        // through to the error log. Matching is case-sensitive, so "Padding" or "bilisize" are
        // unsupported.
        if (PolicyEnum.Padding.type.equals(policyType)) {
            viewAttribute = new PaddingViewAttribute();
        } else if (PolicyEnum.Scale.type.equals(policyType)) {
            viewAttribute = new ScaleViewAttribute();
        } else if (PolicyEnum.Size.type.equals(policyType)) {
            viewAttribute = new SizeViewAttribute();
        } else if (PolicyEnum.Column.type.equals(policyType)) {
            viewAttribute = new ColumnViewAttribute();
        } else if (PolicyEnum.Banner.type.equals(policyType)) {
            viewAttribute = new BannerViewAttribute();
        } else if (PolicyEnum.Margin.type.equals(policyType)) {
            viewAttribute = new MarginViewAttribute();
        } else if (PolicyEnum.Blur.type.equals(policyType)) {
            viewAttribute = new BlurViewAttribute();
        } else if (PolicyEnum.Visible.type.equals(policyType)) {
            viewAttribute = new VisibleViewAttribute();
        } else if (PolicyEnum.BiliSize.type.equals(policyType)){
            viewAttribute = new BiliSizeViewAttribute();
        } else if (PolicyEnum.Weight.type.equals(policyType)) {
            viewAttribute = new WeightViewAttribute();
        }else{
            // 如果policyType不匹配任何已知类型，记录一条错误日志
            AutoUILogUtil.e(TAG, "Unsupported policyType: " + policyType);
        }
        // The result is either the matched subclass or the BaseViewAttribute created at the start.
        return viewAttribute;
    }
}
