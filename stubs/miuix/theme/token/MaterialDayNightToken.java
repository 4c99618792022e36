package miuix.theme.token;

/**
 * Stand-in for the vendor UI SDK's pair of material tokens for the light and the dark theme.
 */
public class MaterialDayNightToken {
    public final MaterialToken lightToken;
    public final MaterialToken darkToken;

    public MaterialDayNightToken(MaterialToken lightToken, MaterialToken darkToken) {
        this.lightToken = lightToken;
        this.darkToken = darkToken;
    }
}
