/*
 * Maps locales to per-script variable font files and orders those files into a fallback list. The
 * static initializer keeps only the files that exist on disk. It fills sLocaleFiles (locale to
 * file) and sLocaleList (the supported locales). getMiuiFontPathByLocale resolves a locale against
 * these, and getMiproFileList builds its ordered file list from them. sFileLang gives the language
 * tags for each file, and setTextOverlap stores, in shared static state, whether a locale list's
 * first locale maps to one of the sOverlapFiles.
 */
package miui.util.font;

import android.os.LocaleList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import miui.os.Build;

public class MultiLangHelper {
    private static final String MIUI_FONTS_FOLDER = "/product/fonts/";
    private static final String MIPRO_LATIN_FILE = "/product/fonts/MiSansLatinVF.ttf";
    private static final String MIPRO_FILE = "/system/fonts/MiSansVF.ttf";
    private static final String MIPRO_DEVANAGARI_FILE = "/product/fonts/MiSansDevanagariVF.ttf";
    private static final String MIPRO_ARABIC_FILE = "/product/fonts/MiSansArabicVF.ttf";
    private static final String MIPRO_TC_FILE = "/product/fonts/MiSansTCVF.ttf";
    private static final String MIPRO_LAO_FILE = "/product/fonts/MiSansLaoVF.ttf";
    private static final String MIPRO_THAI_FILE = "/product/fonts/MiSansThaiVF.ttf";
    private static final String MIPRO_KHMER_FILE = "/product/fonts/MiSansKhmerVF.ttf";
    private static final String MIPRO_MYANMAR_FILE = "/product/fonts/MiSansMyanmarVF.ttf";
    private static final String MIPRO_BENGALI_FILE = "/product/fonts/MiSansBengaliVF.ttf";
    private static final String MIPRO_GURMUKHI_FILE = "/product/fonts/MiSansGurmukhiVF.ttf";
    private static final String MIPRO_GUJARATI_FILE = "/product/fonts/MiSansGujaratiVF.ttf";
    private static final String MIPRO_ODIA_FILE = "/product/fonts/MiSansOdiaVF.ttf";
    private static final String MIPRO_TAMIL_FILE = "/product/fonts/MiSansTamilVF.ttf";
    private static final String MIPRO_TELUGU_FILE = "/product/fonts/MiSansTeluguVF.ttf";
    private static final String MIPRO_KANNADA_FILE = "/product/fonts/MiSansKannadaVF.ttf";
    private static final String MIPRO_MALAYALAM_FILE = "/product/fonts/MiSansMalayalamVF.ttf";
    private static final String MIPRO_TIBETAN_FILE = "/product/fonts/MiSansTibetanVF.ttf";

    // The language tag is IETF BCP 47 compliant.
    private static final Map<String, String[]> sFileLocales = new HashMap<String, String[]>() {{
       // Each file path is a key listing the tags it serves. A tag belongs under one file only,
       // since initMultiLangInfo lets whichever file it visits last win in sLocaleFiles.
       put(MIPRO_LATIN_FILE, new String[] {"az-AZ", "ms-MY", "bs-BA", "ca-ES", "cs-CZ", "da-DK",
           "de-DE", "et-EE", "en-AU", "en-IN", "en-GB", "en-US", "es-ES", "es-US", "eu-ES", "fr-FR", "gl-ES",
           "ha-NG", "hr-HR", "in-ID", "it-IT", "lv-LV", "lt-LT", "hu-HU", "mt-MT", "nl-NL", "nb-NO", "uz-UZ",
           "pl-PL", "pt-BR", "pt-PT", "ro-RO", "sq-AL", "sk-SK", "sl-SI", "fi-FI", "sv-SE", "vi-VN", "tr-TR",
           "el-GR", "be-BY", "bg-BG", "kk-KZ", "mk-MK", "ru-RU", "sr-RS", "uk-UA"});
       put(MIPRO_FILE, new String[] {"zh-CN"});
       put(MIPRO_DEVANAGARI_FILE, new String[] {"ne-IN", "ne-NP", "mr-IN", "hi-IN"});
       put(MIPRO_ARABIC_FILE, new String[] {"ug-CN", "ur-IN", "ur-IN-u-nu-latn", "ur-PK",
           "ur-PK-u-nu-arabext", "ar-EG", "ar-EG-u-nu-latn", "fa-IR", "fa-IR-u-nu-latn"});
       put(MIPRO_TC_FILE, new String[] {"zh-TW", "zh-HK"});
       put(MIPRO_LAO_FILE, new String[] {"lo-LA"});
       put(MIPRO_THAI_FILE, new String[] {"th-TH"});
       put(MIPRO_KHMER_FILE, new String[] {"km-KH"});
       put(MIPRO_MYANMAR_FILE, new String[] {"my-MM"});
       put(MIPRO_BENGALI_FILE, new String[] {"as-IN", "bn-IN", "bn-BD"});
       put(MIPRO_GURMUKHI_FILE, new String[] {"pa-IN"});
       put(MIPRO_GUJARATI_FILE, new String[] {"gu-IN"});
       put(MIPRO_ODIA_FILE, new String[] {"or-IN"});
       put(MIPRO_TAMIL_FILE, new String[] {"ta-IN"});
       put(MIPRO_TELUGU_FILE, new String[] {"te-IN"});
       put(MIPRO_KANNADA_FILE, new String[] {"kn-IN"});
       put(MIPRO_MALAYALAM_FILE, new String[] {"ml-IN"});
       put(MIPRO_TIBETAN_FILE, new String[] {"bo-CN"});
    }};

    /**
     * Holds entries only for locales whose font file existed when initMultiLangInfo ran.
     */
    private static Map<Locale, String> sLocaleFiles = new HashMap<Locale, String>();
    /**
     * Stays null until initMultiLangInfo finds at least one existing file, so callers must allow
     * for null.
     */
    private static LocaleList sLocaleList = null;

    static {
        initMultiLangInfo();
    }

    /**
     * getSupportedLocaleList reruns this only while sLocaleList is null, that is when no file
     * existed at the last run, so no locale is chained twice.
     */
    private static void initMultiLangInfo() {
        for (Map.Entry<String, String[]> entry : sFileLocales.entrySet()) {
            // Files absent on this device are skipped, so their locales fall through to the
            // defaults in getMiuiFontPathByLocale.
            if (!new File(entry.getKey()).exists()) {
                continue;
            }
            for (String localeStr : entry.getValue()) {
                sLocaleFiles.put(Locale.forLanguageTag(localeStr), entry.getKey());
            }
        }
        for (Locale locale : sLocaleFiles.keySet()) {
            // Each pass puts one locale in front of the list built so far, so the order follows
            // HashMap key iteration, not sFileLocales order.
            sLocaleList = new LocaleList(locale, sLocaleList);
        }
    }
    public static LocaleList getSupportedLocaleList() {
        if (sLocaleList == null) {
            initMultiLangInfo();
        }
        return sLocaleList;
    }

    /**
     * Shifts the entries before the first match one slot right and writes the file at index 0,
     * keeping the others in order: [A, B, C] with C becomes [C, A, B]. An absent file leaves the
     * list unchanged.
     */
    private static void moveFileToHead(List<String> files, String file) {
        for (int i = 0; i < files.size(); i++) {
            if (file.equals(files.get(i))) {
                for (int j = i; j > 0; j--) {
                    files.set(j, files.get(j - 1));
                }
                files.set(0, file);
                break;
            }
        }
    }

    public static List<String> getMiproFileList() {
        return getMiproFileList(FontSettings.getPreferredLocale());
    }

    /**
     * Each later move to the head wins, so the list begins with the locale's own file, then the
     * Latin file on international builds, then MIPRO_FILE. For example, an international build
     * with hi-IN starts with the Devanagari, Latin and MIPRO_FILE paths.
     */
    public static List<String> getMiproFileList(Locale preferredLocale) {
        String miproFile = getMiuiFontPathByLocale(preferredLocale);

        // 1.Get the hash list of MIUI fonts
        List<String> miproFileList = new ArrayList<String>(new HashSet<>(sLocaleFiles.values()));

        // 2.Move MIPRO_FILE to the first item of the list
        moveFileToHead(miproFileList, MIPRO_FILE);

        // 3.For ja-JP, MIPRO_FILE and MIPRO_TC_FILE are removed.
        if (Locale.forLanguageTag("ja-JP").equals(preferredLocale)) {
            // remove is a no-op for an absent file. If the locale's own file was removed here,
            // step 5 finds nothing to move.
            miproFileList.remove(MIPRO_FILE);
            miproFileList.remove(MIPRO_TC_FILE);
        }

        // 4.For international os, MIPRO_LATIN_FILE should be in the first.
        if (Build.IS_INTERNATIONAL_BUILD) {
            moveFileToHead(miproFileList, MIPRO_LATIN_FILE);
        }

        // 5.Some files cannot be placed at the front.
        if (!sAvoidFrontFiles.contains(miproFile)) {
            // A file in sAvoidFrontFiles stays wherever the earlier steps left it.
            moveFileToHead(miproFileList, miproFile);
        }

        return miproFileList;
    }

    /**
     * Tries an exact lookup first, then the closest supported locale through
     * LocaleList.getFirstMatch (so en-CA can map to a file listed for another en region), then the
     * build default. The first two steps reject a file that no longer exists; the default path is
     * returned without that check.
     */
    public static String getMiuiFontPathByLocale(Locale locale) {
        String miproFile = sLocaleFiles.get(locale);
        if ((miproFile == null || !new File(miproFile).exists()) && sLocaleList != null) {
            locale = sLocaleList.getFirstMatch(new String[]{ locale.toLanguageTag() });
            miproFile = sLocaleFiles.get(locale);
        }
        if (miproFile == null || !new File(miproFile).exists()) {
            miproFile = Build.IS_INTERNATIONAL_BUILD ? MIPRO_LATIN_FILE : MIPRO_FILE;
        }
        return miproFile;
    }

    /**
     * The language or script tags each file covers, comma-separated where there are several.
     * getLangByMiuiFontPath returns null for a path not listed.
     */
    private static final Map<String, String> sFileLang = new HashMap<String, String>() {
        {
            put(MIPRO_LATIN_FILE, "en");
            put(MIPRO_FILE, "zh-Hans,en");
            put(MIPRO_DEVANAGARI_FILE, "und-Deva");
            put(MIPRO_ARABIC_FILE, "und-Arab");
            put(MIPRO_TC_FILE, "zh-Hant,zh-Bopo");
            put(MIPRO_LAO_FILE, "und-Laoo");
            put(MIPRO_THAI_FILE, "und-Thai");
            put(MIPRO_KHMER_FILE, "und-Khmr");
            put(MIPRO_MYANMAR_FILE, "und-Mymr");
            put(MIPRO_BENGALI_FILE, "und-Beng");
            put(MIPRO_GURMUKHI_FILE, "und-Guru");
            put(MIPRO_GUJARATI_FILE, "und-Gujr");
            put(MIPRO_ODIA_FILE, "und-Orya");
            put(MIPRO_TAMIL_FILE, "und-Taml");
            put(MIPRO_TELUGU_FILE, "und-Telu");
            put(MIPRO_KANNADA_FILE, "und-Knda");
            put(MIPRO_MALAYALAM_FILE, "und-Mlym");
            put(MIPRO_TIBETAN_FILE, "und-Tibt");
        }
    };

    public static String getLangByMiuiFontPath(String path) {
        return sFileLang.get(path);
    }

    /**
     * Files that step 5 of getMiproFileList never moves to the front, even when the preferred
     * locale maps to them.
     */
    private static final Set sAvoidFrontFiles = new HashSet<String>() {
        {
            add(MIPRO_TIBETAN_FILE);
            add(MIPRO_MYANMAR_FILE);
            add(MIPRO_TELUGU_FILE);
        }
    };

    private static final Set sOverlapFiles = new HashSet<String>() {
        {
            add(MIPRO_ARABIC_FILE);
            add(MIPRO_MYANMAR_FILE);
            add(MIPRO_DEVANAGARI_FILE);
            add(MIPRO_BENGALI_FILE);
            add(MIPRO_GURMUKHI_FILE);
            add(MIPRO_GUJARATI_FILE);
            add(MIPRO_ODIA_FILE);
            add(MIPRO_TAMIL_FILE);
            add(MIPRO_TELUGU_FILE);
            add(MIPRO_KANNADA_FILE);
            add(MIPRO_MALAYALAM_FILE);
        }
    };

    /**
     * Shared flag written only by setTextOverlap; it starts false.
     */
    private static boolean sTextOverlap = false;

    /**
     * Only the first locale counts, and a null list keeps the previous value. A locale without its
     * own file resolves to the Latin or MIPRO_FILE default, neither in sOverlapFiles, so the flag
     * becomes false.
     */
    public static void setTextOverlap(LocaleList locales) {
        String path;
        if (locales != null) {
            path = getMiuiFontPathByLocale(locales.get(0));
            sTextOverlap = sOverlapFiles.contains(path);
        }
    }

    public static boolean getTextOverlap() {
        return sTextOverlap;
    }
}
