/*
 * Turns time expressions in search text into years, dates and time ranges. The text can be
 * Chinese, English, some other scripts, or localized resource strings. Class initialization builds
 * one regex string per enum constant and compiles each into a Pattern, and it reads Android
 * resources through GalleryApp, so loading the class needs the application context. parseOneYear
 * turns a matched year expression into a year number. parseOneYearSomeTime takes a time constant,
 * that optional year and the matched text, and returns strings: either dates such as "yyyy-MM-dd"
 * or "yyyy-MM", or pairs of epoch-millisecond start and end values. All state is in static maps
 * filled once during initialization.
 */
package com.miui.gallery.search.utils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.GalleryDateUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static; no instance state is kept, and the pattern maps are only written inside
 * the static initializers.
 */
public class TimeReg {

    /**
     * Keys of yearRegexs and yearPatterns; each constant selects one branch of parseOneYear.
     */
    public enum YEAR_INDEX_NAME {
        SOME_YEAR, THIS_YEAR, LAST_YEAR, YEAR_BEFORE_LAST, THREE_YEARS_AGO, SEVERAL_YEARS_AGO, NEXT_YEAR, THE_YEAR_AFTER
    }

    /**
     * Keys of timeRegexs and timePatterns and the cases of parseOneYearSomeTime. The codes are
     * grouped in blocks of one hundred that follow the grouping of the constants: seasons, months,
     * weeks, holidays, solar terms, relative days, parts of the day, explicit dates.
     */
    public enum TIME_INDEX_NAME {
        SPRING(10000), SUMMER(10001), AUTUMN(10002), WINTER(10003),
        SOME_MONTH(10100), THIS_MONTH(10101), LAST_MONTH(10102), NEXT_MONTH(10103), SEVERAL_MONTH_AGO(10104),
        JANUARY(10105), FEBRUARY(10106), MARCH(10107), APRIL(10108), MAY(10109), JUNE(10110), JULY(10111), AUGUST(10112),
        SEPTEMBER(10113), OCTOBER(10114), NOVEMBER(10115), DECEMBER(10116),
        SOME_WEEK(10200), THIS_WEEK(10201), THIS_SOME_WEEK(10202), LAST_WEEK(10203), LAST_SOME_WEEK(10204), NEXT_WEEK(10205),
        NEW_YEAR(10300), VALENTINE_DAY(10301), WOMEN_DAY(10302), LABOR_DAY(10303),
        CHILDREN_DAY(10304), NATIONAL_DAY(10305), CHRISTMAS_EVE(10306),
        CHRISTMAS(10307), MOTHER_DAY(10308), FATHER_DAY(10309),
        SINGLE_DAY(10310), DAY_520(10311), ARBOR_DAY(10312), APRIL_FOOLS_DAY(10313), THANKSGIVING_DAY(10314),
        NEW_YEAR_EVE(10350), SPRING_FESTIVAL(10351), LANTERN_FESTIVAL(10352),
        DRAGON_BOAT_FESTIVAL(10353), CHINESE_VALENTINE_DAY(10354),
        MOON_CAKE_DAY(10355), QING_MING_FESTIVAL(10356), DOUBLE_NINTH_FESTIVAL(10357),
        HALLOWEEN(10358), LABA(10359), NEW_YEAR_NIGHT(10360),
        SPRING_EQUINOX(10400), SUMMER_SOLSTICE(10401), AUTUMNAL_EQUINOX(10402), WINTER_SOLSTICE(10403),
        TODAY(10500), YESTERDAY(10501), DAY_BEFORE_YESTERDAY(10502), THREE_DAYS_AGO(10503), SEVERAL_DAYS_AGO(10505), TOMORROW(10506),
        DAY_AFTER_TOMORROW(10507),
        MORNING(10601), NOON(10602), AFTERNOON(10603), EVENING(10604), NIGHT(10605),
        SOME_DAY(10700), YYYY_MM_DD(10701), MM_DD_YYYY(10702), YYYY_MM(10703), MM_DD(10704),
        ;

        int value;

        TIME_INDEX_NAME(int value) {
            this.value = value;
        }
    }

    public enum MatchType {
        YEAR, TIME
    }


    /**
     * Chinese numerals one to twelve, read first by parseNum. Only these exact strings are keys,
     * so a numeral such as 十三 falls through to Integer.valueOf, which fails, and parseNum then
     * returns -1.
     */
    public static final Map<String, Integer> num_12_Map = new HashMap<>();
    static {
        num_12_Map.put("一", 1);
        num_12_Map.put("二", 2);
        num_12_Map.put("三", 3);
        num_12_Map.put("四", 4);
        num_12_Map.put("五", 5);
        num_12_Map.put("六", 6);
        num_12_Map.put("七", 7);
        num_12_Map.put("八", 8);
        num_12_Map.put("九", 9);
        num_12_Map.put("十", 10);
        num_12_Map.put("十一", 11);
        num_12_Map.put("十二", 12);
    }

    /**
     * Regex sources keyed by constant. Each one is compiled once into yearPatterns below, so
     * editing this map later does not change the compiled patterns.
     */
    public static final Map<YEAR_INDEX_NAME, String> yearRegexs = new HashMap<>();
    public static final Map<YEAR_INDEX_NAME, Pattern> yearPatterns = new HashMap<>();

    /**
     * Same split for time expressions: raw regex text here, and compiled patterns in timePatterns,
     * built by the loop at the end of the static block.
     */
    public static final Map<TIME_INDEX_NAME, String> timeRegexs = new HashMap<>();
    public static final Map<TIME_INDEX_NAME, Pattern> timePatterns = new HashMap<>();


    static {

        // Two digits need a trailing 年, but four digits do not. For example, "19年" and "2019" both
        // match, while a bare "19" does not.
        yearRegexs.put(YEAR_INDEX_NAME.SOME_YEAR,         "(\\d{2}年)|(\\d{4}(年)?)");
        yearRegexs.put(YEAR_INDEX_NAME.THIS_YEAR,         "(今|这|這)年");
        // Resource text is joined to the pattern unescaped, so any regex metacharacters in the
        // localized string act as regex syntax. The same holds for every getTimeString and
        // getArrayItem concatenation below.
        yearRegexs.put(YEAR_INDEX_NAME.LAST_YEAR,         "((去|上)年)|" + getTimeString(R.string.search_time_past_year));
        yearRegexs.put(YEAR_INDEX_NAME.YEAR_BEFORE_LAST,  "(前年)|" + getTimeString(R.string.search_time_last_year));
        // 前年 is a substring of 大前年, so text with 大前年 is also found by the YEAR_BEFORE_LAST
        // pattern.
        yearRegexs.put(YEAR_INDEX_NAME.THREE_YEARS_AGO,   "大前年");
        // The count may be digits, a Chinese numeral, or 两/俩. parseOneYear cuts the text before 年前
        // and converts it with parseNum. For 十一年前, the alternation first tries 十, fails on the
        // following 一, and backtracks to 十一.
        yearRegexs.put(YEAR_INDEX_NAME.SEVERAL_YEARS_AGO, "([\\d]+|一|二|三|四|五|六|七|八|九|十|十一|十二|两|俩)年前");
        yearRegexs.put(YEAR_INDEX_NAME.NEXT_YEAR,         "(明|下)年");
        yearRegexs.put(YEAR_INDEX_NAME.THE_YEAR_AFTER,    "后年|後年");

        // HashMap iteration order is arbitrary, but each pattern is compiled on its own, so order
        // does not matter here.
        for (Map.Entry<YEAR_INDEX_NAME, String> entry : yearRegexs.entrySet()) {
            yearPatterns.put(entry.getKey(), Pattern.compile(entry.getValue()));
        }

        // Seasons are registered only when BaseBuildUtil.isInternational() is false. Otherwise
        // timePatterns has no SPRING to WINTER keys, and get() returns null for them.
        if (!BaseBuildUtil.isInternational()) {
            String [] seasons = GalleryApp.sGetAndroidContext().getResources().getStringArray(R.array.season);
            // Seasons resource entries 0 to 3 are taken as spring, summer, autumn and winter.
            // getArrayItem supplies "" when the array is shorter.
            timeRegexs.put(TIME_INDEX_NAME.SPRING,            "(春(天|季))|(spring)|(Spring)|" + getArrayItem(seasons, 0));
            timeRegexs.put(TIME_INDEX_NAME.SUMMER,            "(夏(天|季))|(summer)|(Summer)|" + getArrayItem(seasons, 1));
            timeRegexs.put(TIME_INDEX_NAME.AUTUMN,            "(秋(天|季))|(autumn)|(Autumn)|" + getArrayItem(seasons, 2));
            timeRegexs.put(TIME_INDEX_NAME.WINTER,            "(冬(天|季))|(winter)|(Winter)|" + getArrayItem(seasons, 3));
        }

        // Entry i of the month resource array supplies the localized name for month i + 1. No
        // pattern flags are used, so the English alternatives match only with the exact case
        // written, e.g. "january" but not "January".
        String [] months = GalleryApp.sGetAndroidContext().getResources().getStringArray(R.array.month);
        timeRegexs.put(TIME_INDEX_NAME.JANUARY,           getArrayItem(months, 0) + "|(Jan)|(january)");
        timeRegexs.put(TIME_INDEX_NAME.FEBRUARY,          getArrayItem(months, 1) + "|(Feb)|(february)");
        timeRegexs.put(TIME_INDEX_NAME.MARCH,             getArrayItem(months, 2) + "|(Mar)|(march)");
        timeRegexs.put(TIME_INDEX_NAME.APRIL,             getArrayItem(months, 3) + "|(Apr)|(april)");
        timeRegexs.put(TIME_INDEX_NAME.MAY,               getArrayItem(months, 4) + "|(may)");
        timeRegexs.put(TIME_INDEX_NAME.JUNE,              getArrayItem(months, 5) + "|(Jun)|(june)");
        timeRegexs.put(TIME_INDEX_NAME.JULY,              getArrayItem(months, 6) + "|(Jul)|(july)");
        timeRegexs.put(TIME_INDEX_NAME.AUGUST,            getArrayItem(months, 7) + "|(Aug)|(august)");
        timeRegexs.put(TIME_INDEX_NAME.SEPTEMBER,         getArrayItem(months, 8) + "|(Sep)|(Sept)|(september)");
        timeRegexs.put(TIME_INDEX_NAME.OCTOBER,           getArrayItem(months, 9) + "|(Oct)|(october)");
        timeRegexs.put(TIME_INDEX_NAME.NOVEMBER,          getArrayItem(months, 10) + "|(Nov)|(november)");
        timeRegexs.put(TIME_INDEX_NAME.DECEMBER,          getArrayItem(months, 11) + "|(Dec)|(december)");
        // Month as a Chinese numeral or 1 to 12, then 月 and an optional 份. For "10月", [1-9] first
        // takes "1", fails on "0", and then 1[0-2] takes "10".
        timeRegexs.put(TIME_INDEX_NAME.SOME_MONTH,        "(一|二|三|四|五|六|七|八|九|十|十一|十二|[1-9]|1[0-2])月(份)?");
        timeRegexs.put(TIME_INDEX_NAME.THIS_MONTH,        "(本|这|這)(个|個)?月");
        timeRegexs.put(TIME_INDEX_NAME.LAST_MONTH,        "上(个|個)?月");
        timeRegexs.put(TIME_INDEX_NAME.NEXT_MONTH,        "下(个|個)?月");
        // An optional 个/個 may sit between the count and 月前; the SEVERAL_MONTH_AGO branch drops
        // that one character before parsing the count.
        timeRegexs.put(TIME_INDEX_NAME.SEVERAL_MONTH_AGO, "([1-9]|1[0-2]|一|二|三|四|五|六|七|八|九|十|十一|十二|两|俩)(个|個)?月前");

        // The day is the last group; parseWeekDay maps 天, 日 and 末 to 7, the same as Sunday.
        timeRegexs.put(TIME_INDEX_NAME.SOME_WEEK,         "(星期|周|礼拜|禮拜|週)(一|二|三|四|五|六|七|[1-7]|天|日|末)");
        timeRegexs.put(TIME_INDEX_NAME.THIS_WEEK,         "(这|這|本)(个|個)?(星期|周|礼拜|禮拜|週)");
        // One or two week words are allowed, e.g. 这周星期一. Because the day is always the last
        // capturing group, parseWeekDay can read it with groupCount().
        timeRegexs.put(TIME_INDEX_NAME.THIS_SOME_WEEK,    "(这|這)(个|個)?((星期|周|礼拜|禮拜|週){1,2})(一|二|三|四|五|六|七|[1-7]|天|日|末)");
        timeRegexs.put(TIME_INDEX_NAME.LAST_WEEK,         "上(个|個)?(星期|周|礼拜|禮拜|週)");
        timeRegexs.put(TIME_INDEX_NAME.LAST_SOME_WEEK,    "上(个|個)?((星期|周|礼拜|禮拜|週){1,2})(一|二|三|四|五|六|七|[1-7]|天|日|末)");
        timeRegexs.put(TIME_INDEX_NAME.NEXT_WEEK,         "下(个|個)?(星期|周|礼拜|禮拜|週)");

        timeRegexs.put(TIME_INDEX_NAME.NEW_YEAR,          getTimeString(R.string.the_new_years_day) + "|(元旦([节|節]?))|(New Year's Day)|(ལོ་གསར།)|(يېڭى يىل بايرىمى)");
        timeRegexs.put(TIME_INDEX_NAME.VALENTINE_DAY,     getTimeString(R.string.the_valentines_day) +"|(情人(节|節))|(Valentine's Day)|(མཛའ་གྲོགས་དུས་ཆེན།)|(ئاشىق-مەشۇقلار بايرىمى)");
        timeRegexs.put(TIME_INDEX_NAME.WOMEN_DAY,         getTimeString(R.string.the_international_womens_day) +"|[妇|婦]女(节|節)|(Women's Day)|(བུད་མེད་དུས་ཆེན།)|(ئاياللار بايرىمى)");
        // 五一 and, in NATIONAL_DAY, 十一 are also substrings of month expressions such as 五一月 or 十一月.
        // A query with 十一月 is therefore found by both the NATIONAL_DAY and SOME_MONTH patterns.
        timeRegexs.put(TIME_INDEX_NAME.LABOR_DAY,         getTimeString(R.string.the_labour_day) + "|劳动节|勞動節|五一|ངལ་རྩོལ་དུས་ཆེན།|(ئەمگەكچىلەر بايرىمى)|(Labor Day)");
        timeRegexs.put(TIME_INDEX_NAME.CHILDREN_DAY,      getTimeString(R.string.the_childrens_day) + "|([儿|兒]童(节|節))|(Children's Day)|(བྱིས་པའི་དུས་ཆེན།)|(بالىلار بايرىمى)");
        timeRegexs.put(TIME_INDEX_NAME.NATIONAL_DAY,      getTimeString(R.string.the_national_day) + "|((十一|国庆|國慶)([节|節]?))|(Chinese National Day)|(རྒྱལ་འཛུགས་དུས་ཆེན།)|(دۆلەت بايرىمى)");
        timeRegexs.put(TIME_INDEX_NAME.CHRISTMAS_EVE,     getTimeString(R.string.the_christmas_eve) + "|平安夜|(Christmas Eve)");
        timeRegexs.put(TIME_INDEX_NAME.CHRISTMAS,         getTimeString(R.string.the_christmas_day) + "|((圣诞|聖誕)[节|節]?)|(Christmas Day)|(ཡེ་ཤེས་འཁྲུངས་སྐར།)|(روژدېستۋو بايرىمى)");
        timeRegexs.put(TIME_INDEX_NAME.MOTHER_DAY,        getTimeString(R.string.mather_day) + "|((母亲)(节|節))|(Mother's Day)");
        timeRegexs.put(TIME_INDEX_NAME.FATHER_DAY,        getTimeString(R.string.father_day) + "|(父亲)(节|節)|(Father's Day)");
        timeRegexs.put(TIME_INDEX_NAME.SINGLE_DAY,        "(光棍)(节|節)");
        // No anchors or lookarounds, so the digits 520 are found anywhere, including inside a
        // longer number such as 1520.
        timeRegexs.put(TIME_INDEX_NAME.DAY_520,           "520");
        timeRegexs.put(TIME_INDEX_NAME.ARBOR_DAY,         getTimeString(R.string.the_arbor_day) + "|((植树)(节|節))|(Arbor Day)|(ྡོང་འཛུགས་དུས་ཆེན།)|(كۆچەت تىكىش بايرىمى)");
        timeRegexs.put(TIME_INDEX_NAME.APRIL_FOOLS_DAY,   getTimeString(R.string.the_fools_day) + "|((愚人)(节|節))|(April Fool's Day)|(མགོ་བསྐོར་དུས་ཆེན།)|(ئالداش بايرىمى)");
        timeRegexs.put(TIME_INDEX_NAME.HALLOWEEN,         getTimeString(R.string.halloween) + "|(万圣)(节|節|夜)|(Halloween)");
        timeRegexs.put(TIME_INDEX_NAME.THANKSGIVING_DAY,  getTimeString(R.string.thanksgiving_day) + "|(感恩)(节|節)|(Thanksgiving)");

        timeRegexs.put(TIME_INDEX_NAME.LABA,              "((腊八)([节|節]?))|(Laba Festival)|(བཅུ་གཉིས་པའི་ཚེས་བརྒྱད།)|(لابا بايرىمى)|" + getTimeString(R.string.the_laba_festival));
        // NEW_YEAR_NIGHT resolves to December 31, while NEW_YEAR_EVE resolves to the lunar year's
        // last day through constructNewYearEve; go by the parse cases, not the names.
        timeRegexs.put(TIME_INDEX_NAME.NEW_YEAR_NIGHT,    getTimeString(R.string.new_year_eve) + "|((跨年)[夜|节|節]?)|(New Year's Eve)");
        timeRegexs.put(TIME_INDEX_NAME.NEW_YEAR_EVE,      getTimeString(R.string.the_eve_of_the_spring_festival) + "|除夕|年三十|(Chinese New Year's Eve)" + "|(གནམ་གང་།)" + "|(ھارپا كېچىسى)");
        timeRegexs.put(TIME_INDEX_NAME.SPRING_FESTIVAL,   getTimeString(R.string.the_spring_festival) + "|春[节|節]|过年|(Chinese New Year)|(སོ་ནམ་ལོ་སར།)|(چاغان)");
        timeRegexs.put(TIME_INDEX_NAME.LANTERN_FESTIVAL,  getTimeString(R.string.the_lantern_festival) + "|元宵([节|節]?)|汤圆[节|節]|(Lantern Festival)|(བཅུ་ལྔ།)|(پانۇس چاغىنى)");
        timeRegexs.put(TIME_INDEX_NAME.DRAGON_BOAT_FESTIVAL, getTimeString(R.string.the_dragon_boat_festival) + "|端午([节|節]?)|粽子[节|節]|(Dragon Boat Festival)|(ལྔ་བའི་བ་བཞི།)|(تاڭزۇڭزا)");
        timeRegexs.put(TIME_INDEX_NAME.CHINESE_VALENTINE_DAY, getTimeString(R.string.the_night_of_sevens) + "|七夕([节|節]?)|(Qixi Festival)|(ལུགས་རྙིང་ཟླ་བདུན་པའི་ཚེས་བདུན་གྱི་ནུབ་མོ།)|(7-ئاينىڭ 7-كۈنى)");
        timeRegexs.put(TIME_INDEX_NAME.MOON_CAKE_DAY,     getTimeString(R.string.the_mid_autumn_festival) + "|中秋([节|節]?)|月饼[节|節]|(Mid-Autumn Festival)|(ཟླ་མཆོད་དུས་ཆེན།)|(تاۋۇز چاغىنى)");
        timeRegexs.put(TIME_INDEX_NAME.QING_MING_FESTIVAL, getTimeString(R.string.solar_term_clear_and_bright) + "|((清明)([节|節]?))|(Qingming Festival)|(དྭངས་གསལ།)|(چوكانتال)");
        timeRegexs.put(TIME_INDEX_NAME.DOUBLE_NINTH_FESTIVAL, getTimeString(R.string.the_double_ninth_festival) + "|((重阳)([节|節]?))|(Double Ninth Festival)|(དགུ་གཉིས།)|(ياشانغانلار بايرىمى)");

        timeRegexs.put(TIME_INDEX_NAME.SPRING_EQUINOX,      getTimeString(R.string.solar_term_vernal_equinox) + "|春分|(Spring equinox)|(དཔྱིད་མཉམ།)|(ئەتىيازلىق كۈن-تۈن تەڭلىشىش)");
        timeRegexs.put(TIME_INDEX_NAME.SUMMER_SOLSTICE,     getTimeString(R.string.solar_term_summer_solstice) + "|夏至|(Summer solstice)|(དབྱར་ཉི་ལྡོག)|(يازلىق كۈن -تۈن توختاش)");
        timeRegexs.put(TIME_INDEX_NAME.AUTUMNAL_EQUINOX,    getTimeString(R.string.solar_term_autumn_equinox) + "|秋分|(Autumnal equinox)|(སྟོན་མཉམ།)|(كۈزلۈك كۈن-تۈن تەڭلىشىش)");
        timeRegexs.put(TIME_INDEX_NAME.WINTER_SOLSTICE,     getTimeString(R.string.solar_term_winter_solstice) + "|冬至|(Winter solstice)|(དགུན་ཉི་ལྡོག)|(قىشلىق كۈن-تۈن توختاش)");

        // Appends the text returned by GalleryDateUtils.getTodayTip() as a further alternative;
        // YESTERDAY does the same with getYesterdayTip().
        timeRegexs.put(TIME_INDEX_NAME.TODAY,             "(今(天|日))|" + GalleryDateUtils.getTodayTip());
        timeRegexs.put(TIME_INDEX_NAME.YESTERDAY,         "(昨(天|日))|" + GalleryDateUtils.getYesterdayTip());
        // 前天 also occurs inside 大前天, so both this pattern and THREE_DAYS_AGO find a match in that
        // text.
        timeRegexs.put(TIME_INDEX_NAME.DAY_BEFORE_YESTERDAY, "前(天|日)");
        timeRegexs.put(TIME_INDEX_NAME.THREE_DAYS_AGO,    "大前(天|日)");
        timeRegexs.put(TIME_INDEX_NAME.SEVERAL_DAYS_AGO,  "([\\d]+|一|二|三|四|五|六|七|八|九|十|十一|十二|两|俩)天前");
        timeRegexs.put(TIME_INDEX_NAME.TOMORROW,          "明(天|日)");
        timeRegexs.put(TIME_INDEX_NAME.DAY_AFTER_TOMORROW, "(后天|後天)");
        // Day of month 1 to 31 followed by 号/號/日. For "15号", [1-9] takes "1" and fails on "5", so
        // [1-2][0-9] takes "15".
        timeRegexs.put(TIME_INDEX_NAME.SOME_DAY,          "([1-9]|[1-2][0-9]|3[0-1])(号|號|日)");

        // Group 2 is the year, 4 the month and 6 the day, as read by parseSomeDay. Separators need
        // not agree, so "2019/07.19" matches. The lookahead rejects a day followed by another
        // digit: "2019-07-193" fails because neither "19" nor "1" can end the match.
        timeRegexs.put(TIME_INDEX_NAME.YYYY_MM_DD,        "((\\d{4})(-|/|年|\\.)(1[0-2]|0?[1-9])(-|/|月|\\.)([1-2][0-9]|3[0-1]|(0?[1-9]))(号|號|日)?)(?![0-9])");
        // Groups: 1 year, 3 month. With no lookahead, this also matches the "2019-07" prefix of a
        // full date such as "2019-07-19".
        timeRegexs.put(TIME_INDEX_NAME.YYYY_MM,           "(\\d{4})(-|/|年|\\.)(1[0-2]|0?[1-9])(月)?");
        // Groups: 1 month, 3 day, 5 year, e.g. "7.19.2019年" gives 7, 19 and 2019.
        timeRegexs.put(TIME_INDEX_NAME.MM_DD_YYYY,        "(1[0-2]|0?[1-9])(-|/|月|\\.)([1-2][0-9]|3[0-1]|0?[1-9])(-|/|号|號|日|\\.)(\\d{4})(年)?");
        // Groups: 2 month, 4 day. Unanchored, so it also finds "07-19" inside "2019-07-19".
        timeRegexs.put(TIME_INDEX_NAME.MM_DD,             "((1[0-2]|0?[1-9])(-|/|月|\\.)([1-2][0-9]|3[0-1]|0?[1-9])(号|號|日)?)(?![0-9])");

        for (Map.Entry<TIME_INDEX_NAME, String> entry : timeRegexs.entrySet()) {
            timePatterns.put(entry.getKey(), Pattern.compile(entry.getValue()));
        }
    }

    /**
     * Looks up a string resource through the application context; used while the static maps are
     * built.
     */
    public static String getTimeString(int resId) {
        return GalleryApp.sGetAndroidContext().getResources().getString(resId);
    }

    /**
     * Returns "" instead of throwing when BaseMiscUtil.isValid rejects the array or the index is
     * outside 0..length-1.
     */
    public static String getArrayItem(String [] strings, int index) {
        if (!BaseMiscUtil.isValid(strings) || index < 0 || index >= strings.length) {
            return "";
        } else {
            return strings[index];
        }
    }

    /**
     * group must be the text matched by the pattern for name. Relative names are counted from the
     * current calendar year, e.g. LAST_YEAR in 2024 is 2023. Returns null for an unhandled
     * constant.
     */
    public static Integer parseOneYear(final YEAR_INDEX_NAME name, final String group) {
        // A fresh Calendar per call, so the relative cases count from the current year in the
        // default time zone.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        switch (name) {
            case SOME_YEAR:
                // Only the text before the first 年 is kept; e.g. "19年" becomes "19", which
                // getRealYear turns into 2019 when the current year is 2024.
                return getRealYear(calendar, group.endsWith("年") ? group.substring(0, group.indexOf("年")) : group);
            case THIS_YEAR:
                return year;
            case LAST_YEAR:
                return year - 1;
            case YEAR_BEFORE_LAST:
                return year - 2;
            case THREE_YEARS_AGO:
                return year - 3;
            case SEVERAL_YEARS_AGO:
                // Cuts the count before 年前; e.g. "三年前" gives "三", and parseNum turns that into 3,
                // so in 2024 the result is 2021.
                return year - parseNum(group.substring(0, group.indexOf("年前")));
            case NEXT_YEAR:
                return year + 1;
            case THE_YEAR_AFTER:
                return year + 2;
            default:
                DefaultLogger.e("TimeReg", "not support YEAR ENUM");
                return null;
        }
    }

    /**
     * Values under 100 are two-digit years pivoted on the current year mod 2000. In 2024 the pivot
     * is 24: "25" to "99" become 1925 to 1999, and "00" to "24" become 2000 to 2024. Values of 100
     * or more come back unchanged. Integer.valueOf throws NumberFormatException on non-digits, and
     * it is not caught here.
     */
    public static int getRealYear(Calendar calendar, String yearString) {
        int y = Integer.valueOf(yearString);
        if (y < 100) {
            if (y > calendar.get(Calendar.YEAR) % 2000) {
                y += 1900;
            } else {
                y += 2000;
            }
        }
        return y;
    }

    /**
     * Formats the year as a plain decimal string.
     */
    public static String getWholeYearTime(Integer year) {
        return String.format("%d", year);
    }

    /**
     * year is the year parsed from the same query, or null when none was given. Range cases add
     * millisecond pairs, with start first: for each of 21 years when year is null, or only for
     * year otherwise. Fixed-date holidays with an explicit year and the month, relative-month and
     * day cases instead return date strings. Relative-day cases use year only as the calendar year
     * before shifting. group must be the text matched by name's pattern, because several cases cut
     * numbers out of it.
     */
    public static List<String> parseOneYearSomeTime(TIME_INDEX_NAME name, Integer year, String group) {
        Calendar calendar = Calendar.getInstance();
        List<Integer> yearList = new ArrayList<Integer>();
        int currentYear = calendar.get(Calendar.YEAR);
        int specifiedYear = currentYear;
        // specifiedYear falls back to the current year when no year was given; the month, day and
        // week branches build on it.
        if (year == null) {
            specifiedYear = currentYear;
        } else {
            specifiedYear = year;
        }
        if (year == null) {
            // For example, in 2024 this fills the list with 2024 down to 2004.
            for (int i = 0; i < 21; i++) { // 21 years, counting back from this year
                yearList.add(currentYear - i);
            }
        } else {
            yearList.add(year);
        }
        List<String> resultTimeList = new ArrayList<String>();
        switch (name) {
            // Seasons are month-aligned ranges, from the first day of the start month to the first
            // day after the season, one pair per year in yearList.
            case SPRING:
                for (Integer iYear: yearList) {
                    resultTimeList.addAll(constructDateTime(iYear + "-03-01", iYear + "-06-01"));
                }
                break;
            case SUMMER:
                for (Integer iYear: yearList) {
                    resultTimeList.addAll(constructDateTime(iYear + "-06-01" , iYear + "-09-01"));
                }
                break;
            case AUTUMN:
                for (Integer iYear: yearList) {
                    resultTimeList.addAll(constructDateTime(iYear + "-09-01" , iYear + "-12-01"));
                }
                break;
            case WINTER:
                for (Integer iYear: yearList) {
                    // Winter gives two pairs per year: Dec 1 to Jan 1 of the next year, and Jan 1
                    // to Mar 1 of the same year. For 2023 that covers Jan–Feb 2023 and Dec 2023.
                    resultTimeList.addAll(constructDateTime(iYear + "-12-01" , (iYear + 1) + "-01-01"));
                    resultTimeList.addAll(constructDateTime(iYear + "-01-01" , iYear + "-03-01"));
                }
                break;
            // Named months pass a fixed month number as a string; parseMouth turns it into ranges
            // or a single "yyyy-MM".
            case JANUARY:
                return parseMouth(group, yearList, currentYear, specifiedYear, resultTimeList, "1");
            case FEBRUARY:
                return parseMouth(group, yearList, currentYear, specifiedYear, resultTimeList, "2");
            case MARCH:
                return parseMouth(group, yearList, currentYear, specifiedYear, resultTimeList, "3");
            case APRIL:
                return parseMouth(group, yearList, currentYear, specifiedYear, resultTimeList, "4");
            case MAY:
                return parseMouth(group, yearList, currentYear, specifiedYear, resultTimeList, "5");
            case JUNE:
                return parseMouth(group, yearList, currentYear, specifiedYear, resultTimeList, "6");
            case JULY:
                return parseMouth(group, yearList, currentYear, specifiedYear, resultTimeList, "7");
            case AUGUST:
                return parseMouth(group, yearList, currentYear, specifiedYear, resultTimeList, "8");
            case SEPTEMBER:
                return parseMouth(group, yearList, currentYear, specifiedYear, resultTimeList, "9");
            case OCTOBER:
                return parseMouth(group, yearList, currentYear, specifiedYear, resultTimeList, "10");
            case NOVEMBER:
                return parseMouth(group, yearList, currentYear, specifiedYear, resultTimeList, "11");
            case DECEMBER:
                return parseMouth(group, yearList, currentYear, specifiedYear, resultTimeList, "12");
            case SOME_MONTH:  // 月份取“月”字之前的部分
                // For example, "十二月份" yields "十二", which parseNum turns into 12.
                return parseMouth(group, yearList, currentYear, specifiedYear, resultTimeList,
                        group.substring(0, group.indexOf("月")));
            case THIS_MONTH:
                // Calendar.MONTH is zero-based, so + 1 gives the current month, e.g. "2024-06" in
                // June.
                resultTimeList.add(constructOneMonth(specifiedYear, calendar.get(Calendar.MONTH) + 1));
                break;
            case LAST_MONTH: {
                // The zero-based Calendar.MONTH equals last month's one-based number. January (0)
                // wraps to December of specifiedYear - 1.
                int lastMonth = calendar.get(Calendar.MONTH);
                resultTimeList.add(constructOneMonth(lastMonth == 0 ?
                        specifiedYear - 1 : specifiedYear, lastMonth == 0 ? 12 : lastMonth));
                break;
            }
            case NEXT_MONTH: {
                int nextMonth = calendar.get(Calendar.MONTH) + 2;   // Calendar.MONTH 比实际月份小1，如：06月的 Calendar.MONTH为5
                // A value of 13 occurs only in December and wraps to January of the next year.
                resultTimeList.add(constructOneMonth(nextMonth > 12 ?
                        specifiedYear + 1 : specifiedYear, nextMonth > 12 ? 1 : nextMonth));
                break;
            }
            case SEVERAL_MONTH_AGO: {
                int index = group.indexOf("月前");
                // When 个/個 is present it sits just before 月前, so index - 1 drops it. For "3个月前",
                // index is 2 and the count text is "3".
                int num = group.contains("个") || group.contains("個") ?
                        parseNum(group.substring(0, index - 1)) :
                        parseNum(group.substring(0, index));
                int month = calendar.get(Calendar.MONTH) + 1 - num;     // Calendar.MONTH 比实际月份小1，如：06月的 Calendar.MONTH为5
                // The pattern limits the count to 1..12, so one wrap of twelve months is enough.
                // For example, "八个月前" in June gives 6 - 8 = -2, which becomes October of the
                // previous year.
                if (month <= 0) {
                    specifiedYear -= 1;
                    month += 12;
                }
                resultTimeList.add(constructOneMonth(specifiedYear, month));
                break;
            }
            case SOME_WEEK: {               // group:  周一
                int someWeek = parseWeekDay(TIME_INDEX_NAME.SOME_WEEK, group);
                int today = calendar.get(Calendar.DAY_OF_WEEK);
                // num maps the parsed weekday (1 Monday to 7 Sunday) to 0..6 with Monday as 0.
                // today0 maps Calendar's 1 Sunday to 7 Saturday onto the same scale, so Monday (2)
                // gives 0 and Sunday (1) gives 6.
                int num = (someWeek + 6) % 7;       // 星期 天 是 第一天
                int today0 = (today + 5) % 7;
                // A weekday later in the Monday-based week than today resolves to last week. For
                // example, on Wednesday (today0 = 2) 周五 gives num 4 > 2, so the result is last
                // Friday, while 周一 gives this Monday.
                resultTimeList.add(constructOneDayOfWeek(calendar, someWeek, num > today0));
                break;
            }
            case THIS_SOME_WEEK: {                  // group:  这周 星期一
                int someWeek = parseWeekDay(TIME_INDEX_NAME.THIS_SOME_WEEK, group);
                // Always the given day within the current Monday-to-Sunday week, even when that
                // day is still ahead.
                resultTimeList.add(constructOneDayOfWeek(calendar, someWeek, false));
                break;
            }
            case THIS_WEEK: {
                // Returns a millisecond pair from this week's Monday 00:00 to next Monday 00:00;
                // week numbers follow the Calendar's locale-dependent week rules.
                int thisWeekIndex = calendar.get(Calendar.WEEK_OF_YEAR);
                return constructOneWeek(calendar, thisWeekIndex);
            }
            case LAST_SOME_WEEK: {                  // group: 上个 星期一
                int someWeek = parseWeekDay(TIME_INDEX_NAME.LAST_SOME_WEEK, group);
                // Steps back one week before choosing the day; e.g. 上周三 on a Friday gives the
                // Wednesday nine days earlier.
                resultTimeList.add(constructOneDayOfWeek(calendar, someWeek, true));
                break;
            }
            case LAST_WEEK: {
                // Week 0, or a week past the last, is resolved by the default lenient Calendar
                // into the neighbouring year.
                int lastWeekIndex = calendar.get(Calendar.WEEK_OF_YEAR) - 1;
                return constructOneWeek(calendar, lastWeekIndex);
            }
            case NEXT_WEEK: {
                int nextWeekIndex = calendar.get(Calendar.WEEK_OF_YEAR) + 1;
                return constructOneWeek(calendar, nextWeekIndex);
            }
            case NEW_YEAR:
                // This explicit-year-versus-21-years split repeats for every fixed-date holiday
                // below. With a year, the result is one "yyyy-MM-dd" string. Without one, each
                // year in yearList gets a millisecond pair from that day's midnight to the next
                // day's midnight.
                if (year != null) {
                    resultTimeList.add(String.format("%d-01-01", specifiedYear));
                    break;
                } else {
                    for (Integer iYear: yearList) {
                        resultTimeList.addAll(constructDateTime(iYear + "-01-01", iYear + "-01-02"));
                    }
                    break;
                }
            case VALENTINE_DAY:
                if (year != null) {
                    resultTimeList.add(String.format("%d-02-14", specifiedYear));
                    break;
                } else {
                    for (Integer iYear: yearList) {
                        resultTimeList.addAll(constructDateTime(iYear + "-02-14", iYear + "-02-15"));
                    }
                    break;
                }
            case WOMEN_DAY:
                if (year != null) {
                    resultTimeList.add(String.format("%d-03-08", specifiedYear));
                    break;
                } else {
                    for (Integer iYear: yearList) {
                        resultTimeList.addAll(constructDateTime(iYear + "-03-08", iYear + "-03-09"));
                    }
                    break;
                }
            case LABOR_DAY:
                if (year != null) {
                    resultTimeList.add(String.format("%d-05-01", specifiedYear));
                    break;
                } else {
                    for (Integer iYear: yearList) {
                        resultTimeList.addAll(constructDateTime(iYear + "-05-01", iYear + "-05-02"));
                    }
                    break;
                }
            case CHILDREN_DAY:
                if (year != null) {
                    resultTimeList.add(String.format("%d-06-01", specifiedYear));
                    break;
                } else {
                    for (Integer iYear: yearList) {
                        resultTimeList.addAll(constructDateTime(iYear + "-06-01", iYear + "-06-02"));
                    }
                    break;
                }
            case NATIONAL_DAY:      // 十一 国庆 取 10.01 - 10.07
                // Always ranges, even with an explicit year. The time-of-day format makes the end
                // the last millisecond of Oct 7 rather than the next day's midnight.
                for (Integer iYear: yearList) {
                    resultTimeList.addAll(constructDateWithHourTime(
                            iYear + "-10-01 0:0:0,000", iYear + "-10-07 23:59:59,999"));
                }
                break;
            case CHRISTMAS_EVE:
                if (year != null) {
                    resultTimeList.add(String.format("%d-12-24", specifiedYear));
                    break;
                } else {
                    for (Integer iYear: yearList) {
                        resultTimeList.addAll(constructDateTime(iYear + "-12-24", iYear + "-12-25"));
                    }
                    break;
                }
            case CHRISTMAS:
                if (year != null) {
                    resultTimeList.add(String.format("%d-12-25", specifiedYear));
                    break;
                } else {
                    for (Integer iYear: yearList) {
                        resultTimeList.addAll(constructDateTime(iYear + "-12-25", iYear + "-12-26"));
                    }
                    break;
                }
            case MOTHER_DAY:
                // The Sunday-based holiday days differ each year, so these always produce ranges
                // computed per year, whether or not a year was given.
                for (Integer iYear: yearList) {
                    resultTimeList.addAll(constructMotherDateTime(iYear));
                }
                break;
            case FATHER_DAY:
                for (Integer iYear: yearList) {
                    resultTimeList.addAll(constructFatherDateTime(iYear));
                }
                break;
            case SINGLE_DAY:     // 11.11
                if (year != null) {
                    resultTimeList.add(String.format("%d-11-11", specifiedYear));
                    break;
                } else {
                    for (Integer iYear: yearList) {
                        resultTimeList.addAll(constructDateTime(iYear + "-11-11", iYear + "-11-12"));
                    }
                    break;
                }
            case DAY_520:     // 05.20
                if (year != null) {
                    resultTimeList.add(String.format("%d-05-20", specifiedYear));
                    break;
                } else {
                    for (Integer iYear: yearList) {
                        resultTimeList.addAll(constructDateTime(iYear + "-05-20", iYear + "-05-21"));
                    }
                    break;
                }
            case ARBOR_DAY:       // 03.12
                if (year != null) {
                    resultTimeList.add(String.format("%d-03-12", specifiedYear));
                    break;
                } else {
                    for (Integer iYear: yearList) {
                        resultTimeList.addAll(constructDateTime(iYear + "-03-12", iYear + "-03-13"));
                    }
                    break;
                }
            case APRIL_FOOLS_DAY:   // 04.01
                if (year != null) {
                    resultTimeList.add(String.format("%d-04-01", specifiedYear));
                    break;
                } else {
                    for (Integer iYear: yearList) {
                        resultTimeList.addAll(constructDateTime(iYear + "-04-01", iYear + "-04-02"));
                    }
                    break;
                }
            case QING_MING_FESTIVAL:
                if (year != null) {
                    // Qingming is taken as 15 days after the computed spring equinox: March has 31
                    // days, so March d plus 15 days is April d - 16. For 2024 the equinox is March
                    // 20, which gives "2024-04-04".
                    resultTimeList.add(String.format("%d-04-%02d", specifiedYear, Integer.parseInt(constructSpringEquinoxDay(specifiedYear).split("-")[2]) - 16));
                    break;
                } else {
                    for (Integer iYear: yearList) {
                        int num = Integer.parseInt(constructSpringEquinoxDay(iYear).split("-")[2]);
                        resultTimeList.addAll(constructDateTime(
                                String.format("%d-04-%02d", iYear, num - 16), String.format("%d-04-%02d", iYear, num - 15)));
                    }
                    break;
                }
            case HALLOWEEN:
                if (year != null) {
                    resultTimeList.add(String.format("%d-10-31", specifiedYear));
                    break;
                } else {
                    for (Integer iYear: yearList) {
                        resultTimeList.addAll(constructDateTime(iYear + "-10-31", iYear + "-11-01"));
                    }
                    break;
                }
            case THANKSGIVING_DAY:
                for (Integer iYear: yearList) {
                    resultTimeList.addAll(constructThanksDateTime(iYear));
                }
                break;
            case LABA:
                for (Integer iYear: yearList) {
                    // Lunar month 12, day 8 of lunar year iYear, converted to a solar day by
                    // LunarSolarConverter.
                    resultTimeList.addAll(constructLunarDays(calendar, iYear, 12, 8, 0));
                }
                break;
            case NEW_YEAR_EVE:
                for (Integer iYear: yearList) {
                    // Uses the last day of lunar month 12 (30, or 29 when 30 does not exist)
                    // through constructNewYearEve.
                    resultTimeList.addAll(constructNewYearEve(calendar, iYear));
                }
                break;
            case SPRING_FESTIVAL:
                for (Integer iYear: yearList) {
                    // The lunar branches share the local calendar; each call overwrites its date
                    // through setDay before reading it, so earlier iterations do not affect later
                    // ones.
                    resultTimeList.addAll(constructLunarDays(calendar, iYear, 1, 1, 6));
                }
                break;
            case LANTERN_FESTIVAL:
                for (Integer iYear: yearList) {
                    resultTimeList.addAll(constructLunarDays(calendar, iYear, 1, 15, 0));
                }
                break;
            case DRAGON_BOAT_FESTIVAL:
                for (Integer iYear: yearList) {
                    resultTimeList.addAll(constructLunarDays(calendar, iYear, 5, 5, 0));
                }
                break;
            case CHINESE_VALENTINE_DAY:
                for (Integer iYear: yearList) {
                    resultTimeList.addAll(constructLunarDays(calendar, iYear, 7, 7, 0));
                }
                break;
            case MOON_CAKE_DAY:
                for (Integer iYear: yearList) {
                    resultTimeList.addAll(constructLunarDays(calendar, iYear, 8, 15, 0));
                }
                break;
            case DOUBLE_NINTH_FESTIVAL:
                for (Integer iYear: yearList) {
                    resultTimeList.addAll(constructLunarDays(calendar, iYear, 9, 9, 0));
                }
                break;
            case NEW_YEAR_NIGHT:     // 12.31
                if (year != null) {
                    resultTimeList.add(String.format("%d-12-31", specifiedYear));
                    break;
                } else {
                    for (Integer iYear: yearList) {
                        // The range runs from Dec 31 to Jan 1 of the following year.
                        resultTimeList.addAll(constructDateTime(iYear + "-12-31", (iYear + 1) + "-01-01"));
                    }
                    break;
                }
            case SPRING_EQUINOX:
                for (Integer iYear: yearList) {
                    // Solar-term days come from the year formula in the constructXxxDays helpers,
                    // one pair per year.
                    resultTimeList.addAll(constructSpringEquinoxDays(iYear));
                }
                break;
            case SUMMER_SOLSTICE:
                for (Integer iYear: yearList) {
                    resultTimeList.addAll(constructSummerSolsticeDays(iYear));
                }
                break;
            case AUTUMNAL_EQUINOX:
                for (Integer iYear: yearList) {
                    resultTimeList.addAll(constructAutumnalEquinoxDays(iYear));
                }
                break;
            case WINTER_SOLSTICE:
                for (Integer iYear: yearList) {
                    resultTimeList.addAll(constructWinterSolsticeDays(iYear));
                }
                break;
            case TODAY:      // 今天  or   today
                // constructDayTime sets the year on this call's own Calendar and then shifts it by
                // days, returning "yyyy-MM-dd". For example, YESTERDAY on 2024-03-01 gives
                // "2024-02-29".
                resultTimeList.add(constructDayTime(calendar, specifiedYear, 0));
                break;
            case YESTERDAY:  // 昨天 or yesterday
                resultTimeList.add(constructDayTime(calendar, specifiedYear, -1));
                break;
            case DAY_BEFORE_YESTERDAY:  // 前天 or day before yesterday
                resultTimeList.add(constructDayTime(calendar, specifiedYear, -2));
                break;
            case THREE_DAYS_AGO:
                resultTimeList.add(constructDayTime(calendar, specifiedYear, -3));
                break;
            case SEVERAL_DAYS_AGO:  // 天前 or several day ago
                // For example, "十天前" gives "十", so the day is shifted by -10.
                int agoNum = group.indexOf("天前");
                resultTimeList.add(constructDayTime(calendar, specifiedYear, 0 - parseNum(group.substring(0, agoNum))));
                break;
            case TOMORROW:  // 明天 or tomorrow
                resultTimeList.add(constructDayTime(calendar, specifiedYear, 1));
                break;
            case DAY_AFTER_TOMORROW:
                resultTimeList.add(constructDayTime(calendar, specifiedYear, 2));
                break;
            case SOME_DAY:
                // Resolves a day number within the current month and year.
                resultTimeList.add(parseSomeDay(calendar, group));
                break;
            case YYYY_MM_DD:       // 2019-07-19、2019/07/19、2019年7月19日、2019-7-6
                // The year argument is passed as null; the date formats take the year, if any,
                // from the matched text.
                resultTimeList.add(parseSomeDay(TIME_INDEX_NAME.YYYY_MM_DD, calendar, null, group));
                break;
            case YYYY_MM:          // 2019-07、2019/07、2019年7月、2019年7
                resultTimeList.add(parseSomeDay(TIME_INDEX_NAME.YYYY_MM, calendar, null, group));
                break;
            case MM_DD_YYYY:       // 07-19-2019、07/19/2019、7.19.2019年
                resultTimeList.add(parseSomeDay(TIME_INDEX_NAME.MM_DD_YYYY, calendar, null, group));
                break;
            case MM_DD:            // 07-19、07/19
                resultTimeList.add(parseSomeDay(TIME_INDEX_NAME.MM_DD, calendar, null, group));
                break;
            default:
                // Constants with no case, for example the part-of-day ones, reach this branch and
                // produce null instead of a list.
                DefaultLogger.e("TimeReg", "not support TimeRegex time:{}", name);
                return null;
        }
        return resultTimeList;
    }

    /**
     * Returns "yyyy-MM" when the explicit year differs from the current year. Otherwise it returns
     * one millisecond pair per entry of yearList, covering the whole month. An explicit current
     * year gives a one-entry yearList, so there is one pair; a null year gives 21 pairs.
     */
    public static List<String> parseMouth(String group, List<Integer> yearList, Integer thisYear, int year,
                                          List<String> resultTimeList, String monthStr) {
        int monthNum = parseNum(monthStr);
        // An out-of-range month is only logged; processing continues with it.
        if (monthNum < 1 || monthNum > 12) {
            DefaultLogger.e("TimeReg", "month num error. group:{}", group);
        }
        // Both values are unboxed and compared as numbers.
        if (year != thisYear) {        // 不是当前年份，则不需要遍历整个年份
            resultTimeList.add(String.format("%d-%02d", year, monthNum));
        } else {
            for (Integer iYear: yearList) {
                YearMonth yearMonth = YearMonth.of(iYear, monthNum);
                LocalDate firstDayOfMonth = yearMonth.atDay(1);
                LocalDate lastDayOfMonth = yearMonth.atEndOfMonth();

                DefaultLogger.d("TimeReg", "firstDayOfMonth = %s , lastDayOfMonth = %s", firstDayOfMonth, lastDayOfMonth);
                // The end is the first day of the next month; December rolls to January 1 of the
                // next year. For example, December 2023 gives "2023-12-01" to "2024-01-01".
                resultTimeList.addAll(constructDateTime(
                        firstDayOfMonth.getYear() + "-" + String.format("%02d", firstDayOfMonth.getMonthValue()) + "-" + String.format("%02d", firstDayOfMonth.getDayOfMonth()),
                        firstDayOfMonth.getMonthValue() < 12 ? lastDayOfMonth.getYear() + "-" + String.format("%02d", lastDayOfMonth.getMonthValue()+1) + "-01"
                                : (lastDayOfMonth.getYear()+1) + "-01" + "-01"
                ));
            }
        }
        return resultTimeList;
    }

    /**
     * Sets the matched day on the given calendar, keeping its month and year, and returns
     * "yyyy-MM-dd"; with no match, the calendar's current date is returned. The Calendar is
     * lenient, so a day past the month's end rolls over: 31号 in April gives May 1.
     */
    public static String parseSomeDay(Calendar calendar, String group) {
        Matcher matcher = timePatterns.get(TIME_INDEX_NAME.SOME_DAY).matcher(group);
        if (matcher.find()) {
            calendar.set(Calendar.DATE,  Integer.valueOf(matcher.group(1)));
        }
        return constructCalendarTime(calendar, 0);
    }

    /**
     * Reads the capture groups listed beside each date pattern. It returns "yyyy-MM-dd" for
     * YYYY_MM_DD and MM_DD_YYYY, "yyyy-MM" for YYYY_MM, and "MM-dd" with no year for MM_DD. The
     * year parameter is not read. A failed match or any other constant logs and returns null. For
     * example, "2019年7月6日" gives "2019-07-06"; four-digit years pass through getRealYear
     * unchanged.
     */
    public static String parseSomeDay(final TIME_INDEX_NAME name, Calendar calendar, Integer year, String group) {
        Matcher matcher = timePatterns.get(name).matcher(group);
        if (matcher.find()) {
            switch (name) {
                case YYYY_MM_DD:
                    // The year is put directly into the format string, and only month and day are
                    // padded to two digits by %02d.
                    return String.format(""  + getRealYear(calendar, matcher.group(2)) + "-%02d-%02d",
                            Integer.parseInt(Objects.requireNonNull(matcher.group(4))),
                            Integer.parseInt(Objects.requireNonNull(matcher.group(6))));
                case YYYY_MM:
                    return String.format("" + getRealYear(calendar, matcher.group(1)) + "-%02d",
                            Integer.parseInt(Objects.requireNonNull(matcher.group(3))));
                case MM_DD_YYYY:
                    return String.format("" + getRealYear(calendar, matcher.group(5)) + "-%02d-%02d",
                            Integer.parseInt(Objects.requireNonNull(matcher.group(1))),
                            Integer.parseInt(Objects.requireNonNull(matcher.group(3))));
                case MM_DD:
                    return String.format("%02d-%02d",
                            Integer.parseInt(Objects.requireNonNull(matcher.group(2))),
                            Integer.parseInt(Objects.requireNonNull(matcher.group(4))));
                default:
            }
        }
        DefaultLogger.e("TimeReg", "parse {}, group error. group:{}", name, group);
        return null;
    }

    /**
     * Mutates calendar: first the year is replaced, then the date is shifted by num days, which
     * may cross month and year borders.
     */
    public static String constructDayTime(Calendar calendar, int specifiedYear, int num) {
        calendar.set(Calendar.YEAR, specifiedYear);
        calendar.add(Calendar.DATE, num);
        return constructCalendarTime(calendar, 0);
    }

    /**
     * Converts the lunar date in lunar year iYear to a solar date and returns the millisecond pair
     * for that solar day.
     */
    public static List<String> constructLunarDays(Calendar calendar, Integer iYear,
                                                  int month, int day, int before) {
        LunarSolarConverter.Lunar lunar = new LunarSolarConverter.Lunar(iYear, month, day, false);
        LunarSolarConverter.Solar solar = LunarSolarConverter.lunarToSolar(lunar);
        return constructSolarTime(calendar, solar, before);
    }

    /**
     * Finds the second Sunday of May: it starts at May 1 (month 4, zero-based) and steps to the
     * first Sunday, then adds a week. For 2024, May 1 is a Wednesday, the first Sunday is May 5,
     * and the result is "2024-05-12". The day is not zero-padded.
     */
    public static String constructMotherDay(Integer iYear) {
        Calendar now = Calendar.getInstance();         // 当前时间
        now.set(iYear, 4, 1);        // 5月份
        while (now.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            now.add(Calendar.DATE, 1);          // 寻找第一个周日
        }
        now.add(Calendar.DATE, 7);          // 第二个周日
        int day = now.get(Calendar.DATE);
        return String.format(iYear + "-05-" + day);
    }

    /**
     * Same search as constructMotherDay, returned as a one-day range. For 2021 the day is 9,
     * giving "2021-05-9" to "2021-05-10", which SimpleDateFormat still parses.
     */
    public static List<String> constructMotherDateTime(Integer iYear) {
        Calendar now = Calendar.getInstance();         // 当前时间
        now.set(iYear, 4, 1);        // 5月份
        while (now.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            now.add(Calendar.DATE, 1);          // 寻找第一个周日
        }
        now.add(Calendar.DATE, 7);          // 第二个周日
        int day = now.get(Calendar.DATE);
        return constructDateTime(String.format(iYear + "-05-" + day),
                String.format(iYear + "-05-" + (day+1)));
    }

    /**
     * Third Sunday of June: first Sunday plus 14 days. For 2024, June 1 is a Saturday, so June 2 +
     * 14 gives "2024-06-16".
     */
    public static String constructFatherDay(Integer iYear) {
        Calendar now = Calendar.getInstance();         // 当前时间
        now.set(iYear, 5, 1);        // 6月份
        while (now.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            now.add(Calendar.DATE, 1);          // 寻找第一个周日
        }
        now.add(Calendar.DATE, 14);          // 第三个周日
        int day = now.get(Calendar.DATE);
        return String.format(iYear + "-06-" + day);
    }

    /**
     * One-day range version of constructFatherDay.
     */
    public static List<String> constructFatherDateTime(Integer iYear) {
        Calendar now = Calendar.getInstance();         // 当前时间
        now.set(iYear, 5, 1);        // 6月份
        while (now.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            now.add(Calendar.DATE, 1);          // 寻找第一个周日
        }
        now.add(Calendar.DATE, 14);          // 第三个周日
        int day = now.get(Calendar.DATE);
        return constructDateTime(String.format(iYear + "-06-" + day),
                String.format(iYear + "-06-" + (day+1)));
    }

    /**
     * Fourth Thursday of November: first Thursday plus 21 days. For 2024, Nov 1 is a Friday, the
     * first Thursday is Nov 7, and the result is "2024-11-28".
     */
    public static String constructThanksDay(Integer iYear) {
        Calendar now = Calendar.getInstance();         // 当前时间
        now.set(iYear, 10, 1);        // 11月份
        while (now.get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY) {
            now.add(Calendar.DATE, 1);          // 寻找第一个周四
        }
        now.add(Calendar.DATE, 21);          // 第四个周四
        int day = now.get(Calendar.DATE);
        return String.format(iYear + "-11-" + day);
    }

    /**
     * One-day range version of constructThanksDay.
     */
    public static List<String> constructThanksDateTime(Integer iYear) {
        Calendar now = Calendar.getInstance();         // 当前时间
        now.set(iYear, 10, 1);        // 11月份
        while (now.get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY) {
            now.add(Calendar.DATE, 1);          // 寻找第一个周四
        }
        now.add(Calendar.DATE, 21);          // 第四个周四
        int day = now.get(Calendar.DATE);
        return constructDateTime(String.format(iYear + "-11-" + day),
                String.format(iYear + "-11-" + (day+1)));
    }

    /**
     * Returns the millisecond pair of the last day of lunar month 12 in lunar year iYear, written
     * into calendar.
     */
    public static List<String> constructNewYearEve(Calendar calendar, Integer iYear) {
        LunarSolarConverter.Lunar lunar = new LunarSolarConverter.Lunar(iYear, 12, 30, false);
        LunarSolarConverter.Solar solar = LunarSolarConverter.lunarToSolar(lunar);
        if (LunarSolarConverter.solarToLunar(solar).lunarDay == 1) {        // 腊月三十换算后落在初一，说明该年没有三十，改用二十九
            lunar = new LunarSolarConverter.Lunar(iYear, 12, 29, false);
            solar = LunarSolarConverter.lunarToSolar(lunar);
        }

        return constructSolarTime(calendar, solar, 0);
    }

    /**
     * Writes the solar date into calendar and passes year 0, which makes constructCalendarTime
     * skip its shift. The pair covers exactly that solar day.
     */
    public static List<String> constructSolarTime(Calendar calendar, LunarSolarConverter.Solar solar, int before) {
        setDay(calendar, solar);
        return constructCalendarTime(calendar, 0, before);
    }

    /**
     * Mutates now. t2 is the Monday of week weekIndex + 1 at 00:00; DAY_OF_WEEK stays Monday
     * when the week is changed.
     */
    public static List<String> constructOneWeek(Calendar now, int weekIndex) {
        List<String> resultList = new ArrayList<>();
        // Setting the week first and then DAY_OF_WEEK lets Calendar resolve the Monday of that
        // week when the time is read.
        now.set(Calendar.WEEK_OF_YEAR, weekIndex);
        now.set(Calendar.DAY_OF_WEEK, 2);         // 周一，这里的MONDAY值为2的
        set0OClock(now);
        long t1 = now.getTimeInMillis();

        now.set(Calendar.WEEK_OF_YEAR, weekIndex+1);         // 下周
        set0OClock(now);
        // t2 is midnight of the Monday one week later, so the pair spans Monday to the following
        // Monday.
        long t2 = now.getTimeInMillis();
        resultList.add(String.valueOf(t1));
        resultList.add(String.valueOf(t2));
        return resultList;
    }
    /**
     * dayOfWeek comes in as 1 Monday to 7 Sunday; + 1 turns Monday to Saturday into Calendar
     * values 2..7, and Sunday into 8. Today's Sunday is also treated as 8, so the shift stays
     * inside a Monday-to-Sunday week. On Wednesday (4), Friday becomes 6 and the shift is +2; on
     * Sunday, Monday becomes 2 and the shift is 2 - 8 = -6. lastWeek first moves back seven days.
     * Mutates now.
     */
    public static String constructOneDayOfWeek(Calendar now, int dayOfWeek, boolean lastWeek) {
        dayOfWeek += 1;
        if (lastWeek) {
            now.add(Calendar.WEEK_OF_YEAR, -1);
        }
        now.add(Calendar.DAY_OF_WEEK, dayOfWeek - (now.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 8 : now.get(Calendar.DAY_OF_WEEK)));       // 换算为 Calendar 的星期值，周一为2
        return constructCalendarTime(now, 0);
    }

    /**
     * The weekday is always the last capturing group of the week patterns. 天, 日 and 末 become "7",
     * and other values go through parseNum; e.g. "礼拜三" gives 3. Returns -1 when the pattern does
     * not match, and an out-of-range value is only logged before it is returned.
     */
    public static int parseWeekDay(TIME_INDEX_NAME name, String group) {
        Matcher matcher = timePatterns.get(name).matcher(group);
        if (matcher.find()) {
            String dayStr = matcher.group(matcher.groupCount());
            if (dayStr.equals("天") || dayStr.equals("日") || dayStr.equals("末")){
                dayStr = "7";
            }
            int dayNum = parseNum(dayStr);
            if (dayNum < 1 || dayNum > 7) {
                DefaultLogger.e("TimeReg", "week day error. group:{}", group);
            }
            return dayNum;
        }
        DefaultLogger.e("TimeReg", "week day error. group:{}", group);
        return -1;
    }

    /**
     * Zero-pads the month, e.g. (2024, 3) gives "2024-03".
     */
    public static String constructOneMonth(int iYear, int month) {
        return iYear + "-" + String.format("%02d", month);
    }

    /**
     * Mutates calendar by resetting its time of day to midnight, then formats its date as
     * "yyyy-MM-dd" in the default time zone.
     */
    public static String constructCalendarTime(Calendar calendar, int days) {
        set0OClock(calendar);
        long t1 = calendar.getTimeInMillis();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = new Date(Long.parseLong(String.valueOf(t1)));
        return dateFormat.format(date1);
    }

    /**
     * A non-zero year replaces the calendar's year and then shifts the date by days; year 0 leaves
     * the date as it is. The result is [midnight, next midnight] in milliseconds, and calendar is
     * left at the next midnight.
     */
    public static List<String> constructCalendarTime(Calendar calendar, int year, int days) {
        List<String> resultList = new ArrayList<>();
        if (year != 0) {
            calendar.set(Calendar.YEAR, year);
            calendar.add(Calendar.DATE, days);
        }
        set0OClock(calendar);
        long t1 = calendar.getTimeInMillis();
        resultList.add(String.valueOf(t1));

        calendar.add(Calendar.DATE, 1);                             // 向后移动一天
        long t2 = calendar.getTimeInMillis();
        resultList.add(String.valueOf(t2));
        return resultList;
    }

    /**
     * Dates are parsed as local midnight in the default time zone. Each call creates its own
     * SimpleDateFormat, so no formatter instance is shared across threads.
     */
    public static List<String> constructDateTime(String strDate1, String strDate2) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return constructDateTime(dateFormat, strDate1, strDate2);
    }

    public static List<String> constructDateWithHourTime(String strDate1, String strDate2) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
        return constructDateTime(dateFormat, strDate1, strDate2);
    }

    /**
     * Returns [start, end] as millisecond strings. If either string fails to parse, it logs and
     * returns null instead of a list.
     */
    public static List<String> constructDateTime(SimpleDateFormat dateFormat, String strDate1, String strDate2) {
        try {
            List<String> resultList = new ArrayList<>();
            Date date1 = dateFormat.parse(strDate1);
            Date date2 = dateFormat.parse(strDate2);
            long t1 = date1.getTime();
            long t2 = date2.getTime();

            resultList.add(String.valueOf(t1));
            resultList.add(String.valueOf(t2));
            return resultList;
        } catch (ParseException e) {
            DefaultLogger.e("TimeReg", "parse date time error. startTime:{}, endTime:{}", strDate1, strDate2, e);
        }
        return null;
    }


    /**
     * day = (int)(Y × 0.2422 + C − Y / 4), with Y = year mod 2000 and integer division for Y / 4.
     * For 2024: 24 × 0.2422 + 20.646 − 6 = 20.46, giving March 20 to March 21.
     */
    public static List<String> constructSpringEquinoxDays(Integer iYear) {
        int day = (int) (iYear % 2000 * 0.2422 + 20.646 - iYear % 2000 / 4);
        return constructDateTime(iYear + "-03-" + day, iYear + "-03-" + (day + 1));
    }

    /**
     * Same formula with C = 21.37. For 2024: 5.8128 + 21.37 − 6 = 21.18, giving June 21.
     */
    public static List<String> constructSummerSolsticeDays(Integer iYear) {
        int day = (int) (iYear % 2000 * 0.2422 + 21.37 - iYear % 2000 / 4);
        return constructDateTime(iYear + "-06-" + day, iYear + "-06-" + (day + 1));
    }

    /**
     * C = 23.042. For 2024: 5.8128 + 23.042 − 6 = 22.85, giving September 22.
     */
    public static List<String> constructAutumnalEquinoxDays(Integer iYear) {
        int day = (int) (iYear % 2000 * 0.2422 + 23.042 - iYear % 2000 / 4);
        return constructDateTime(iYear + "-09-" + day, iYear + "-09-" + (day + 1));
    }

    /**
     * C = 21.94. For 2024: 5.8128 + 21.94 − 6 = 21.75, giving December 21.
     */
    public static List<String> constructWinterSolsticeDays(Integer iYear) {
        int day = (int) (iYear % 2000 * 0.2422 + 21.94 - iYear % 2000 / 4);
        return constructDateTime(iYear + "-12-" + day, iYear + "-12-" + (day + 1));
    }

    /**
     * Single-date form of the spring equinox; the QING_MING branch splits it on "-" and reads the
     * day back from element 2.
     */
    public static String constructSpringEquinoxDay(Integer iYear) {
        int day = (int) (iYear % 2000 * 0.2422 + 20.646 - iYear % 2000 / 4);
        return iYear + "-03-" + day;
    }

    public static String constructSummerSolsticeDay(Integer iYear) {
        int day = (int) (iYear % 2000 * 0.2422 + 21.37 - iYear % 2000 / 4);
        return iYear + "-06-" + day;
    }

    public static String constructAutumnalEquinoxDay(Integer iYear) {
        int day = (int) (iYear % 2000 * 0.2422 + 23.042 - iYear % 2000 / 4);
        return iYear + "-09-" + day;
    }

    public static String constructWinterSolsticeDay(Integer iYear) {
        int day = (int) (iYear % 2000 * 0.2422 + 21.94 - iYear % 2000 / 4);
        return iYear + "-12-" + day;
    }

    /**
     * Tries the Chinese numeral map, then 两/俩 as 2, then a decimal parse; e.g. "十一" gives 11 and
     * "07" gives 7. A NumberFormatException is logged, and -1 is returned.
     */
    public static int parseNum(String numStr) {
        try {
            if (num_12_Map.containsKey(numStr)) {
                return num_12_Map.get(numStr);
            } else {
                return numStr.equals("两") || numStr.equals("俩") ? 2 : Integer.valueOf(numStr);
            }
        } catch (NumberFormatException e) {
            DefaultLogger.e("TimeReg", "parse num error. numStr:{}", numStr);
        }
        return -1;
    }

    /**
     * Copies a solar date into the calendar, changing only year, month and day; callers reset the
     * time fields afterwards.
     */
    public static void setDay(Calendar calendar, LunarSolarConverter.Solar solar) {
        calendar.set(Calendar.YEAR, solar.getSolarYear());
        calendar.set(Calendar.MONTH, solar.getSolarMonth() - 1);    // Calendar.MONTH 比实际月份小1，如：06月的 Calendar.MONTH为5
        calendar.set(Calendar.DATE, solar.getSolarDay());
    }


    /**
     * HOUR_OF_DAY is used so that the AM/PM field does not matter. Mutates the given calendar.
     */
    public static void set0OClock(Calendar calender) {
        calender.set(Calendar.HOUR_OF_DAY, 0);
        calender.set(Calendar.MINUTE, 0);
        calender.set(Calendar.SECOND, 0);
        calender.set(Calendar.MILLISECOND, 0);
    }

    /**
     * These getters return the live static maps, so any change a caller makes is seen by every
     * later lookup.
     */
    public static Map<YEAR_INDEX_NAME, String> getYearRegexs() {
        return yearRegexs;
    }

    public static Map<TIME_INDEX_NAME, String> getTimeRegexs() {
        return timeRegexs;
    }

    public static Map<YEAR_INDEX_NAME, Pattern> getYearPatterns() {
        return yearPatterns;
    }

    public static Map<TIME_INDEX_NAME, Pattern> getTimePatterns() {
        return timePatterns;
    }
}
