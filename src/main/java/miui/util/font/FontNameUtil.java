/*
 * Reads, classifies and rewrites the family-name arrays attached to Typeface objects. getFontNames
 * and setFontNames move names in and out of a face through TypefaceReflectionHelper.
 * convertToMiproNames and toSysFontName translate between system sans-serif grade names and mipro
 * grade names, reading DEFAULT_NAME_MAP in both directions. getGradeIndex turns names into a grade
 * from 0 to 9 by position in GRADE_NAME_ARRAY. Family checks use isNameOf, a prefix match that
 * rejects dotted names, while grade checks use substring matching, so table order decides which
 * grade wins. The last three methods read and write a numeric version after the final '_'.
 */
package miui.util.font;

import android.graphics.Typeface;
import android.text.TextUtils;

import java.lang.reflect.Array;

public class FontNameUtil {
    static final char VERSION_SEPERATOR = '_';
    static final char GRADE_SEPERATOR = '-';
    static final String THIN = "thin";
    static final String EXTRALIGHT = "extralight";
    static final String LIGHT = "light";
    static final String DEMIBOLD = "demibold";
    static final String SEMIBOLD = "semibold";
    static final String MEDIUM = "medium";
    static final String BLACK = "black";
    static final String BOLD = "bold";
    static final String HEAVY = "heavy";
    static final String NORMAL = "normal";
    static final String REGULAR = "regular";
    static final String MIUI_BOLD = "miui-bold";
    public static final String DEFAULT_FAMILY = "sans-serif";
    public static final String MIPRO_FAMILY = "mipro";
    public static final String WEIGHT_STYLE_FONT_NAMES = "weight-style";
    public static final String MITYPE_FAMILY = "mitype";
    public static final String MITYPE_MONO_FAMILY = "mitype-mono";
    public static final String MIUI_FAMILY = "miui";
    public static final String MIPRO_REGULAR = MIPRO_FAMILY + GRADE_SEPERATOR + REGULAR;
    public static final String[] FONT_NAME_MIPRO_MEDIUM = new String[]{MIPRO_FAMILY + GRADE_SEPERATOR + MEDIUM};

    public static final String[] CREATE_FROM_FAMILIES = new String[]{"createFromFamilies"};
    public static final String SANS_SERIF_CONDENSED = DEFAULT_FAMILY + GRADE_SEPERATOR +"condensed";
    public static final String[] VARIATION_FONT_NAMES = {"variation-font"};
    public static final String[] FALLBACK_FONT = {"fallback-font"};
    public static final String[] DEFAULT_FONT_NAMES = {DEFAULT_FAMILY, "arial", "helvetica", "tahoma", "verdana"};
    public static final String[] FONT_NAME_DEFAULT = {"arial", "helvetica", "tahoma", "verdana"};
    public static final String PREFIX_THEME = "theme" + GRADE_SEPERATOR;
    public static final String THEME_VF_NAME = PREFIX_THEME + "var";/** theme-var **/
    private static final String TAG = "FontNameManager";

    /**
     * Pairs of (system fragment, mipro fragment): mapToMiproNames reads the even slots and returns
     * the odd partner, and mapToSysFontName does the reverse. Only black maps to a different word,
     * heavy.
     */
    private static final String[] DEFAULT_NAME_MAP = {
            THIN, THIN,
            LIGHT, LIGHT,
            MEDIUM, MEDIUM,
            BLACK, HEAVY,
    };

    /**
     * The index is the grade. Matching is by contains and starts at index 0, so extralight must
     * precede light and demibold or semibold must precede bold. Otherwise 'mipro-extralight' would
     * read as grade 2 and 'mipro-semibold' as 8.
     */
    private static final String[] GRADE_NAME_ARRAY = new String[]{
            THIN,
            EXTRALIGHT,
            LIGHT,
            NORMAL,// same as LIGHT
            REGULAR,
            MEDIUM,
            DEMIBOLD,
            SEMIBOLD,// same as DEMIBOLD
            BOLD,
            HEAVY,
    };

    /**
     * Holds one single-element name array per grade, in the same order, so index 5 holds
     * {"mipro-medium"}. The static block replaces every row of the [length][1] allocation.
     */
    private static final String[][] MIUI_VF_NAME = new String[GRADE_NAME_ARRAY.length][1];

    static {
        for (int i = 0; i < GRADE_NAME_ARRAY.length; ++i) {
            MIUI_VF_NAME[i] = new String[]{MIPRO_FAMILY + GRADE_SEPERATOR + GRADE_NAME_ARRAY[i]};
        }
    }

    public static final String[] MIUI_NAMES = {MIPRO_FAMILY, MIUI_FAMILY};

    private FontNameUtil() {
    }

    /**
     * Also true for mitype-mono and other longer names, because the test is by prefix.
     */
    public static boolean isMiuiFont(Typeface old) {
        String[] oldFonts = getFontNames(old);
        return isNameOf(oldFonts, MIPRO_FAMILY, MIUI_FAMILY, MITYPE_FAMILY);
    }

    public static String[] getWeightStyleNames(Typeface old) {
        return getWeightStyleNames(getFontNames(old));
    }

    /**
     * Add {@link #WEIGHT_STYLE_FONT_NAMES} to old names
     *
     * @param oldFontNames old font names
     * @return new font names
     */
    public static String[] getWeightStyleNames(String[] oldFontNames) {
        // Null or empty input still yields a one-name array holding just the marker.
        if (oldFontNames == null || oldFontNames.length == 0) {
            return new String[]{WEIGHT_STYLE_FONT_NAMES};
        }

        // Returns the same array, not a copy, so the marker is never added twice.
        if (isNameOf(oldFontNames, WEIGHT_STYLE_FONT_NAMES)) {
            return oldFontNames;
        }

        // Builds a new array one slot longer; for example {"mipro-light"} becomes {"mipro-light",
        // "weight-style"}, and the input is left as it was.
        String[] fontNames = new String[oldFontNames.length + 1];
        int index = 0;
        for (String name : oldFontNames) {
            fontNames[index++] = name;
        }
        fontNames[index] = WEIGHT_STYLE_FONT_NAMES;
        return fontNames;
    }

    /**
     * get font names from  Typeface
     *
     * @param oldTypeface Typeface
     * @return fontNames in Typeface
     */
    public static String[] getFontNames(Typeface oldTypeface) {
        String[] fontNames = TypefaceReflectionHelper.getFamilyName(oldTypeface);
        // Any name beginning with miui-bold replaces the whole list with the shared
        // FONT_NAME_MIPRO_MEDIUM array, so callers must not write into the result.
        if (isNameOf(fontNames, MIUI_BOLD)) {
            return FONT_NAME_MIPRO_MEDIUM;
        }
        // A null result from the helper becomes an empty array, so callers can iterate without a
        // null check.
        return fontNames == null ? new String[0] : fontNames;
    }

    /**
     * set font names from  Typeface
     *
     * @param newTypeface new Typeface
     * @param newNames    names to be set
     */
    public static void setFontNames(Typeface newTypeface, String[] newNames) {
        if (newTypeface != null) {
            TypefaceReflectionHelper.setFamilyName(newTypeface, newNames);
        }
    }

    /**
     * convert to Miui pro fonts
     *
     * @param oldTypeface Typeface
     * @return fontNames
     */
    public static String[] convertToMiproNames(Typeface oldTypeface) {
        String[] fontNames = getFontNames(oldTypeface);
        // Read before fontNames is replaced, so the marker can be restored at the end.
        boolean hasWeightName = isNameOf(fontNames, WEIGHT_STYLE_FONT_NAMES);
        // Checks run in order. Web default names or a lone weight-style marker become MIUI_NAMES,
        // and non-condensed sans-serif names and theme- names are mapped by grade. Anything else,
        // such as an existing mipro name, passes through unchanged.
        if (oldTypeface == null || fontNames == null || isNameOf(fontNames, FONT_NAME_DEFAULT) ||
                (fontNames.length == 1 && hasWeightName)) {
            fontNames = MIUI_NAMES;
        } else if (isNameOf(fontNames, DEFAULT_FAMILY) && !isNameOf(fontNames, SANS_SERIF_CONDENSED)) {
            fontNames = mapToMiproNames(fontNames);
        } else if (isNameOf(fontNames, PREFIX_THEME)) {
            fontNames = mapToMiproNames(fontNames);
        }

        // For example, {"sans-serif-light", "weight-style"} maps to {"mipro-light"} and then gets
        // the marker back.
        if (hasWeightName) {
            fontNames = getWeightStyleNames(fontNames);
        }
        return fontNames;
    }

    /**
     * The outer loop runs over the fragments, so the earliest fragment in DEFAULT_NAME_MAP wins
     * whatever the name order: 'sans-serif-black' gives {"mipro-heavy"}. When no fragment is
     * found, as for plain 'sans-serif', the shared MIUI_NAMES array is returned.
     */
    private static String[] mapToMiproNames(String[] oldFontNames) {
        if (oldFontNames != null) {
            for (int i = 0; i < DEFAULT_NAME_MAP.length; i = i + 2) {
                for (String fontName : oldFontNames) {
                    if (fontName.contains(DEFAULT_NAME_MAP[i])) {
                        return new String[]{MIPRO_FAMILY + GRADE_SEPERATOR + DEFAULT_NAME_MAP[i + 1]};
                    }
                }
            }
        }
        return MIUI_NAMES;
    }

    /**
     * convert mipro family names to system default font names, if not match, return the origin name
     *
     * @param fontName      font name
     * @param checkFamilies names to be check
     * @return fontName built in android
     */
    public static String toSysFontName(String fontName, String... checkFamilies) {
        // Names outside checkFamilies, or containing a dot, come back untouched; with no
        // checkFamilies, nothing matches.
        if (!isNameOf(fontName, checkFamilies)) {
            return fontName;
        }

        // The direct map runs first, then the custom grades, and the plain default family covers a
        // miss in both. So 'mipro-heavy' becomes 'sans-serif-black', 'mipro-semibold' becomes
        // 'sans-serif-medium' and 'mipro-regular' becomes 'sans-serif'.
        String newName = mapToSysFontName(fontName);
        if (TextUtils.isEmpty(newName)) {
            newName = customGradeToSysFontName(fontName);
        }

        return TextUtils.isEmpty(newName) ? DEFAULT_FAMILY : newName;
    }

    private static String mapToSysFontName(String fontName) {
        // Starts at 1 to test the mipro-side fragments, then returns the system partner one slot
        // earlier.
        for (int i = 1; i < DEFAULT_NAME_MAP.length; i = i + 2) {
            if (fontName.contains(DEFAULT_NAME_MAP[i])) {
                return DEFAULT_FAMILY + GRADE_SEPERATOR + DEFAULT_NAME_MAP[i-1];
            }
        }
        return "";
    }

    /**
     * Grades with no exact system name are rounded to a neighbour: normal to light, demibold and
     * semibold to medium, and bold to black. Demibold and semibold are tested before bold because
     * both contain it.
     */
    private static String customGradeToSysFontName(String fontName) {
        if (fontName.contains(EXTRALIGHT)) {
            return DEFAULT_FAMILY + GRADE_SEPERATOR + THIN;
        } else if (fontName.contains(NORMAL)) {
            return DEFAULT_FAMILY + GRADE_SEPERATOR + LIGHT;
        } else if (fontName.contains(DEMIBOLD) || fontName.contains(SEMIBOLD)) {
            return DEFAULT_FAMILY + GRADE_SEPERATOR + MEDIUM;
        } else if (fontName.contains(BOLD)) {
            return DEFAULT_FAMILY + GRADE_SEPERATOR + BLACK;
        }
        return "";
    }

    /**
     * get the index of the first check name contained in the face names; 4 if either array is empty,
     * and 4 for miui family names when isGradeName is set
     *
     * @param oldFaces check face names
     * @return matched index, or -1 if nothing matches
     */
    private static int getMatchedNameIndex(final String[] oldFaces, final String[] checkNames, boolean isGradeName) {
        if (oldFaces == null || oldFaces.length == 0 || checkNames == null || checkNames.length == 0) {
            return 4;
        }

        // Names are tried in order, and the first name containing any check entry decides; within
        // that name, the lowest check index wins.
        for (String name : oldFaces) {
            int index = getNameIndex(name, checkNames, false);
            if (index >= 0) {
                return index;
            }
        }

        // A known family with no grade word, such as plain 'mipro', counts as regular (4).
        if (isGradeName) {
            return isNameOf(oldFaces[0], MIPRO_FAMILY, MIUI_FAMILY, MITYPE_FAMILY, MITYPE_MONO_FAMILY, THEME_VF_NAME) ? 4 : -1;
        } else {
            return -1;
        }
    }

    /**
     * With entirely set, the name must equal an entry; otherwise containing it is enough. Returns
     * the first matching position, or -1.
     */
    public static int getNameIndex(String name, String[] checkNames, boolean entirely) {
        for (int i = 0; i < checkNames.length; i++) {
            if (entirely) {
                if (name.equals(checkNames[i])) {
                    return i;
                }
            } else {
                if (name.contains(checkNames[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * get font grade, if not match default name, set grade to regular (4); bold raises it one grade
     *
     * @param oldFaces check face names
     * @return grade，which should be between [0,9]
     */
    public static int getGradeIndex(final String[] oldFaces, final boolean bold) {
        // Names that match no grade also fall back to 4. For example, {"mipro-medium"} with bold
        // gives 5 + 1 = 6, while {"mipro-heavy"} with bold stays at 9, the top grade.
        int index = getMatchedNameIndex(oldFaces, GRADE_NAME_ARRAY, true);
        index = (index >= 0) ? index : 4;
        return (bold && index < GRADE_NAME_ARRAY.length - 1) ? index + 1 : index;
    }

    /**
     * whether any name starts with one of familyNames and contains no dot
     *
     * @param oldFaces    check face names
     * @param familyNames family name prefixes
     * @return true if a name matches, else false
     */
    public static boolean isNameOf(final String[] oldFaces, final String... familyNames) {
        // Null or empty arrays never match.
        if (oldFaces != null && oldFaces.length > 0) {
            for (String name : oldFaces) {
                if (isNameOf(name, familyNames)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * whether name starts with one of familyNames and contains no dot
     *
     * @param name        check name
     * @param familyNames family name prefixes
     * @return true if name matches, else false
     */
    public static boolean isNameOf(final String name, String... familyNames) {
        for (String familyName : familyNames) {
            // The prefix test lets 'mipro' accept 'mipro-light', but any name containing a '.' is
            // rejected whatever its prefix.
            if (name.startsWith(familyName) && name.indexOf('.') == -1) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVersionMatched(final String name, final int version) {
        // Only the text after the last '_' is read, and it must be all digits: 'mipro_3' matches
        // 3, while 'mipro' and 'mipro_v3' never match.
        final int index = name.lastIndexOf(VERSION_SEPERATOR);
        if (index >= 0) {
            String strVer = name.substring(index + 1);
            if (TextUtils.isDigitsOnly(strVer) && Integer.parseInt(strVer) == version) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    public static String setVersion(final String name, final int version) {
        String result = name;
        // Whatever follows the last '_' is dropped, digits or not, before the new version is
        // appended: 'mipro_2' with 5 gives 'mipro_5', and 'mipro' gives 'mipro_5'.
        final int index = name.lastIndexOf(VERSION_SEPERATOR);
        if (index >= 0) {
            result = name.substring(0, index);
        }
        return result + VERSION_SEPERATOR + version;

    }

    public static String getOriName(final String name, final String prefix) {
        int lastIdx = name.lastIndexOf(VERSION_SEPERATOR);
        if (lastIdx == -1) {
            lastIdx = name.length();
        }
        // Strips the prefix if present and the version suffix, so 'theme-var_2' with prefix
        // 'theme-' gives 'var'; with no '_', the name runs to its end.
        int firstIndex = name.startsWith(prefix) ? prefix.length() : 0;
        return name.substring(firstIndex, lastIdx);
    }
}
