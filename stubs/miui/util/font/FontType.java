package miui.util.font;

/**
 * Stand-in for the vendor framework's system font families (vendor framework, which can't be had): the families
 * that the font code tells apart, the system font and the variable MiType font with its monospaced variant.
 */
public enum FontType {
    MIUI,
    MITYPE,
    MITYPE_MONO
}
