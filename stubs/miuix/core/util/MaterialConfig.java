package miuix.core.util;

import miuix.theme.token.MaterialToken;

/**
 * Stand-in for the vendor UI SDK's material settings of one theme: the token that describes them.
 */
public class MaterialConfig {
    public final MaterialToken token;

    private MaterialConfig(MaterialToken token) {
        this.token = token;
    }

    public static MaterialConfig create(MaterialToken token) {
        return token == null ? null : new MaterialConfig(token);
    }

    /** The blur of the material: its radius, -1 where the token names none (the caller's default). */
    public BlurConfig getBlurConfig() {
        return token == null ? null : new BlurConfig(token.blur != null && token.blur.length > 0 ? token.blur[0] : -1);
    }

    public static class BlurConfig {
        public final int blurRadius;

        public BlurConfig(int blurRadius) {
            this.blurRadius = blurRadius;
        }
    }
}
