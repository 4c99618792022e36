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
}
