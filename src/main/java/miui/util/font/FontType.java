package miui.util.font;

/**
 * The font families that the font helpers tell apart (written from its callers, which the first commit lacks):
 * the system's variable font and the two MiType families, proportional and monospaced.
 */
public enum FontType {
    MIUI,
    MITYPE,
    MITYPE_MONO
}
