package miui.autoui.policy.rule;

import com.android.internal.util.ParseUtils;

/**
 * 软件适配配置数据模型。
 */
public class PackageRule extends BasePackageRule {

    /**
     * 手动适配的Activity名称。
     */
    public String mActivityRule;

    /**
     * 强制不适配的Activity规则。
     */
    public String mSkippedActivityRule;

    /**
     * 软件的版本号。
     */
    public String mVersionCode;

    /**
     * 是否跳过应用配置更改。
     */
    public String mSkippedAppConfigChange;

    /**
     * 构造函数。
     *
     * @param mPackageName             包名
     * @param mEnable                  是否自动适配
     * @param mActivityRule            手动适配Activity规则
     * @param mSkippedActivityRule     不适配Activity规则
     * @param mVersionCode             版本号
     * @param mOptimizeWebView         优化WebView
     * @param mSkippedAppConfigChange  是否跳过应用配置更改
     */
    public PackageRule(String mPackageName, String mEnable,
                       String mActivityRule, String mSkippedActivityRule,
                       String mVersionCode, String mOptimizeWebView,
                       String mSkippedAppConfigChange) {
        // Package name, enable flag and the WebView option are passed to BasePackageRule; the
        // other values are kept here. Every value is stored as the given string, with no parsing
        // or checks.
        super(mPackageName, mEnable, mOptimizeWebView);
        this.mActivityRule = mActivityRule;
        this.mSkippedActivityRule = mSkippedActivityRule;
        this.mVersionCode = mVersionCode;
        this.mSkippedAppConfigChange = mSkippedAppConfigChange;
    }

    /**
     * 是否跳过应用配置更改。
     *
     * @return 返回是否跳过应用配置更改的字符串。
     */
    public String getSkippedAppConfigChange() {
        // Returns the raw string. skippedAppConfigChange() gives the parsed boolean, which falls
        // back to false when the string does not parse.
        return mSkippedAppConfigChange;
    }

    /**
     * 获取手动适配Activity名称。
     *
     * @return 返回手动适配Activity名称的字符串。
     */
    public String getActivityRule() {
        return mActivityRule;
    }

    /**
     * 设置手动适配Activity名称。
     *
     * @param activityRule 要设置的手动适配Activity名称。
     */
    public void setActivityRule(String activityRule) {
        this.mActivityRule = activityRule;
    }

    /**
     * 获取强制不适配Activity名称。
     *
     * @return 返回强制不适配Activity名称的字符串。
     */
    public String getSkippedActivityRule() {
        return mSkippedActivityRule;
    }

    /**
     * 设置强制不适配Activity名称。
     *
     * @param skippedActivityRule 要设置的强制不适配Activity名称。
     */
    public void setSkippedActivityRule(String skippedActivityRule) {
        this.mSkippedActivityRule = skippedActivityRule;
    }

    /**
     * 获取版本号。
     *
     * @return 返回版本号的字符串。
     */
    public String getVersionCode() {
        // The version is held as a string; nothing here compares it numerically.
        return mVersionCode;
    }

    /**
     * 设置版本号。
     *
     * @param versionCode 要设置的版本号。
     */
    public void setVersionCode(String versionCode) {
        this.mVersionCode = versionCode;
    }

    /**
     * 是否跳过应用配置更改。
     *
     * @return 如果应用程序应跳过应用程序配置更改，则返回true；否则，返回false。
     */
    public boolean skippedAppConfigChange() {
        // 调用ParseUtils.parseBoolean()解析mSkippedAppConfigChange字符串是否为布尔值。如果解析失败，默认值为false。
        return ParseUtils.parseBoolean(mSkippedAppConfigChange, false);
    }
}
