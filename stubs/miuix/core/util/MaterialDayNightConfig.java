package miuix.core.util;

import miuix.theme.token.MaterialDayNightToken;

/**
 * Stand-in for the vendor UI SDK's pair of material settings: one for the light (default) theme, one for the
 * dark theme.
 */
public class MaterialDayNightConfig {
    public final MaterialConfig defaultConfig;
    public final MaterialConfig darkConfig;

    private MaterialDayNightConfig(MaterialConfig defaultConfig, MaterialConfig darkConfig) {
        this.defaultConfig = defaultConfig;
        this.darkConfig = darkConfig;
    }

    public static MaterialDayNightConfig create(MaterialDayNightToken token) {
        return new MaterialDayNightConfig(MaterialConfig.create(token.lightToken), MaterialConfig.create(token.darkToken));
    }
}
