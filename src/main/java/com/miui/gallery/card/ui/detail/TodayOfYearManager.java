/*
 * Keeps a shared current day as a month-day string plus a full date string, starting from the
 * current date, and steps it forward or back by whole days. Each step pins the month-day to year
 * 2000 and lets Calendar carry the change across month and year ends. Because 2000 is a leap year,
 * "02-29" parses and is reachable. updateDate moves the stored day, records the caller's index and
 * returns a localized month-day label. destroy drops the shared instance, so the next getInstance
 * call rebuilds it from the current date.
 */
package com.miui.gallery.card.ui.detail;

import android.text.TextUtils;

import com.miui.gallery.card.scenario.DateUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/**
 * 本日矩阵控制器
 * XXXX-MM-DD的  XXXX更新成2000 MM-DD更新为前一天或后一天
 */
public class TodayOfYearManager {

    private static final String TAG = "TodayOfYearManager";
    public static TodayOfYearManager mInstance;
    public String mTodayOfYear; // 本日矩阵 年月日
    public String mTodayOfMonth; // 本日矩阵 月日

    /**
     * Starts at 2500 and is then replaced by whatever index updateDate receives.
     */
    public int mResumedIndex; // 本日矩阵恢复时使用的索引

    public static TodayOfYearManager getInstance() {
        if (null == mInstance) {
            mInstance = new TodayOfYearManager();
        }
        return mInstance;
    }

    public TodayOfYearManager() {
        long current = System.currentTimeMillis();
        // mTodayOfMonth is the text after the first '-' of this formatted date, so it keeps the
        // month and day parts without the year.
        String dateFormat = DateUtils.getDateFormat(current);
        mTodayOfYear = dateFormat;
        int indexOf = dateFormat.indexOf("-");
        mTodayOfMonth = dateFormat.substring(indexOf + 1);
        mResumedIndex = 2500;
    }

    public void destroy() {
        mInstance = null;
    }


    /**
     * Takes the last two '-'-separated parts as month and day, so "12-31" and "1999-12-31" give
     * the same result. It then adds offset days to that day in year 2000. For example, "12-31"
     * with +1 rolls to 2001-01-01, and "02-28" with +1 gives 02-29. Empty input returns the
     * current time. The input needs at least one '-', because the month index is taken before the
     * try block. A parse failure is logged and the current time is returned.
     */
    public long calDateByOffset(String todayOfMonth, int offset) {
        if (TextUtils.isEmpty(todayOfMonth)) {
            return System.currentTimeMillis();
        }
        long result = System.currentTimeMillis();
        String[] split = todayOfMonth.split("-");
        String day = split[split.length - 1];
        String month = split[split.length - 2];
        String[] dateParts = new String[]{"2000", month, day};
        try {
            Calendar calendar = Calendar.getInstance();
            String date = TextUtils.join("-", Arrays.asList(dateParts));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            calendar.setTime(format.parse(date));
            calendar.add(Calendar.DAY_OF_MONTH, offset);
            result = calendar.getTimeInMillis();
        } catch (Exception e) {
            DefaultLogger.i(TAG, "update date error: " + e.getMessage());
        }
        return result;
    }

    public String getTimeByOffset(String todayOfMonth, int offset) {
        long timeMillis = calDateByOffset(todayOfMonth, offset);
        // Formats with the default locale and time zone, which drops the year that Calendar may
        // have rolled into.
        return new SimpleDateFormat("MM-dd").format(timeMillis);
    }

    /**
     * The offset is already applied by getTimeByOffset; this only re-parses the resulting
     * month-day as midnight in year 2000.
     */
    public long getDayTimeMillis(String todayOfMonth, int offset) {
        long result = System.currentTimeMillis();
        String date = "2000-" + getTimeByOffset(todayOfMonth, offset);
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(date));
            result = calendar.getTimeInMillis();
        } catch (Exception e) {
            DefaultLogger.i(TAG, "update date error: " + e.getMessage());
        }
        return result;
    }

    /**
     * 基于本日矩阵更新当前日期
     *
     * @param offset +1  -1
     */
    public String updateDate(int offset, int resumedIndex) {
        String dateFormat;
        mTodayOfMonth = getTimeByOffset(mTodayOfMonth, offset);
        // After the first update the year is always 2000, unlike the constructor value, which
        // carries the real year.
        mTodayOfYear = "2000-" + mTodayOfMonth;
        mResumedIndex = resumedIndex;
        // Offset 0 here, because mTodayOfMonth already holds the moved day.
        dateFormat = DateUtils.getMonthDayLocale(getDayTimeMillis(mTodayOfMonth, 0));
        return dateFormat;
    }

    public String getDayOfMonth() {
        return mTodayOfMonth;
    }

    public int getResumedIndex() {
        return mResumedIndex;
    }
}
