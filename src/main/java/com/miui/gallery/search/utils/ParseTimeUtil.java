/*
 * Finds year expressions and other time expressions in a search text and turns them into lists of
 * time-range strings keyed by the matched text. parseYearInfo and parseTimeInfo run TimeReg's
 * patterns over the trimmed text and use compareWithMatchedRecords to drop spans that contain one
 * another. parseTime pairs each year with the nearest time match to form one merged key, uses
 * whole-year ranges when there is no other unit, and adds the remaining time matches as ranges
 * with no year.
 */
package com.miui.gallery.search.utils;

import android.text.TextUtils;

import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析时间 eg: 2022年
 */
public class ParseTimeUtil {
    private static final String TAG = "ParseTimeUtil";

    /**
     * Returns null for empty text or when neither parser matched. With time matches but no year,
     * the time matches are resolved with no year. Otherwise each year adds its merged span or
     * whole-year range before the unpaired time matches are added.
     */
    public static Map<String, List<String>> parseTime(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        List<TimeParseInfo> yearInfoList = parseYearInfo(text);
        List<TimeParseInfo> timeInfoList = parseTimeInfo(text);
        int yearSize = yearInfoList == null ? 0 : yearInfoList.size();
        int timeSize = timeInfoList == null ? 0 : timeInfoList.size();
        Map<String, List<String>> result = new HashMap<>();

        if (yearSize == 0 && timeSize == 0) {
            return null;
        }

        if (yearSize == 0 && timeSize != 0) {
            result = getOneYearTimeSecs(timeInfoList, null);
            return result;
        }

        List<TimeParseInfo> removeList = new ArrayList<>(); // 含年份和更小单位的情况，移除这种月、星期、季节的匹配，否则会匹配两种结果。
        for (TimeParseInfo yearInfo : yearInfoList) {
            Integer year = TimeReg.parseOneYear(yearInfo.getYear(), yearInfo.getName());
            if (timeSize == 0) {
                List<String> wholeYearTime = new ArrayList<>();
                wholeYearTime.add(TimeReg.getWholeYearTime(year));
                result.put(yearInfo.getName(), wholeYearTime); //整年的时间段。
            } else {
                TimeParseInfo adjacentTime = getAdjacentTime(yearInfo, timeInfoList);
                // If TimeReg gives null for the pair, this year adds nothing, and the time match
                // stays in the list to be resolved without a year.
                List<String> someTime = TimeReg.parseOneYearSomeTime(adjacentTime.getTimeIndexName(), year, adjacentTime.getName());
                if (someTime != null) {
                    removeList.add(adjacentTime);
                    TimeParseInfo mergeMatchedInfo = calculateMergeMatchedInfo(text, yearInfo, adjacentTime);
                    String mergeName = mergeMatchedInfo.getName();
                    result.put(mergeName, someTime);
                }
            }
            DefaultLogger.d(TAG, "matcher group is [%s], Type is [%s]", yearInfo.getName(), yearInfo.getType());
        }
        timeInfoList.removeAll(removeList);
        Map<String, List<String>> oneYearTimeSecs = getOneYearTimeSecs(timeInfoList, null);
        result.putAll(oneYearTimeSecs);
        return result;
    }

    //合并年份和月份等信息，如 2023年12月，用于搜索显示
    public static TimeParseInfo calculateMergeMatchedInfo(String text, TimeParseInfo yearInfo, TimeParseInfo adjacentTime) {
        int startIndex = Math.min(yearInfo.getStart(), adjacentTime.getStart());
        int endIndex = Math.max(yearInfo.getEnd(), adjacentTime.getEnd());
        String name = text.trim().substring(startIndex, endIndex);
        return new TimeParseInfo(name, startIndex, endIndex);
    }

    //获取最近的解析年份和更小单位时间的结果
    public static TimeParseInfo getAdjacentTime(TimeParseInfo yearInfo, List<TimeParseInfo> timeInfoList) {
        int yearEnd = yearInfo.getEnd();
        int minValue = Integer.MAX_VALUE;
        TimeParseInfo target = null;
        for (TimeParseInfo info : timeInfoList) {
            int end = Math.abs(yearEnd - info.getStart());
            if (end < minValue) {
                target = info;
                minValue = end;
            }
        }
        return target;
    }

    //获取一整年内指定更小单位的时间段
    public static Map<String, List<String>> getOneYearTimeSecs(List<TimeParseInfo> timeInfoList, Integer year) {
        Map<String, List<String>> result = new HashMap<>();
        for (TimeParseInfo timeInfo : timeInfoList) {
            List<String> someTime = TimeReg.parseOneYearSomeTime(timeInfo.getTimeIndexName(), year,
                    timeInfo.getName());
            if (someTime != null) {
                if (result.get(timeInfo.getName()) != null) {
                    result.get(timeInfo.getName()).addAll(someTime);
                } else {
                    result.put(timeInfo.getName(), someTime);
                }
            }
        }
        return result;
    }

    /**
     *  Parse year information from the input text.
     */
    public static List<TimeParseInfo> parseYearInfo(String text) {
        List<TimeParseInfo> matchedList = new ArrayList<>();
        Map<TimeReg.YEAR_INDEX_NAME, String> regexMap = TimeReg.getYearRegexs();
        Map<TimeReg.YEAR_INDEX_NAME, Pattern> patternMap = TimeReg.getYearPatterns();
        for (Map.Entry<TimeReg.YEAR_INDEX_NAME, String> entry : regexMap.entrySet()) {
            Matcher matcher = patternMap.get(entry.getKey()).matcher(text.trim());
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                String group = matcher.group();
                TimeParseInfo timeParseInfo = new TimeParseInfo(
                        TimeReg.MatchType.YEAR, entry.getKey(), group, start, end);
                DefaultLogger.d(TAG, "matcher group is [%s], key is [%s]", group, entry.getKey());
                boolean allow = compareWithMatchedRecords(matchedList, timeParseInfo);
                if (allow) {
                    matchedList.add(timeParseInfo);
                }
                break;
            }
        }
        return matchedList;
    }

    /**
     * Parse time information from the input text.
     */
    public static List<TimeParseInfo> parseTimeInfo(String text) {
        List<TimeParseInfo> matchedList = new ArrayList<>();
        Map<TimeReg.TIME_INDEX_NAME, String> regexMap = TimeReg.getTimeRegexs();
        Map<TimeReg.TIME_INDEX_NAME, Pattern> patternMap = TimeReg.getTimePatterns();
        for (Map.Entry<TimeReg.TIME_INDEX_NAME, String> entry : regexMap.entrySet()) {
            Matcher matcher = patternMap.get(entry.getKey()).matcher(text.trim());
            int curStartNum = 0;
            while (matcher.find(curStartNum)) {
                int start = matcher.start();
                int end = matcher.end();
                curStartNum = end;
                if (filterByYear(entry.getKey(),matcher)) {
                    break; //两位年份大于当前年份时停止匹配
                }
                TimeParseInfo timeParseInfo = new TimeParseInfo(
                        TimeReg.MatchType.TIME, entry.getKey(), matcher.group(), start, end);
                DefaultLogger.d(TAG, "matcher group is [%s], key is [%s]", matcher.group(), entry.getKey());
                boolean allow = compareWithMatchedRecords(matchedList, timeParseInfo);
                if (allow) {
                    matchedList.add(timeParseInfo);
                }
            }
        }
        return matchedList;
    }

    /**
     * Only the two date patterns are checked, using group 2 for YYYY_MM_DD and group 5 for
     * MM_DD_YYYY; every other pattern passes.
     */
    public static boolean filterByYear(TimeReg.TIME_INDEX_NAME timeIndexName,Matcher matcher){
        if (timeIndexName == TimeReg.TIME_INDEX_NAME.YYYY_MM_DD) {
            return filterByYear(matcher.group(2));
        }
        if(timeIndexName == TimeReg.TIME_INDEX_NAME.MM_DD_YYYY){
            return filterByYear(matcher.group(5));
        }
        return false;
    }

    /**
     * True only for values below 100 that are above the current year modulo 2000. If that gives
     * 25, "30" is rejected, "24" passes, and "2030" passes because it is not below 100.
     */
    public static boolean filterByYear(String regs){
        Integer yearEnd = Integer.valueOf(regs);
        return yearEnd < 100 && yearEnd > Calendar.getInstance().get(Calendar.YEAR)%2000;
    }

    /**
     * The index interval of the matched result,
     * to prevent overlapping and redundant time analysis results.
     */
    public static boolean compareWithMatchedRecords(List<TimeParseInfo> matchedList,
                                                     TimeParseInfo timeParseInfo) {
        // Checks the new span against every kept one. An identical span from a different pattern
        // is skipped in the check. A kept span strictly inside the new one is removed. An
        // identical span from the same pattern, or a kept span containing the new one, rejects it.
        // For example, kept 3–8 and new 0–8 removes the kept span and allows the new one.
        boolean allow = true;
        List<TimeParseInfo> removeList = new ArrayList<>();
        for (TimeParseInfo info : matchedList) {
            int start = info.getStart();
            int end = info.getEnd();
            if (equals(timeParseInfo.getStart(), timeParseInfo.getEnd(), start, end)
                    && timeParseInfo.getTimeIndexName() != info.getTimeIndexName()) {
                //同一个位置匹配到不同的正则，保留第一个，因为第一个都是结合前置词匹配的
                continue;
            }
            if (contain(timeParseInfo.getStart(), timeParseInfo.getEnd(), start, end)) {
                //如果后者匹配了更大的时间单位，保留后者，如前者只匹配到23:12，后者匹配周五23:12的情况。
                if (start != timeParseInfo.getStart() || end != timeParseInfo.getEnd()) {
                    removeList.add(info);
                } else {
                    allow = false;
                }
            } else if (contain(start, end, timeParseInfo.getStart(), timeParseInfo.getEnd())) {
                allow = false;
            }
        }
        //如果removeList不为空，说明当前匹配的更大的时间单位。移除掉之前的时间信息
        matchedList.removeAll(removeList);
        return allow;
    }

    /**
     * Determine whether interval B is contained in interval A.
     * @param startA Area A Start Position
     * @param endA Area A End Position
     * @param startB Area B Start Position
     * @param endB Area B End Position
     */
    public static boolean contain(int startA, int endA, int startB, int endB) {
        return startB >= startA && endB <= endA;
    }


    /**
     * Exact equality of two spans, used to tell a same-span match apart from strict containment.
     */
    public static boolean equals(int startA, int endA, int startB, int endB) {
        return startA == startB && endA == endB;
    }
}
